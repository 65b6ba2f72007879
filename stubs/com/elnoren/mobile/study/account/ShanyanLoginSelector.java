/* Stand-in for the carrier one-click sign-in SDK (Shanyan): there is no SIM or carrier here, so every try
   falls back to the default sign-in pages through the listener. */
package com.elnoren.mobile.study.account;

import android.app.Activity;

public class ShanyanLoginSelector extends QuickLoginSelector {
    @Override
    public void login(Activity activity) {
        fallBack(true);
    }

    @Override
    public void register(Activity activity) {
        fallBack(false);
    }

    private void fallBack(boolean isLogin) {
        listener.onStart(isLogin);
        listener.onFallback(isLogin);
    }
}
