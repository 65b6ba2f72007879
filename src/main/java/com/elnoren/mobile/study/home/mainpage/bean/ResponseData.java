package com.elnoren.mobile.study.home.mainpage.bean;

/**
 * A recommendation reply of HomeApi wrapping data of type T; its members come with the callers that read them.
 */
public class ResponseData<T> {
}
