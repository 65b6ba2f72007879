package app.core.mobile.exam.live;

/**
 * Where the exam's floating live window was left on screen, kept while the app runs.
 */
public class FloatPositionStore {
    private static boolean hasPosition;
    private static int x;
    private static int y;

    public static boolean hasPosition() {
        return hasPosition;
    }

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }

    public static void setX(int value) {
        x = value;
        hasPosition = true;
    }

    public static void setY(int value) {
        y = value;
        hasPosition = true;
    }
}
