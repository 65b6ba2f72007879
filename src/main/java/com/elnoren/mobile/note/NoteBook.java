package com.elnoren.mobile.note;

/**
 * A note book.
 */
public class NoteBook {
}
