package com.elnoren.study.contacts.bean;

/**
 * A server reply holding one page of contacts.
 */
public class TContactDataList<T> {
}
