/* Stand-in for the Agora RTM SDK's RtmFileMessage type (io.agora.rtm.RtmFileMessage) (named in listener signatures only; this stand-in sends none). */
package io.agora.rtm;

public class RtmFileMessage {
}
