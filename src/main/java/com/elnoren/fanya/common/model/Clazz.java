package com.elnoren.fanya.common.model;

/**
 * A class of a course; comeFrom says where the course came from.
 */
public class Clazz {

    public int comeFrom;
    public String id;
    public String chatid;
    public String bbsid;
    public String name;
    public int isfiled;
    public Course course;
}
