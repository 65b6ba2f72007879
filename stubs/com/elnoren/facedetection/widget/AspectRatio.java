/* Stand-in for the face-detection camera SDK's aspect ratio (com.elnoren.facedetection.widget.AspectRatio), which no
   registry serves: a width:height pair, equal when reduced to the same ratio. */
package com.elnoren.facedetection.widget;

public class AspectRatio {
    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        return new AspectRatio(x, y);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AspectRatio && (long) x * ((AspectRatio) o).y == (long) y * ((AspectRatio) o).x;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits((float) x / y);
    }
}
