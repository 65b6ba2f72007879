/* Stand-in for the Agora RTC SDK's beauty options (io.agora.rtc.video.BeautyOptions). */
package io.agora.rtc.video;

public class BeautyOptions {
    public float lighteningLevel;
    public float smoothnessLevel;
    public float rednessLevel;
}
