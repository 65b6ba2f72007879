package com.elnoren.mobile.note.bean;

/**
 * A server reply holding one page of a dynamic list.
 */
public class TDataDynamicList<T> {
}
