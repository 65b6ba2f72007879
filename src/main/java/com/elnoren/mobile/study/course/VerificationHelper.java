package com.elnoren.mobile.study.course;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import e.g.v.l2.verification.VerifyCallback;

/**
 * Keeps the verify callbacks of live screens whose requests are out: one whose request passes the gate
 * (notifyVerified) is done with; the others' requests met a verification demand, and once the user has passed it
 * (verified) each is told, on the main thread, to send its request again. A callback is dropped when its owner is
 * destroyed.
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

    /** The callback's request passed the gate: it waits for no verification. */
    public void notifyVerified(final VerifyCallback callback) {
        mainHandler.post(() -> {
            synchronized (callbacks) {
                callbacks.remove(callback);
            }
        });
    }

    /** The user passed the verification: the requests that met the demand are sent again. */
    public void verified() {
        mainHandler.post(() -> {
            List<VerifyCallback> waiting;
            synchronized (callbacks) {
                waiting = new ArrayList<>(callbacks);
                callbacks.clear();
            }
            for (VerifyCallback callback : waiting) {
                callback.onVerified();
            }
        });
    }
}
