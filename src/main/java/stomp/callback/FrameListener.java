/*
 * Receives parsed frames, or an error description, from a frame source.
 */
package stomp.callback;

import stomp.frame.Frame;

public interface FrameListener {

    void onFrame(Frame frame);

    void onError(String error);
}
