package com.elnoren.fanya.common.model;

/**
 * A course.
 */
public class Course {
    public String name;
}
