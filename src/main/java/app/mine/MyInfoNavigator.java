package app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.study.mine.MyInfoEditActivity;

import app.core.base.ui.ActivityNavigator;

/**
 * The screens that my homepage opens. Those of other parts of the app are opened by class name.
 */
public class MyInfoNavigator {

    /** Writes a new note into the notebook. */
    public static void openNoteBook(Fragment fragment, NoteBook noteBook) {
        if (noteBook == null) {
            return;
        }
        Intent intent = new Intent(fragment.getContext(), CreateNoteActivity.class);
        intent.putExtra("noteBook", noteBook);
        fragment.startActivity(intent);
    }

    public static void openAvatarPreview(Fragment fragment, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName(fragment.getContext(), "com.elnoren.mobile.group.ui.ImagePreviewActivity");
        intent.putExtra("imageUrl", url);
        fragment.startActivity(intent);
    }

    /** The user's own info, where it is edited. */
    public static void openProfileDetail(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getContext(), MyInfoEditActivity.class));
    }

    /** The users I follow (isfollower 1). */
    public static void openAttentionList(Fragment fragment) {
        openFollowList(fragment, "app.contacts.allmode.FollowerListFragment", 1);
    }

    /** The users who follow me (isfollower 0). */
    public static void openFansList(Fragment fragment) {
        openFollowList(fragment, "app.contacts.allmode.FollowingListFragment", 0);
    }

    public static void openPraiseList(Fragment fragment) {
        fragment.startActivity(new Intent().setClassName(fragment.getContext(), "com.elnoren.mobile.notify.ui.NoticePraiseUserActivity"));
    }

    private static void openFollowList(Fragment fragment, String listFragment, int isFollower) {
        Bundle args = new Bundle();
        args.putInt("isfollower", isFollower);
        fragment.startActivity(new Intent().setClassName(fragment.getContext(), ActivityNavigator.CONTAINER)
                .putExtra("fragment", listFragment).putExtra("args", args));
    }
}
