/*
 * Holds one public name string, set at construction and never changed here.
 */
package live.model;

public class NameHolder {
    public String name;

    public NameHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
