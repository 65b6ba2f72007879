/*
 * Negative type constants mark headers and footers, and zero marks normal items.
 */
package ui.list;

/**
 * 列表项
 *
 */

public interface ListItem {

    int TYPE_HEADER = -1;
    int TYPE_FOOTER = -2;
    int TYPE_NORMAL = 0;

    int getItemType();
}
