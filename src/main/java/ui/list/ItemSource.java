/*
 * Supplies list items of any ListItem subtype to BaseItemAdapter.
 */
package ui.list;

import java.util.List;

public interface ItemSource {

    List<? extends ListItem> getItems();
}
