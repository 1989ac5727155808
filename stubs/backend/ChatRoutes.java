// Part of the backend stand-in: chat message history, sending, read marks, the request of a
// conversation and the coach's conversation list.
package backend;

import com.google.gson.JsonObject;

import java.util.List;

import static backend.AccountRoutes.need;
import static backend.BackendServer.on;
import static backend.Store.str;

/**
 * Registers chat handlers. One pages a request's conversation messages newest first,
 * MESSAGE_PAGE_SIZE to a page. One stores a sent message as unread and bumps the conversation's
 * updated_at. One marks other authors' messages read and returns how many it marked. One lists a
 * professional's conversations, each joined with its request, latest message and patient profile.
 */
final class ChatRoutes {
    static final int MESSAGE_PAGE_SIZE = 20;

    private ChatRoutes() {}

    private static Store db() {
        return Store.get();
    }

    static void register() {
        // POST chat/messages/{page}: messages of the request's conversation, newest first.
        on("POST", "chat/messages/*", false, c -> {
            String convo = str(need("requests", c.need("request_id")), "conversation_id");
            List<JsonObject> list = db().where("messages", m -> convo != null && convo.equals(str(m, "conversation_id")));
            Views.newestFirst(list, "created_at");
            JsonObject out = new JsonObject();
            out.add("messages", Views.page(list, c.page(0), MESSAGE_PAGE_SIZE, "page").get("data"));
            return out;
        });
        on("POST", "chat", false, c -> {
            JsonObject m = new JsonObject();
            for (String f : new String[] {"content", "conversation_id", "author_id", "message_type"}) {
                m.addProperty(f, c.need(f));
            }
            JsonObject out = m.deepCopy();
            m.addProperty("is_read", false);
            db().insert("messages", m);
            JsonObject convo = db().byId("conversations", c.need("conversation_id"));
            if (convo != null) convo.addProperty("updated_at", Store.now());
            return out;
        });
        // PATCH chat: the messages of the others in the conversation are read by author_id.
        on("PATCH", "chat", false, c -> {
            int marked = 0;
            for (JsonObject m : db().where("messages", x -> c.need("conversation_id").equals(str(x, "conversation_id"))
                    && !c.need("author_id").equals(str(x, "author_id")) && !"true".equals(str(x, "is_read")))) {
                m.addProperty("is_read", true);
                marked++;
            }
            return String.valueOf(marked);
        });
        on("POST", "chat/request", false, c -> {
            JsonObject r = db().find("requests", "conversation_id", c.need("conversation_id"));
            if (r == null) throw new BackendServer.Fail(404, "No request of conversation " + c.need("conversation_id"));
            return Views.request(r);
        });
        on("POST", "chat/conversations/*", false, c -> {
            List<JsonObject> list = db().where("conversations", v -> c.need("mp_id").equals(str(v, "mp_id")));
            Views.newestFirst(list, "updated_at");
            for (int i = 0; i < list.size(); i++) list.set(i, conversation(list.get(i)));
            return Views.page(list, c.page(0));
        });
    }

    /** A conversation with its request, latest message and the patient's profile. */
    private static JsonObject conversation(JsonObject v) {
        JsonObject out = v.deepCopy();
        JsonObject r = db().byId("requests", str(v, "request_id"));
        if (r != null) out.add("request", Views.request(r));
        List<JsonObject> messages = db().where("messages", m -> str(v, "id").equals(str(m, "conversation_id")));
        messages.sort(Views.by("created_at"));
        if (!messages.isEmpty()) out.add("last_message", messages.get(messages.size() - 1).deepCopy());
        JsonObject user = Views.userProfile(str(v, "user_id"));
        if (user != null) out.add("user", user);
        return out;
    }
}
