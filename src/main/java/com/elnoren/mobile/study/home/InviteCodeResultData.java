package com.elnoren.mobile.study.home;

/**
 * The "data" of an invite-code answer; its members come with the callers that read them.
 */
public class InviteCodeResultData {
}
