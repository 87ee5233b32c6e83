/*
 * A callback for image work: a URL and status on success, a Bitmap with status and message on
 * load, or a failure message.
 */
package com.brabevio.sdk.oversea.core.api;

import android.graphics.Bitmap;

public interface TSdkFileCallback {

    void onSuccess(String imageUrl, int status);

    void onLoad(Bitmap bitmap, int status, String msg);

    void onFail(String msg);
}
