/*
 * Holds a resource's id, title, label and URL as public fields set once by the constructor, which
 * takes the id last, after the three text values.
 */
package live.model;

public class ResourceItem {
    public long id;
    public CharSequence title;
    public String label;
    public String url;

    /**
     * Argument order differs from field order, so callers must pass title, label, url, id.
     */
    public ResourceItem(CharSequence title, String label, String url, long id) {
        this.title = title;
        this.url = url;
        this.label = label;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
