package com.elnoren.study.contacts.bean;

/** The settings of a department being created. */
public class CreateDeptData {
    public static class Deptconfig {
    }
}
