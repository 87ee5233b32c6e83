/*
 * Receives an activity result routed by request code and reports whether it handled it.
 */
package com.brabevio.sdk.oversea.core.callback;

import android.content.Intent;

public interface Callback {

    boolean onActivityResult(int resultCode, Intent data);
}
