package com.elnoren.fanya.common.model;

/**
 * A course of a class; role is the user's role in it (1 teacher).
 */
public class Course extends BaseGearBean {
    public String name;
    public int role;
}
