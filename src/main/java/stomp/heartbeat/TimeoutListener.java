/*
 * Notified when the heartbeat stops after missed pongs or a failed ping.
 */
package stomp.heartbeat;

public interface TimeoutListener {

    void onTimeout();
}
