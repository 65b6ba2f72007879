/*
 * Mutable holder for a single boolean, readable through the public field or the getter.
 */
package app.flag;

public class FlagHolder {
    public boolean value;

    public FlagHolder(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
