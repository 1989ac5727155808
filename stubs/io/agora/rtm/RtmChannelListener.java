/*
 * Stand-in for the Agora RTM SDK (io.agora.rtm, 1.x API), which is not served and ships native code.
 * It routes login, channels, members and messages between clients in the same JVM.
 */
package io.agora.rtm;

import java.util.List;

/** Events of one joined channel, called on the RTM callback thread. */
public interface RtmChannelListener {
    void onMemberCountUpdated(int memberCount);

    void onAttributesUpdated(List<RtmChannelAttribute> attributes);

    /** A message another member sent to the channel. */
    void onMessageReceived(RtmMessage message, RtmChannelMember fromMember);

    void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember);

    void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember);

    void onMemberJoined(RtmChannelMember member);

    void onMemberLeft(RtmChannelMember member);
}
