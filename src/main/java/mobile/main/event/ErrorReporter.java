package mobile.main.event;

/**
 * An event of the main screen; type 2 asks the Me tab to scroll back to the top.
 */
public class ErrorReporter {
    private int type;

    public int getType() {
        return type;
    }
}
