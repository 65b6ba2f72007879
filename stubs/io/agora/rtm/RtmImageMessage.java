/* Stand-in for the Agora RTM SDK's RtmImageMessage type (io.agora.rtm.RtmImageMessage) (named in listener signatures only; this stand-in sends none). */
package io.agora.rtm;

public class RtmImageMessage {
}
