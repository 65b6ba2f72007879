package app.fragment;

/**
 * Implemented by hosts that keep their own stack of screens.
 */
public interface BackNavigable {
    /**
     * Call when back button is pressed.
     *
     * @return true if the event has been consumed.
     */
    boolean onBackPressed();

    /**
     * True when a back press can return to an earlier screen.
     */
    boolean hasPrevious();
}
