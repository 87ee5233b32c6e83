package com.brabevio.sdk.oversea.core.http.engine.listener;

import com.brabevio.sdk.oversea.core.http.engine.progress.Progress;

import okhttp3.Response;

/**
 * Callbacks of UploadRequest, all delivered on the main thread; the response body arrives already
 * held in memory.
 */
public interface RequestListener2 {

    void onProgress(Progress progress);

    void onFailure(Exception e);

    void onSuccess(Response response);
}
