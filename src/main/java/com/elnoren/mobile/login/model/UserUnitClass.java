package com.elnoren.mobile.login.model;

/**
 * A unit and class a user belongs to (getpersonbyuserid).
 */
public class UserUnitClass {
}
