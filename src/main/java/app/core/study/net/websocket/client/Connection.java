package app.core.study.net.websocket.client;

/**
 * An open websocket connection that STOMP frames are sent over.
 */
public interface Connection {

    /**
     * Sends text over the socket; false if it could not be sent.
     */
    boolean send(String text);
}
