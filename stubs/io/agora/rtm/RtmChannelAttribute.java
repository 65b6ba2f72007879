/* Stand-in for the Agora RTM SDK's RtmChannelAttribute type (io.agora.rtm.RtmChannelAttribute) (named in listener signatures only; this stand-in sends none). */
package io.agora.rtm;

public class RtmChannelAttribute {
}
