package app.core.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;

import e.g.v.a0.rtc.RtcManager;

/**
 * The media services the group pages use: whether a voice call is on, and picking photos and videos (camera or
 * album), whose result comes back to the fragment under the request code.
 */
public class MediaServices {
    private static final CallState CALL_STATE = new CallState();
    private static final Picker PICKER = new Picker();

    public static CallState callState() {
        return CALL_STATE;
    }

    public static Picker picker() {
        return PICKER;
    }

    public static class CallState {
        /** A call is ringing or connected. */
        public boolean isBusy() {
            RtcManager manager = RtcManager.instance;
            return manager != null && (manager.isRinging || manager.channelName != null);
        }
    }

    public static class Picker {
        public void openCamera(Activity activity, Fragment fragment, JCameraConfig config, int requestCode) {
            JCameraActivity.startFromFragment(fragment, config, requestCode);
        }

        public void openAlbum(Activity activity, Fragment fragment, Bundle args, int requestCode) {
            fragment.startActivityForResult(new Intent(activity, AlbumActivity.class)
                    .putExtras(args), requestCode);
        }
    }
}
