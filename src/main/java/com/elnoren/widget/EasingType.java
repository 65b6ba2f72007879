package com.elnoren.widget;

/**
 * Which end of an easing curve is eased.
 */
public interface EasingType {
    enum Type {
        IN, OUT, INOUT
    }
}
