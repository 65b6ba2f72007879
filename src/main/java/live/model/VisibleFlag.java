/*
 * Holds one public boolean, set at construction and read directly or via getVisible.
 */
package live.model;

public class VisibleFlag {
    public boolean visible;

    public VisibleFlag(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }
}
