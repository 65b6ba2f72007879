/* Stand-in for the Agora RTM SDK's message (io.agora.rtm.RtmMessage): a text message sent in a channel or to a peer. */
package io.agora.rtm;

public interface RtmMessage {
    String getText();

    void setText(String text);
}
