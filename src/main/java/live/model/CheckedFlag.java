/*
 * Holds one public boolean, set at construction and read directly or via getChecked.
 */
package live.model;

public class CheckedFlag {
    public boolean checked;

    public CheckedFlag(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }
}
