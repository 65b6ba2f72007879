package com.elnoren.study.contacts;

/**
 * A contact as the contacts servers send it.
 */
public class ContactPersonInfo {
}
