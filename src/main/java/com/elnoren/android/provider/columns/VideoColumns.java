package com.elnoren.android.provider.columns;

/**
 * One row of MediaStore's video table.
 */
public class VideoColumns extends MediaColumns {
}
