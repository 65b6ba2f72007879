package com.elnoren.mobile.study.bean;

/**
 * The service's app settings in force: noPhone 1 lets accounts without a phone number post.
 */
public class ServiceAppConfig {
    private static ServiceAppConfig current = new ServiceAppConfig();
    private int noPhone = 1;

    public static ServiceAppConfig getCurConfig() {
        return current;
    }

    public int getNoPhone() {
        return noPhone;
    }
}
