package app.core.study.net.websocket.client;

/**
 * A message received over the websocket client, handed to MessageCallback.
 */
public class Message2 {
}
