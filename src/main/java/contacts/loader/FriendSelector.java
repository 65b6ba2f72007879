package contacts.loader;

/** Chooses friends in a list that picks persons. */
public interface FriendSelector {
}
