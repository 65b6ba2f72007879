package app.core.mobile.meeting;

import io.agora.rtc.video.BeautyOptions;

/**
 * The beauty filter of the online class's camera: on or off, and its options.
 */
public class MeetBeautyConfig {
    public static boolean beautyEnabled;
    public static BeautyOptions beautyOptions = new BeautyOptions();
}
