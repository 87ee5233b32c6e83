/*
 * A single-method callback through which the SDK hands each SDKResult to the game.
 */
package com.brabevio.sdk.oversea.core.api;

public interface TSdkCallback {
    void onResult(SDKResult result);
}
