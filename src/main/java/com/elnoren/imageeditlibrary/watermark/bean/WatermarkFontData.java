package com.elnoren.imageeditlibrary.watermark.bean;

import java.util.List;

/**
 * The fonts a text mark may use.
 */
public class WatermarkFontData {
    private List<String> fonts;
}
