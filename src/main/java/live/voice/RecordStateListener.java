/*
 * Single-method callback that receives a recording state code as an int.
 */
package live.voice;

public interface RecordStateListener {
    void onStateChanged(int state);
}
