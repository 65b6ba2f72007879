package com.elnoren.android.provider.columns;

/**
 * One row of MediaStore's files table.
 */
public class FileColumns extends MediaColumns {
}
