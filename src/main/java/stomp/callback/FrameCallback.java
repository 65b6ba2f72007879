/*
 * Callback that receives one parsed STOMP frame at a time.
 */
package stomp.callback;

import stomp.frame.Frame;

public interface FrameCallback {

    void onFrame(Frame frame);
}
