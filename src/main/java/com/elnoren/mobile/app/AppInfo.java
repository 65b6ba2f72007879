package com.elnoren.mobile.app;

/**
 * The content of an app resource.
 */
public class AppInfo {
}
