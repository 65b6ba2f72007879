/*
 * Every public method sends one fixed event name through MobclickAgent.onEvent, using the
 * application context. count() is the only path to the analytics, and init does nothing.
 */
package app.core.mobile.helper;

import com.umeng.analytics.MobclickAgent;

import app.core.common.base.AppContext;

/**
 * Counts the clicks on the Me tab's entries in the analytics.
 */
public class AppInitHelper {
    /**
     * The application context lets these methods run from any screen, without an Activity.
     */
    private static void count(String event) {
        MobclickAgent.onEvent(AppContext.getInstance().getContext(), event);
    }

    public static void onQrCodeClick() {
        count("mine_qrcode");
    }

    public static void onSettingsClicked() {
        count("mine_settings");
    }

    public static void onFlowersClicked() {
        count("mine_flowers");
    }

    public static void onCloudDiskClicked() {
        count("mine_cloud_disk");
    }

    public static void onGroupsClicked() {
        count("mine_groups");
    }

    public static void onBookshelfClicked() {
        count("mine_bookshelf");
    }

    public static void onMineSectionClicked() {
        count("mine_section");
    }

    public static void onMyInfoClicked() {
        count("mine_my_info");
    }

    /** The analytics need no setup before a screen counts its clicks. */
    public static void init() {
    }

    /**
     * The profile-edit events use an "edit_" prefix rather than "mine_".
     */
    public static void trackEditAvatar() {
        count("edit_avatar");
    }

    public static void trackEditSex() {
        count("edit_sex");
    }

    public static void trackEditAccount() {
        count("edit_account");
    }

    public static void trackEditDescription() {
        count("edit_description");
    }

    /**
     * The settings events use a "settings_" prefix.
     */
    public static void onPhoneSettingsClick() {
        count("settings_phone");
    }

    public static void onPasswordSettingsClick() {
        count("settings_password");
    }
}
