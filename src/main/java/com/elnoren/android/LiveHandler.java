/*
 * A Handler that watches its owner's lifecycle. On ON_DESTROY it detaches its observer and removes
 * all pending callbacks and messages, so queued work does not run after the owner is destroyed.
 */
package com.elnoren.android;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

/**
 * A Handler bound to a lifecycle owner: once the owner is destroyed, pending messages are dropped.
 */
public class LiveHandler extends Handler {

    public LiveHandler(LifecycleOwner owner) {
        this(owner, Looper.getMainLooper());
    }

    public LiveHandler(LifecycleOwner owner, Looper looper) {
        super(looper);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    // A null token matches every callback and message, so the whole queue is
                    // cleared. Anything posted afterwards is queued as usual.
                    removeCallbacksAndMessages(null);
                }
            }
        });
    }
}
