package com.elnoren.mobile;

/**
 * The build's constants.
 */
public final class StudyBuildConfig {
    public static final String APPLICATION_ID = "com.elnoren.mobile";
    public static final String VERSION_NAME = "6.1.0";
    public static final boolean IS_BETA = false;
    public static final boolean DEBUG = false;
}
