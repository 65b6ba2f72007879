package com.elnoren.reader.bookreader;

/**
 * The reader's buttons that report to its ReaderButtonListener.
 */
public enum EnumReaderButton {
    NoteColor, NoteLineSize
}
