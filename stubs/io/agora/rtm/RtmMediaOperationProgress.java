/* Stand-in for the Agora RTM SDK's RtmMediaOperationProgress type (io.agora.rtm.RtmMediaOperationProgress) (named in listener signatures only; this stand-in sends none). */
package io.agora.rtm;

public class RtmMediaOperationProgress {
}
