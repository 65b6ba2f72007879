package com.elnoren.mobile;

/**
 * The build's constants.
 */
public final class StudyBuildConfig {
    public static final String APPLICATION_ID = "com.elnoren.mobile";
    public static final String VERSION_NAME = "6.1.0";
    public static final boolean IS_BETA = false;
    public static final boolean DEBUG = false;
    /** The agent code that the servers read from the User-Agent. */
    public static final int STUDY_AGENT_CODE = 1;
}
