/*
 * Opens the screens reachable from the user's own homepage, each from a Fragment: it builds an
 * Intent for the target activity with any extras, or, for the two follow lists, passes a list
 * fragment class and its args to ActivityNavigator. Every method is static and keeps no state.
 */
package app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.notify.ui.NoticePraiseUserActivity;
import com.elnoren.study.mine.MyInfoEditActivity;

import java.util.ArrayList;

import app.contacts.allmode.FollowerListFragment;
import app.contacts.allmode.FollowingListFragment;
import app.core.base.nav.ActivityNavigator;

/**
 * The screens that my homepage opens.
 */
public class MyInfoNavigator {

    /** Writes a new note into the notebook. */
    public static void openNoteBook(Fragment fragment, NoteBook noteBook) {
        // Without a notebook there is nothing to write into, so no screen opens.
        if (noteBook == null) {
            return;
        }
        Intent intent = new Intent(fragment.getContext(), CreateNoteActivity.class);
        // The notebook travels under the "noteBook" key, which the receiving screen must use to
        // read it.
        intent.putExtra("noteBook", noteBook);
        fragment.startActivity(intent);
    }

    /** The avatar at url in the image viewer. */
    public static void openAvatarPreview(Fragment fragment, String url) {
        // The viewer takes a list of images, so the single avatar is wrapped in a one-item list
        // and shown from index 0.
        TopicImage image = new TopicImage();
        image.setImgUrl(url);
        ArrayList<TopicImage> images = new ArrayList<>();
        images.add(image);
        TopicImageViewerActivity.start(fragment.getActivity(), images, 0, false, 0, null);
    }

    /** The user's own info, where it is edited. */
    public static void openProfileDetail(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getContext(), MyInfoEditActivity.class));
    }

    /** The users I follow (isfollower 1). */
    public static void openAttentionList(Fragment fragment) {
        openFollowList(fragment, FollowerListFragment.class, 1);
    }

    /** The users who follow me (isfollower 0). */
    public static void openFansList(Fragment fragment) {
        openFollowList(fragment, FollowingListFragment.class, 0);
    }

    public static void openPraiseList(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getContext(), NoticePraiseUserActivity.class));
    }

    /**
     * Both follow lists share this path; only the fragment class and the isfollower value put into
     * the Bundle differ.
     */
    private static void openFollowList(Fragment fragment, Class<? extends Fragment> listFragment, int isFollower) {
        Bundle args = new Bundle();
        args.putInt("isfollower", isFollower);
        ActivityNavigator.startFragment(fragment.getActivity(), listFragment, args);
    }
}
