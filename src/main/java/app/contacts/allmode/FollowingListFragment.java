package app.contacts.allmode;

/**
 * The follow list opened for the users who follow me; the list is FollowerListFragment's, by "isfollower".
 */
public class FollowingListFragment extends FollowerListFragment {
}
