package com.elnoren.mobile.study.home.config.bean;

/**
 * A home-config model of HomeApi; its members come with the callers that read them.
 */
public class MicroConfig {
}
