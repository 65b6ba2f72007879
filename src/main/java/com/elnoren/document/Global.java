package com.elnoren.document;

/**
 * App-wide state: the latest version name the version check found.
 */
public class Global {
    public static String verName;
}
