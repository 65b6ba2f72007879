/*
 * Wraps a mutable int state; the constants name 0 as idle and 1 as active, but any int is
 * accepted.
 */
package live.model;

public class StateHolder {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;

    public int state;

    public StateHolder(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
