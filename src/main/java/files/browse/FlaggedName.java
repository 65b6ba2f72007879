/*
 * Holds a label with a selected flag; both are fixed by the constructor and can only be read
 * afterwards.
 */
package files.browse;

public class FlaggedName {
    public FlaggedName(boolean selected, String label) {
        this.selected = selected;
        this.label = label;
    }

    private boolean selected;
    private String label;

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }
}
