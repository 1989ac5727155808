/*
 * Stand-in for the Agora RTM SDK (io.agora.rtm, 1.x API), which is not served and ships native code.
 * It routes login, channels, members and messages between clients in the same JVM.
 */
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One client's handle on a named channel. Channels with the same name are one room: members
 * joined there see each other's joins, departures and messages.
 */
public class RtmChannel {
    private static final int ERR_NOT_JOINED = 11;
    private static final int ERR_ALREADY_JOINED = 12;
    private static final int ERR_RELEASED = 13;

    /** Joined handles of each room, in join order; only touched on the callback thread. */
    private static final Map<String, List<RtmChannel>> ROOMS = new HashMap<>();

    private final RtmClient client;
    private final String id;
    private final RtmChannelListener listener;
    /** The user id this handle joined as, else null. */
    private String memberId;
    private boolean released;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        this.client = client;
        this.id = id;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    /** Joins as the client's logged-in user; the members already there get onMemberJoined. */
    public void join(ResultCallback<Void> callback) {
        RtmClient.post(() -> {
            if (released) {
                RtmClient.fail(callback, ERR_RELEASED, "channel released");
                return;
            }
            if (memberId != null) {
                RtmClient.fail(callback, ERR_ALREADY_JOINED, "already joined " + id);
                return;
            }
            String userId = client.getUserId();
            if (userId == null) {
                RtmClient.fail(callback, RtmClient.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            List<RtmChannel> room = ROOMS.computeIfAbsent(id, name -> new ArrayList<>());
            List<RtmChannel> others = new ArrayList<>(room);
            memberId = userId;
            room.add(this);
            client.joinedChannels.add(this);
            RtmChannelMember joined = new RtmChannelMember(userId, id);
            for (RtmChannel other : others) {
                other.listener.onMemberJoined(joined);
            }
            RtmClient.succeed(callback);
        });
    }

    /** Leaves the room; the members left there get onMemberLeft. The callback may be null. */
    public void leave(ResultCallback<Void> callback) {
        RtmClient.post(() -> {
            if (memberId == null) {
                RtmClient.fail(callback, ERR_NOT_JOINED, "not in " + id);
                return;
            }
            removeMember();
            RtmClient.succeed(callback);
        });
    }

    /** Everyone in the room now, this client included. */
    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        RtmClient.post(() -> {
            if (memberId == null) {
                RtmClient.fail(callback, ERR_NOT_JOINED, "not in " + id);
                return;
            }
            List<RtmChannelMember> members = new ArrayList<>();
            for (RtmChannel member : ROOMS.get(id)) {
                members.add(new RtmChannelMember(member.memberId, id));
            }
            callback.onSuccess(members);
        });
    }

    /** Delivers the message to every other member's onMessageReceived. */
    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        RtmClient.post(() -> {
            if (memberId == null) {
                RtmClient.fail(callback, ERR_NOT_JOINED, "not in " + id);
                return;
            }
            RtmChannelMember from = new RtmChannelMember(memberId, id);
            for (RtmChannel other : new ArrayList<>(ROOMS.get(id))) {
                if (other != this) {
                    other.listener.onMessageReceived(message, from);
                }
            }
            RtmClient.succeed(callback);
        });
    }

    /** Ends this handle: it leaves the room if still there and can't join again. */
    public void release() {
        RtmClient.post(() -> {
            released = true;
            if (memberId != null) {
                removeMember();
            }
        });
    }

    /** Takes this handle out of its room and tells the rest; callback thread only. */
    void removeMember() {
        List<RtmChannel> room = ROOMS.get(id);
        room.remove(this);
        client.joinedChannels.remove(this);
        RtmChannelMember left = new RtmChannelMember(memberId, id);
        memberId = null;
        for (RtmChannel other : room) {
            other.listener.onMemberLeft(left);
        }
        if (room.isEmpty()) {
            ROOMS.remove(id);
        }
    }
}
