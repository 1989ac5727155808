// Part of the backend stand-in: the AppSync GraphQL API of the chat (the service the app's
// generated operations are sent to by the AWSAppSyncClient stand-in). It reads an operation's
// document and variables, runs the root field's resolver over the store's conversations, messages
// and chat users, and answers with a JSON result; subscriptions receive what the mutations they
// listen to create.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Store.str;

/**
 * Chat users ("chat_users": id = the user's Cognito sub, username, user_type, and mp_id for a
 * professional or user_id for a patient) tie the GraphQL side, which names people by Cognito id,
 * to the REST side's records, which name them by mp or user id. Conversations and messages are the
 * REST ones: the API turns mp_id/user_id/author_id into Cognito ids on the way out and back on the
 * way in. A professional's or patient's online time is the online_time of their mps/users record.
 */
public final class ChatGraph {
    static final String CHAT_USERS = "chat_users";
    static final String PROFESSIONAL = "MEDICAL_PROFESSIONAL";
    static final String PATIENT = "PATIENT";
    static final String DEFAULT_CONVO_TYPE = "APPOINTMENT_CONVERSATION";
    /** beOnline marks the caller online for ten minutes, as the online heartbeat does. */
    static final long ONLINE_SECONDS = 600;
    /** setExpirationTime opens the conversation for fifteen minutes from now. */
    static final long PING_SECONDS = 900;

    private static final Pattern KIND = Pattern.compile("^\\s*(query|mutation|subscription)\\b");
    private static final Pattern NAME = Pattern.compile("[_A-Za-z][_A-Za-z0-9]*");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private ChatGraph() {}

    /** An answer: data {rootField: value} and the messages of its GraphQL errors. */
    public static final class Result {
        public final JsonObject data;
        public final List<String> errors;

        Result(JsonObject data, List<String> errors) {
            this.data = data;
            this.errors = errors;
        }
    }

    /** The id token is missing, forged or stale: the API answers 401. */
    public static final class Unauthorized extends Exception {
        Unauthorized() {
            super("Unauthorized");
        }
    }

    /** A field that could not be resolved: null data for it and a GraphQL error. */
    static final class GraphError extends RuntimeException {
        GraphError(String message) {
            super(message);
        }
    }

    /** Runs a query or mutation for the user of the id token. */
    public static Result execute(String document, Map<String, Object> variables, String idToken) throws Unauthorized {
        String caller = caller(idToken);
        Call call = parse(document, variables);
        if (call.kind.equals("subscription")) {
            return error(call, "Subscriptions are not executed: subscribe to " + call.field);
        }
        List<Event> events = new ArrayList<>();
        JsonElement value;
        try {
            synchronized (Store.get()) {
                value = call.kind.equals("mutation") ? mutate(call, caller, events) : query(call, caller);
            }
        } catch (GraphError e) {
            return error(call, e.getMessage());
        }
        for (Event e : events) publish(e);
        JsonObject data = new JsonObject();
        // The whole view object is returned whatever the operation's selection set asked for.
        // GraphQL returns only the selected fields.
        data.add(call.field, value == null ? JsonNull.INSTANCE : value);
        return new Result(data, Collections.<String>emptyList());
    }

    /** Registers a subscription of the id token's user; returns what cancels it. */
    public static Runnable subscribe(String document, Map<String, Object> variables, String idToken,
            Consumer<Result> listener) throws Unauthorized {
        String caller = caller(idToken);
        Call call = parse(document, variables);
        if (!call.kind.equals("subscription")) throw new IllegalArgumentException("Not a subscription: " + call.field);
        // Only the root field and the caller are kept, so the subscription's arguments are
        // ignored. AppSync uses such arguments to filter which mutation results reach a
        // subscriber.
        Listener l = new Listener(call.field, caller, listener);
        LISTENERS.add(l);
        return () -> LISTENERS.remove(l);
    }

    /** Forgets every subscription (the backend stand-in's reset). */
    static void dropSubscriptions() {
        LISTENERS.clear();
    }

    private static String caller(String idToken) throws Unauthorized {
        JsonObject claims = Jwt.verify(idToken);
        if (claims == null) throw new Unauthorized();
        return str(claims, "sub");
    }

    private static Result error(Call call, String message) {
        JsonObject data = new JsonObject();
        data.add(call.field, JsonNull.INSTANCE);
        return new Result(data, Collections.singletonList(message));
    }

    // ---- the operation document: kind, root field and its arguments ----

    static final class Call {
        String kind;
        String field;
        final Map<String, Object> args = new LinkedHashMap<>();

        String arg(String name) {
            Object v = args.get(name);
            return v == null ? null : String.valueOf(v);
        }

        String need(String name) {
            String v = arg(name);
            if (v == null || v.isEmpty()) throw new GraphError("Argument " + name + " of " + field + " is required");
            return v;
        }

        int number(String name, int fallback) {
            Object v = args.get(name);
            return v instanceof Number ? ((Number) v).intValue() : fallback;
        }
    }

    /** Reads "kind Name($v: T) { field(arg: $v, other: 10) { ... } }"; each operation has one root field. */
    static Call parse(String document, Map<String, Object> variables) {
        Call call = new Call();
        Matcher kind = KIND.matcher(document);
        call.kind = kind.find() ? kind.group(1) : "query";
        // Only the first name after the first opening brace is taken as the root field. A document
        // with several root fields therefore runs just the first, and an alias is read as the
        // field name. A GraphQL service such as AppSync resolves every root field and keys each
        // answer by its alias.
        int i = document.indexOf('{') + 1;
        Matcher name = NAME.matcher(document);
        if (i == 0 || !name.find(i)) throw new IllegalArgumentException("No root field in " + document);
        call.field = name.group();
        i = name.end();
        while (i < document.length() && Character.isWhitespace(document.charAt(i))) i++;
        if (i < document.length() && document.charAt(i) == '(') {
            // Arguments are read up to the first closing parenthesis and split on commas. A string
            // literal that holds a comma or a parenthesis is not read as GraphQL parses it, and
            // neither is an object or list argument.
            int close = document.indexOf(')', i);
            for (String pair : document.substring(i + 1, close).split(",")) {
                int colon = pair.indexOf(':');
                if (colon < 0) continue;
                call.args.put(pair.substring(0, colon).trim(), value(pair.substring(colon + 1).trim(), variables));
            }
        }
        return call;
    }

    private static Object value(String text, Map<String, Object> variables) {
        if (text.startsWith("$")) {
            Object v = variables.get(text.substring(1));
            return v instanceof Enum ? ((Enum<?>) v).name() : v;
        }
        if (text.startsWith("\"")) return text.substring(1, text.length() - 1).replace("\\\"", "\"");
        if (text.equals("null")) return null;
        if (text.equals("true") || text.equals("false")) return Boolean.valueOf(text);
        if (NUMBER.matcher(text).matches()) {
            return text.contains(".") ? (Object) Double.valueOf(text) : (Object) Integer.valueOf(text);
        }
        return text;
    }

    // ---- resolvers ----

    private static Store db() {
        return Store.get();
    }

    private static JsonElement query(Call c, String caller) {
        switch (c.field) {
            case "me":
                return userView(db().byId(CHAT_USERS, caller));
            case "getUser":
                return userView(chatUserOf(c.need("userId")));
            case "getUsers": {
                JsonArray out = new JsonArray();
                for (JsonObject u : db().list(CHAT_USERS)) out.add(userView(u));
                return out;
            }
            case "getConvo":
                return convoView(db().byId("conversations", c.need("id")));
            case "getConvos": {
                JsonObject out = typed("ConversationConnection");
                out.add("convos", convoViews(convosOf(c.need("mpId"))));
                out.add("nextToken", JsonNull.INSTANCE);
                return out;
            }
            case "getConvosV2Lambda": {
                JsonObject page = Views.page(convosOf(c.need("mpId")), Math.max(1, c.number("page", 1)),
                        c.number("limit", Views.PAGE_SIZE), "page");
                JsonObject out = typed("ConversationPage");
                out.add("convos", convoViews(objects(page.getAsJsonArray("data"))));
                return out;
            }
            case "allMessageConnection": {
                JsonObject out = typed("MessageConnection");
                out.add("messages", messageViews(messagesOf(c.need("conversationId"))));
                out.add("nextToken", JsonNull.INSTANCE);
                return out;
            }
            case "getMessageV2Lambda": {
                int number = Math.max(1, c.number("page", 1));
                JsonObject page = Views.page(messagesOf(c.need("conversationId")), number,
                        c.number("limit", Views.PAGE_SIZE), "page");
                JsonObject out = typed("MessagePage");
                out.add("messages", messageViews(objects(page.getAsJsonArray("data"))));
                out.addProperty("page", number);
                out.add("total", page.get("total"));
                return out;
            }
            default:
                throw new GraphError("Unknown field " + c.field + " on type Query");
        }
    }

    private static JsonElement mutate(Call c, String caller, List<Event> events) {
        switch (c.field) {
            case "createUser": {
                JsonObject user = db().byId(CHAT_USERS, caller);
                if (user == null) {
                    user = new JsonObject();
                    user.addProperty("id", caller);
                    user.addProperty("user_type", c.arg("mpId") != null ? PROFESSIONAL : PATIENT);
                    db().insert(CHAT_USERS, user);
                }
                user.addProperty("username", c.need("username"));
                if (c.arg("mpId") != null) user.addProperty("mp_id", c.arg("mpId"));
                return userView(user);
            }
            case "updateUser": {
                JsonObject user = me(caller);
                user.addProperty("firebase_token", c.arg("firebaseToken"));
                user.addProperty("updated_at", Store.now());
                return userView(user);
            }
            case "beOnline":
                return setOnlineTime(me(caller), now() + ONLINE_SECONDS);
            case "beOffline":
                return setOnlineTime(me(caller), now());
            case "userTyping": {
                JsonObject out = typed("User");
                out.addProperty("userId", str(me(caller), "id"));
                return out;
            }
            case "acceptConvo": {
                JsonObject convo = conversation(c.need("id"));
                convo.addProperty("accepted_by_mp", true);
                return touched(convo);
            }
            case "endConvo": {
                JsonObject convo = conversation(c.need("id"));
                convo.addProperty("active", false);
                return touched(convo);
            }
            case "setExpirationTime": {
                JsonObject convo = conversation(c.need("id"));
                convo.addProperty("expire_time", now() + PING_SECONDS);
                return touched(convo);
            }
            case "createConversation": {
                JsonObject request = db().byId("requests", c.need("requestId"));
                if (request == null) throw new GraphError("Request " + c.arg("requestId") + " not found");
                JsonObject convo = new JsonObject();
                convo.addProperty("mp_id", restIdOf(c.need("mpId")));
                convo.addProperty("user_id", str(request, "user_id"));
                convo.addProperty("request_id", str(request, "id"));
                convo.addProperty("convo_type", c.arg("convoType") != null ? c.arg("convoType") : DEFAULT_CONVO_TYPE);
                // The professional opens it, so it starts accepted.
                convo.addProperty("accepted_by_mp", true);
                convo.addProperty("active", true);
                JsonObject view = convoView(db().insert("conversations", convo));
                events.add(new Event("subscribeToNewConvo", convo, view));
                return view;
            }
            case "createMessage":
            case "sendMessage": {
                JsonObject convo = conversation(c.need("conversationId"));
                JsonObject m = new JsonObject();
                m.addProperty("conversation_id", str(convo, "id"));
                m.addProperty("author_id", restIdOf(c.need("authorId")));
                m.addProperty("content", c.arg("content"));
                m.addProperty("message_type", c.arg("messageType") != null ? c.arg("messageType") : "TEXT");
                m.addProperty("file_name", c.arg("fileName"));
                m.addProperty("folder_name", c.arg("folderName"));
                m.addProperty("is_read", false);
                db().insert("messages", m);
                convo.addProperty("updated_at", Store.now());
                JsonObject view = messageView(m);
                events.add(new Event("subscribeToNewMessage", convo, view));
                events.add(new Event("subscribeToNewSent", convo, view));
                return view;
            }
            case "updateReadMessage": {
                JsonObject m = db().byId("messages", c.need("id"));
                String convoId = c.arg("conversationId");
                if (m == null || (convoId != null && !convoId.equals(str(m, "conversation_id")))) {
                    throw new GraphError("Message " + c.arg("id") + " not found");
                }
                m.addProperty("is_read", true);
                m.addProperty("updated_at", Store.now());
                return messageView(m);
            }
            default:
                throw new GraphError("Unknown field " + c.field + " on type Mutation");
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject me(String caller) {
        JsonObject user = db().byId(CHAT_USERS, caller);
        if (user == null) throw new GraphError("User " + caller + " not found");
        return user;
    }

    private static JsonObject conversation(String id) {
        JsonObject convo = db().byId("conversations", id);
        if (convo == null) throw new GraphError("Conversation " + id + " not found");
        return convo;
    }

    private static JsonObject touched(JsonObject convo) {
        convo.addProperty("updated_at", Store.now());
        return convoView(convo);
    }

    /** The chat user behind a REST id (an mp id or a patient's user id), or null. */
    private static JsonObject chatUserOf(String restId) {
        for (JsonObject u : db().list(CHAT_USERS)) {
            if (restId.equals(str(u, "mp_id")) || restId.equals(str(u, "user_id"))) return u;
        }
        return null;
    }

    private static String cognitoOf(String restId) {
        JsonObject u = restId == null ? null : chatUserOf(restId);
        return u == null ? restId : str(u, "id");
    }

    private static String restIdOf(String cognitoId) {
        JsonObject u = db().byId(CHAT_USERS, cognitoId);
        if (u == null) return cognitoId;
        return str(u, "mp_id") != null ? str(u, "mp_id") : str(u, "user_id");
    }

    /** The REST record keeping a chat user's online time: their mps or users record, else the chat user. */
    private static JsonObject presence(JsonObject user) {
        JsonObject r = null;
        if (str(user, "mp_id") != null) r = db().byId("mps", str(user, "mp_id"));
        else if (str(user, "user_id") != null) r = db().byId("users", str(user, "user_id"));
        return r != null ? r : user;
    }

    private static JsonObject setOnlineTime(JsonObject user, long until) {
        JsonObject record = presence(user);
        record.addProperty("online_time", until);
        record.addProperty("updated_at", Store.now());
        return userView(user);
    }

    private static List<JsonObject> convosOf(String mpCognitoId) {
        String mpId = restIdOf(mpCognitoId);
        List<JsonObject> list = db().where("conversations", v -> mpId.equals(str(v, "mp_id")));
        Views.newestFirst(list, "updated_at");
        return list;
    }

    private static List<JsonObject> messagesOf(String conversationId) {
        List<JsonObject> list = db().where("messages", m -> conversationId.equals(str(m, "conversation_id")));
        Views.newestFirst(list, "created_at");
        return list;
    }

    /** Messages of the conversation not read yet that the professional did not write. */
    private static int unread(JsonObject convo) {
        String id = str(convo, "id");
        String mpId = str(convo, "mp_id");
        return db().where("messages", m -> id.equals(str(m, "conversation_id")) && !isTrue(m, "is_read")
                && (mpId == null || !mpId.equals(str(m, "author_id")))).size();
    }

    private static boolean isTrue(JsonObject o, String field) {
        String v = str(o, field);
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    // ---- the GraphQL types, as JSON ----

    private static JsonObject typed(String typename) {
        JsonObject out = new JsonObject();
        out.addProperty("__typename", typename);
        return out;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject userView(JsonObject u) {
        if (u == null) return null;
        JsonObject out = typed("User");
        out.addProperty("cognitoId", str(u, "id"));
        out.addProperty("username", str(u, "username"));
        out.addProperty("userType", str(u, "user_type"));
        out.addProperty("mpId", str(u, "mp_id"));
        out.addProperty("userId", str(u, "user_id"));
        out.addProperty("firebaseToken", str(u, "firebase_token"));
        out.addProperty("createdAt", str(u, "created_at"));
        String online = str(presence(u), "online_time");
        if (online != null) out.addProperty("onlineTime", (long) Double.parseDouble(online));
        return out;
    }

    private static JsonObject requestView(String requestId) {
        JsonObject r = db().byId("requests", requestId);
        if (r == null) return null;
        JsonObject out = typed("Request");
        out.addProperty("status", str(r, "status"));
        out.addProperty("updated_at", str(r, "updated_at"));
        return out;
    }

    private static JsonObject messageView(JsonObject m) {
        JsonObject out = typed("Message");
        out.addProperty("id", str(m, "id"));
        out.addProperty("content", str(m, "content"));
        out.addProperty("conversationId", str(m, "conversation_id"));
        out.addProperty("authorId", cognitoOf(str(m, "author_id")));
        out.addProperty("createdAt", str(m, "created_at"));
        out.addProperty("fileName", str(m, "file_name"));
        out.addProperty("folderName", str(m, "folder_name"));
        out.addProperty("messageType", str(m, "message_type"));
        out.addProperty("isRead", isTrue(m, "is_read"));
        JsonObject convo = db().byId("conversations", str(m, "conversation_id"));
        if (convo != null) {
            out.addProperty("convoUnreadMsgs", unread(convo));
            out.add("request", requestView(str(convo, "request_id")));
        }
        return out;
    }

    private static JsonObject convoView(JsonObject v) {
        if (v == null) return null;
        JsonObject out = typed("Conversation");
        out.addProperty("id", str(v, "id"));
        out.addProperty("convoType", str(v, "convo_type") != null ? str(v, "convo_type") : DEFAULT_CONVO_TYPE);
        out.addProperty("mpId", cognitoOf(str(v, "mp_id")));
        out.addProperty("userId", cognitoOf(str(v, "user_id")));
        out.addProperty("requestId", str(v, "request_id"));
        out.addProperty("createdAt", str(v, "created_at"));
        out.addProperty("unreadMsgs", unread(v));
        if (str(v, "expire_time") != null) out.addProperty("expireTime", (long) Double.parseDouble(str(v, "expire_time")));
        out.addProperty("active", !v.has("active") || isTrue(v, "active"));
        out.addProperty("acceptedByMp", isTrue(v, "accepted_by_mp"));
        JsonObject user = str(v, "user_id") == null ? null : userView(chatUserOf(str(v, "user_id")));
        out.add("user", user);
        List<JsonObject> messages = messagesOf(str(v, "id"));
        out.add("lastMessage", messages.isEmpty() ? null : messageView(messages.get(0)));
        out.add("request", requestView(str(v, "request_id")));
        return out;
    }

    private static JsonArray convoViews(List<JsonObject> convos) {
        JsonArray out = new JsonArray();
        for (JsonObject v : convos) out.add(convoView(v));
        return out;
    }

    private static JsonArray messageViews(List<JsonObject> messages) {
        JsonArray out = new JsonArray();
        for (JsonObject m : messages) out.add(messageView(m));
        return out;
    }

    // ---- subscriptions ----

    /** What a mutation created, for the subscriptions of one root field. */
    private static final class Event {
        final String field;
        final String mpId;
        final String userId;
        final JsonObject value;

        Event(String field, JsonObject convo, JsonObject value) {
            this.field = field;
            this.mpId = str(convo, "mp_id");
            this.userId = str(convo, "user_id");
            this.value = value;
        }
    }

    private static final class Listener {
        final String field;
        final String caller;
        final Consumer<Result> consumer;

        Listener(String field, String caller, Consumer<Result> consumer) {
            this.field = field;
            this.caller = caller;
            this.consumer = consumer;
        }
    }

    /** Sends the event to the subscribers of its field who take part in its conversation. */
    private static void publish(Event e) {
        for (Listener l : LISTENERS) {
            if (!l.field.equals(e.field)) continue;
            String restId;
            synchronized (Store.get()) {
                restId = restIdOf(l.caller);
            }
            if (restId == null || (!restId.equals(e.mpId) && !restId.equals(e.userId))) continue;
            JsonObject data = new JsonObject();
            data.add(e.field, e.value.deepCopy());
            l.consumer.accept(new Result(data, Collections.<String>emptyList()));
        }
    }
}
