package com.elnoren.mobile.study.course;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import e.g.v.l2.verification.VerifyCallback;

/**
 * Keeps the verify callbacks of live screens and tells one, on the main thread, that its request passed verification.
 * A callback is dropped when its owner is destroyed.
 */
public class VerificationHelper {
    private static final VerificationHelper INSTANCE = new VerificationHelper();

    private final Set<VerifyCallback> callbacks = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static VerificationHelper getInstance() {
        return INSTANCE;
    }

    public void register(final LifecycleOwner owner, final VerifyCallback callback) {
        if (owner == null || callback == null) {
            return;
        }
        mainHandler.post(() -> {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
            synchronized (callbacks) {
                callbacks.add(callback);
            }
            owner.getLifecycle().addObserver((GenericLifecycleObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    synchronized (callbacks) {
                        callbacks.remove(callback);
                    }
                }
            });
        });
    }

    public void notifyVerified(final VerifyCallback callback) {
        mainHandler.post(() -> {
            boolean registered;
            synchronized (callbacks) {
                registered = callbacks.contains(callback);
            }
            if (registered) {
                callback.onVerified();
            }
        });
    }
}
