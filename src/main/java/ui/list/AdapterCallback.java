package ui.list;

/**
 * Collaborator a BaseItemAdapter holds for its owner.
 */
public interface AdapterCallback {
}
