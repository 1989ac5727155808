/*
 * Stand-in for the Agora RTM SDK (io.agora.rtm, 1.x API), which is not served and ships native code.
 * It routes login, channels, members and messages between clients in the same JVM.
 */
package io.agora.rtm;

import java.util.concurrent.atomic.AtomicLong;

/** A text message, made by RtmClient.createMessage and sent to a channel or a peer. */
public class RtmMessage {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long id = NEXT_ID.getAndIncrement();
    private String text;

    RtmMessage(String text) {
        this.text = text;
    }

    /** Unique within this JVM; receivers get the same object, so the same id, as the sender. */
    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /**
     * Receivers share this object, so setText also changes the sender's message, unlike the SDK.
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "RtmMessage{id=" + id + ", text=" + text + "}";
    }
}
