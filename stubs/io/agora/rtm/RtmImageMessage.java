/*
 * Stand-in for the Agora RTM SDK (io.agora.rtm, 1.x API), which is not served and ships native code.
 * It routes login, channels, members and messages between clients in the same JVM.
 */
package io.agora.rtm;

/**
 * An image message with a small preview. Like RtmFileMessage it is only named by the app, so this
 * stand-in never creates one.
 */
public class RtmImageMessage extends RtmFileMessage {
    private final byte[] thumbnail;

    RtmImageMessage(String text, byte[] thumbnail) {
        super(text);
        this.thumbnail = thumbnail;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }
}
