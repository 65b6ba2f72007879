package com.elnoren.android.provider.columns;

/**
 * One row of MediaStore's images table.
 */
public class ImageColumns extends MediaColumns {
}
