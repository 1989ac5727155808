/*
 * Stand-in for the Agora RTM SDK (io.agora.rtm, 1.x API), which is not served and ships native code.
 * It routes login, channels, members and messages between clients in the same JVM.
 */
package io.agora.rtm;

/** Progress of a media upload or download; only named in RtmClientListener signatures. */
public class RtmMediaOperationProgress {
    RtmMediaOperationProgress() {
    }
}
