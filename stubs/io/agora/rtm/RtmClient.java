/*
 * Stand-in for the Agora RTM SDK (io.agora.rtm, 1.x API), which is not served and ships native code.
 * It routes login, channels, members and messages between clients in the same JVM.
 */
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One user's connection. Every call does its work and reports back on a single background
 * thread, in call order, like the real SDK; callers post to their UI thread themselves.
 */
public class RtmClient {
    static final int ERR_INVALID_ARGUMENT = 1;
    static final int ERR_ALREADY_LOGGED_IN = 2;
    static final int ERR_NOT_LOGGED_IN = 3;

    /**
     * These reason numbers belong to this stub alone; in the SDK's connection change reasons,
     * logout is 6 and remote login is 8, so reasons compared against SDK values will not match.
     */
    private static final int REASON_LOGIN = 1;
    private static final int REASON_LOGIN_SUCCESS = 2;
    private static final int REASON_LOGOUT = 3;
    private static final int REASON_REMOTE_LOGIN = 4;

    private static final ExecutorService CALLBACK_THREAD = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "rtm-callbacks");
        thread.setDaemon(true);
        return thread;
    });

    /** Logged-in clients by user id; only touched on the callback thread. */
    private static final Map<String, RtmClient> ONLINE = new HashMap<>();

    private final RtmClientListener listener;
    /** Channels this client has joined; only touched on the callback thread. */
    final List<RtmChannel> joinedChannels = new ArrayList<>();
    /** The user id while logged in, else null. */
    private String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    /** Makes a client whose connection states and peer messages go to the listener. */
    public static RtmClient createInstance(RtmClientListener listener) {
        return new RtmClient(listener);
    }

    /**
     * Goes online as uid, so peers and channels can reach it. The token is not checked. A client
     * already online with the same uid is put offline and told ABORTED.
     */
    public void login(String token, String uid, ResultCallback<Void> callback) {
        post(() -> {
            if (uid == null || uid.isEmpty()) {
                fail(callback, ERR_INVALID_ARGUMENT, "empty user id");
                return;
            }
            if (userId != null) {
                fail(callback, ERR_ALREADY_LOGGED_IN, "already logged in as " + userId);
                return;
            }
            setState(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTING, REASON_LOGIN);
            RtmClient previous = ONLINE.get(uid);
            if (previous != null) {
                previous.goOffline();
                previous.setState(RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED, REASON_REMOTE_LOGIN);
            }
            userId = uid;
            ONLINE.put(uid, this);
            setState(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED, REASON_LOGIN_SUCCESS);
            succeed(callback);
        });
    }

    /** Leaves every joined channel and goes offline. The callback may be null. */
    public void logout(ResultCallback<Void> callback) {
        post(() -> {
            if (userId == null) {
                fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            goOffline();
            setState(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED, REASON_LOGOUT);
            succeed(callback);
        });
    }

    /** A channel handle for this client; null for an empty name. Nothing happens until join. */
    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        if (channelId == null || channelId.isEmpty()) {
            return null;
        }
        return new RtmChannel(this, channelId, listener);
    }

    public RtmMessage createMessage() {
        return new RtmMessage("");
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    /** The user id while logged in, else null; callback thread only. */
    String getUserId() {
        return userId;
    }

    private void goOffline() {
        for (RtmChannel channel : new ArrayList<>(joinedChannels)) {
            channel.removeMember();
        }
        ONLINE.remove(userId);
        userId = null;
    }

    private void setState(int state, int reason) {
        listener.onConnectionStateChanged(state, reason);
    }

    static void post(Runnable task) {
        CALLBACK_THREAD.execute(task);
    }

    static void succeed(ResultCallback<Void> callback) {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    static void fail(ResultCallback<?> callback, int code, String description) {
        if (callback != null) {
            callback.onFailure(new ErrorInfo(code, description));
        }
    }
}
