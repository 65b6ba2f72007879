package app.core.mobile.meeting;

import io.agora.rtm.RtmMessage;

/**
 * A text signalling message of the online class.
 */
public class RtmTextMessage implements RtmMessage {
    private String text;

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }
}
