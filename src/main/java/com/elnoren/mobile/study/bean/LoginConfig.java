package com.elnoren.mobile.study.bean;

/**
 * The sign-in options that the server allows.
 */
public class LoginConfig {
    private boolean allowFlash;

    /** True when one-click (carrier) sign-in is allowed. */
    public boolean isAllowFlash() {
        return allowFlash;
    }
}
