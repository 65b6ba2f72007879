package com.elnoren.mobile.audioplayer;

/**
 * The floating window of the audio that plays while the user reads on: hidden when the list leaves the screen,
 * switched to its small form while the list scrolls.
 */
public class AudioPlayerController {
    private static final AudioPlayerController INSTANCE = new AudioPlayerController();
    private WindowId window = WindowId.NONE;

    public enum WindowId {
        NONE, SWITCH_WINDOW
    }

    public static AudioPlayerController getInstance() {
        return INSTANCE;
    }

    public void dismissWindow() {
        window = WindowId.NONE;
    }

    public void switchWindow(WindowId id) {
        window = id;
    }
}
