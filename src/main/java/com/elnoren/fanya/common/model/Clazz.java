package com.elnoren.fanya.common.model;

/**
 * A class of a course; comeFrom says where the course came from.
 */
public class Clazz {

    public int comeFrom;
    public String id;
    public String bbsid;
    public String chatid;
    public Course course;
}
