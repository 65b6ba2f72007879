package com.elnoren.android.provider.columns;

/**
 * One row of MediaStore's audio table.
 */
public class AudioColumns extends MediaColumns {
}
