/*
 * Callback invoked with each delivered Message2 message.
 */
package stomp.callback;

import app.core.study.net.websocket.client.Message2;

public interface MessageCallback {

    void onMessage(Message2 message);
}
