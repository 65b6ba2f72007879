/*
 * Holds one public text value, set at construction and read directly or via getText.
 */
package live.model;

public class TextHolder {
    public CharSequence text;

    public TextHolder(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
