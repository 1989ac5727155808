/*
 * Stand-in for the Agora RTM SDK (io.agora.rtm, 1.x API), which is not served and ships native code.
 * It routes login, channels, members and messages between clients in the same JVM.
 */
package io.agora.rtm;

/** A channel attribute; only named in RtmChannelListener signatures. */
public class RtmChannelAttribute {
    RtmChannelAttribute() {
    }
}
