package com.elnoren.study.contacts;

/** A group of persons in a course's contacts. */
public class PersonGroup {
}
