/*
 * Holds one public boolean, set at construction and read directly or via getEnabled.
 */
package live.model;

public class EnabledFlag {
    public boolean enabled;

    public EnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
