package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.content.Intent;

import app.platform.mobile.l2.web.WebLauncher;
import shared.core.platform.net.api.WebUrls;

/**
 * Picks how "sign in by phone" and "sign up" are done: by the carrier's one-click sign-in (SHANYAN) or by
 * the default pages.
 */
public abstract class QuickLoginSelector {
    public enum QuickLoginType {
        SHANYAN
    }

    public interface Listener {
        void onStart(boolean isLogin);

        void onFinish(boolean isLogin);

        /** One-click sign-in could not be done; the default pages take over. */
        void onFallback(boolean isLogin);
    }

    private static final QuickLoginSelector DEFAULT = new QuickLoginSelector() {
        @Override
        public void login(Activity activity) {
            activity.startActivity(new Intent(activity, LoginByCodeActivity.class));
        }

        @Override
        public void register(Activity activity) {
            WebLauncher.open(activity, null, WebUrls.getSignUpUrl());
        }
    };

    protected Listener listener;

    public static QuickLoginSelector get(QuickLoginType type) {
        return new ShanyanLoginSelector();
    }

    public static QuickLoginSelector getDefault() {
        return DEFAULT;
    }

    public QuickLoginSelector setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public abstract void login(Activity activity);

    public abstract void register(Activity activity);
}
