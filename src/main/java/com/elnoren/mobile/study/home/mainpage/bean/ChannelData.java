package com.elnoren.mobile.study.home.mainpage.bean;

/**
 * A recommendation model of HomeApi; its members come with the callers that read them.
 */
public class ChannelData {
}
