package com.elnoren.mobile.common.view;

/**
 * An entry of a bottom action sheet: its title and text color.
 */
public class BottomItem {
    private String title;
    private int textColor;

    public BottomItem() {
    }

    public BottomItem(String title) {
        this.title = title;
        this.textColor = 0xFF333333;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
