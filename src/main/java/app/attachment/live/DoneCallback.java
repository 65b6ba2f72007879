/*
 * Single-method callback that signals a piece of work has finished, without passing a result.
 */
package app.attachment.live;

public interface DoneCallback {
    void onDone();
}
