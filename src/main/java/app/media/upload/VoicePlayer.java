/*
 * Plays a voice message's local file through one shared MediaPlayer; each play releases the
 * previous player first, so a new message stops the one playing.
 */
package app.media.upload;

import android.app.Activity;
import android.media.MediaPlayer;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.IOException;

/**
 * Plays voice messages, one at a time.
 */
public class VoicePlayer {
    private static MediaPlayer player;

    public static synchronized void play(Activity activity, EMMessage message) {
        if (!(message.getBody() instanceof EMVoiceMessageBody)) {
            return;
        }
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(((EMVoiceMessageBody) message.getBody()).getLocalUrl());
            // On an IOException the unstarted player stays in the field until the next play
            // releases it.
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
