package com.elnoren.mobile.main.branch.model;

/**
 * A user's unit privacy settings (getUserSchoolPrivacyConfig).
 */
public class UserUnit {
}
