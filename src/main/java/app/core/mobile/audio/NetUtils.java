package app.core.mobile.audio;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.common.base.AppContext;

/**
 * The audio route: whether a headset is plugged in, and listeners told when audio moves to a headset or back
 * to the phone.
 */
public class NetUtils {
    public interface Listener {
        /** Audio is back on the phone (earpiece or speaker). */
        void onAudioRouteReady();

        /** Audio moved to a headset. */
        void onHeadsetAudio();
    }

    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addListener(Listener listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        LISTENERS.remove(listener);
    }

    /** Tells the listeners that a headset was plugged in or out. */
    public static void notifyHeadset(boolean plugged) {
        for (Listener listener : LISTENERS) {
            if (plugged) {
                listener.onHeadsetAudio();
            } else {
                listener.onAudioRouteReady();
            }
        }
    }

    public static boolean isHeadsetOn() {
        Context context = AppContext.getInstance().getContext();
        AudioManager audioManager = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                return true;
            }
        }
        return false;
    }
}
