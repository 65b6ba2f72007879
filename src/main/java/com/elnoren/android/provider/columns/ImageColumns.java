package com.elnoren.android.provider.columns;

/**
 * One row of MediaStore's image table.
 */
public class ImageColumns extends MediaColumns {
}
