package app.core.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.group.ui.AlbumActivity;
import com.fanzhou.common.AlbumItem;

import java.util.List;

/**
 * Base of a group's pages: the activity it is attached to, the height of its top bar, and changing the group's
 * cover (an image picked from the album comes back through onCoverSelected).
 */
public abstract class GroupBaseFragment extends Fragment {
    private static final int REQUEST_COVER = 62300;

    public Activity attachedActivity;
    public int topBarHeight;
    public int topBarExtraHeight;
    public boolean topBarEnabled = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedActivity = activity;
    }

    public boolean isFinishing() {
        return attachedActivity == null || attachedActivity.isFinishing() || !isAdded() || isDetached();
    }

    /** Lets the user pick a new cover in place of the one at coverUrl. */
    public void changeCover(String coverUrl) {
        Intent intent = new Intent(attachedActivity, AlbumActivity.class);
        intent.putExtra("imgMaxSize", 1);
        intent.putExtra("albumChooseModle", 0);
        startActivityForResult(intent, REQUEST_COVER);
    }

    public void onCoverSelected(String filePath) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COVER && resultCode == Activity.RESULT_OK && data != null) {
            List<AlbumItem> items = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
            if (items != null && !items.isEmpty()) {
                onCoverSelected(items.get(0).getMediaPath());
            }
        }
    }
}
