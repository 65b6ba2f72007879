package com.elnoren.android.provider.columns;

/**
 * One row of MediaStore's file table.
 */
public class FileColumns extends MediaColumns {
}
