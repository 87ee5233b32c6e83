/*
 * A lazily created singleton that maps request codes to Callbacks. Registration and lookup lock
 * the instance, so they are safe from different threads.
 */
package com.brabevio.sdk.oversea.core.callback;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes activity results to the callback registered for their request code. The game's Activity
 * forwards its onActivityResult here.
 */
public class TLCallbackManager {

    private static TLCallbackManager instance;

    /**
     * Holds one callback per code; registering the same code again replaces the earlier callback.
     * Nothing here removes entries.
     */
    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    private TLCallbackManager() {
    }

    public static synchronized TLCallbackManager getInstance() {
        if (instance == null) {
            instance = new TLCallbackManager();
        }
        return instance;
    }

    public synchronized void registerCallbackImpl(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /**
     * Looks the callback up under the lock but calls it outside the lock, so a slow callback
     * cannot block registration. An unregistered code gives false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
