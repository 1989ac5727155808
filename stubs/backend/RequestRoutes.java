// Part of the backend stand-in: patient requests, the professional's offers (appointments),
// follow-ups, history, e-consult and video lists, cancellation fees.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.AccountRoutes.need;
import static backend.BackendServer.on;
import static backend.Store.str;

final class RequestRoutes {
    static final String CHAT = "CHAT_DOCTOR";
    static final String VIDEO = "VIDEO_CONSULT";
    /** The mp_id of the inquiries no medical coordinator has taken yet. */
    static final String MEDCOR_QUEUE = "medcor-default";
    /** Request states after which a request shows in history. */
    private static final List<String> FINISHED = Arrays.asList(
            "APPOINTMENT_DONE", "COMPLETE", "COMPLETED", "REVIEWED", "CANCELLED", "EXPIRED", "DECLINED");
    /** Offer states that no longer hold a schedule. */
    private static final List<String> DROPPED_OFFERS = Arrays.asList("DECLINED", "CANCELLED", "EXPIRED");

    private RequestRoutes() {}

    private static Store db() {
        return Store.get();
    }

    static void register() {
        on("POST", "requests/mp/daily/*/*", false, c -> openPage(c, c.param(0), c.page(1), true));
        on("POST", "requests/mp/*/*", false, c -> openPage(c, c.param(0), c.page(1), false));
        on("POST", "requests-count/*", false, c -> countByDay(open(c.param(0), c.need("mp_id"), c.str("tier_id")), c.str("date")));
        on("POST", "follow-up/*/*", false, c -> {
            List<JsonObject> list = followUps(open(c.param(0), c.need("mp_id"), null));
            return requestsPage(list, c.page(1), list.size());
        });
        on("POST", "requests/mp", false, c -> Views.request(need("requests", c.need("request_id"))));
        // POST requests: a request made for a patient (medcor inquiries).
        on("POST", "requests", false, c -> {
            JsonObject r = c.body.deepCopy();
            if (str(r, "type") == null) throw new BackendServer.Fail(400, "Missing field: type");
            if (str(r, "status") == null) r.addProperty("status", "NEW");
            // this endpoint's message ends in a full stop
            return new BackendServer.Reply("Success.", str(db().insert("requests", r), "id"));
        });
        on("PATCH", "requests-v2", false, c -> patchRequest(c.body, str(c.claims, "custom:mp_id")));
        on("POST", "request-offers", false, c -> {
            need("requests", c.need("request_id"));
            need("mps", c.need("mp_id"));
            JsonObject o = c.body.deepCopy();
            if (str(o, "status") == null) o.addProperty("status", "SENT");
            return str(db().insert("offers", o), "id");
        });
        on("PATCH", "request-offers", false, c -> {
            JsonObject o = need("offers", c.need("id"));
            JsonObject changes = c.body.deepCopy();
            changes.remove("id");
            Store.merge(o, changes);
            o.addProperty("updated_at", Store.now());
            return str(o, "id");
        });
        on("POST", "appointments/get", false, c -> Views.offer(need("offers", c.need("offer_id"))));
        on("POST", "appointments/daily/*", false, c -> appointments(c, c.page(0), true));
        on("POST", "appointments/*", false, c -> appointments(c, c.page(0), false));
        on("POST", "appointments-count", false, c -> {
            List<JsonObject> held = db().where("offers", o -> c.need("mp_id").equals(str(o, "mp_id"))
                    && !DROPPED_OFFERS.contains(str(o, "status")));
            return countByDay(held, c.str("date"));
        });
        on("POST", "cancellation-fee", false, c -> cancellationFee(c.need("mp_id"), c.need("request_id")));
        on("POST", "cancellation-fee/get", false, c -> {
            List<JsonObject> fees = db().where("cancellation_fees", f -> c.need("user_id").equals(str(f, "user_id")));
            JsonObject out = new JsonObject();
            out.addProperty("total", fees.size());
            out.add("data", Store.array(fees));
            return out;
        });
        on("POST", "history/mp/*", false, c -> history(c, c.page(0), false));
        on("POST", "history-consult/*", false, c -> history(c, c.page(0), true));
        on("POST", "chat/requests/*", false, c -> ofType(c.need("mp_id"), CHAT, c.page(0)));
        on("POST", "video/requests/*", false, c -> ofType(c.need("mp_id"), VIDEO, c.page(0)));
    }

    /**
     * Requests a professional of the profession may offer on: of a type in the profession's scope,
     * NEW or OPEN, not yet given to a professional, without a standing offer of this one; a
     * nursing request for a tier only reaches that tier.
     */
    static List<JsonObject> open(String professionId, String mpId, String tierId) {
        List<String> scope = Store.strings(need("professions", professionId), "scope");
        List<JsonObject> list = db().where("requests", r -> scope.contains(str(r, "type"))
                && ("NEW".equals(str(r, "status")) || "OPEN".equals(str(r, "status")))
                && (str(r, "mp_id") == null || str(r, "mp_id").isEmpty())
                && !hasOffer(r, mpId)
                && tierFits(r, tierId));
        list.sort(Views.by("schedule_from"));
        return list;
    }

    private static boolean hasOffer(JsonObject r, String mpId) {
        for (JsonObject o : db().where("offers", o -> str(r, "id").equals(str(o, "request_id")))) {
            if (mpId.equals(str(o, "mp_id")) && !DROPPED_OFFERS.contains(str(o, "status"))) return true;
        }
        return false;
    }

    private static boolean tierFits(JsonObject r, String tierId) {
        JsonElement care = r.get("nursing_care");
        String wanted = care != null && care.isJsonObject() ? str(care.getAsJsonObject(), "tier_id") : null;
        return tierId == null || tierId.isEmpty() || wanted == null || wanted.isEmpty() || wanted.equals(tierId);
    }

    private static List<JsonObject> followUps(List<JsonObject> list) {
        list.removeIf(r -> !"1".equals(str(r, "follow_up")));
        return list;
    }

    private static JsonObject openPage(BackendServer.Call c, String professionId, int page, boolean daily) {
        List<JsonObject> all = open(professionId, c.need("mp_id"), c.str("tier_id"));
        int followUps = followUps(open(professionId, c.need("mp_id"), c.str("tier_id"))).size();
        all.removeIf(r -> !Views.inPeriod(str(r, "schedule_from"), c.str("date"), daily));
        return requestsPage(all, page, followUps);
    }

    /** RequestsPayload: a page of joined requests, with the count of follow-ups. */
    static JsonObject requestsPage(List<JsonObject> requests, int page, int followUps) {
        JsonObject out = Views.page(Views.requests(requests), page);
        out.addProperty("total_follow_up", followUps);
        return out;
    }

    /** [{date: "yyyy-MM-dd 00:00:00", count}] of the records scheduled in the month filter. */
    private static JsonArray countByDay(List<JsonObject> records, String month) {
        Map<String, Integer> counts = new TreeMap<>();
        for (JsonObject r : records) {
            String when = Views.scheduleOf(r);
            if (when == null || !Views.inPeriod(when, month, false)) continue;
            counts.merge(Views.norm(when).substring(0, 10), 1, Integer::sum);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject day = new JsonObject();
            day.addProperty("date", e.getKey() + " 00:00:00");
            day.addProperty("count", e.getValue());
            out.add(day);
        }
        return out;
    }

    /** AppointmentsPayload: the professional's offers (with their requests) in the date filter. */
    private static JsonObject appointments(BackendServer.Call c, int page, boolean daily) {
        List<JsonObject> offers = db().where("offers", o -> c.need("mp_id").equals(str(o, "mp_id"))
                && Views.inPeriod(Views.scheduleOf(o), c.str("date"), daily));
        offers.sort((a, b) -> Views.norm(Views.scheduleOf(a)).compareTo(Views.norm(Views.scheduleOf(b))));
        for (int i = 0; i < offers.size(); i++) offers.set(i, Views.offer(offers.get(i)));
        JsonObject out = Views.page(offers, page);
        JsonObject policy = db().byId("settings", "cancellation_policy");
        out.addProperty("cancellation_policy", str(policy, "text"));
        return out;
    }

    /**
     * PATCH requests-v2: sets the fields sent for request "id" (status, schedule, reschedule,
     * mp_id, conversation_id, ...). A new schedule keeps the one it replaces as old_schedule_*.
     */
    private static String patchRequest(JsonObject body, String callerMpId) {
        JsonObject r = need("requests", str(body, "id"));
        // A medical coordinator who opens an inquiry of the shared queue takes it on.
        if ("OPEN".equals(str(body, "status")) && MEDCOR_QUEUE.equals(str(r, "mp_id"))) r.addProperty("mp_id", callerMpId);
        JsonObject changes = body.deepCopy();
        changes.remove("id");
        rename(changes, "new_start_date", "schedule_from");
        rename(changes, "new_end_date", "schedule_to");
        if (changes.has("schedule_from") && str(r, "schedule_from") != null) {
            r.addProperty("old_schedule_from", str(r, "schedule_from"));
            r.addProperty("old_schedule_to", str(r, "schedule_to"));
        }
        Store.merge(r, changes);
        r.addProperty("updated_at", Store.now());
        return str(r, "id");
    }

    private static void rename(JsonObject o, String from, String to) {
        if (o.has(from)) o.add(to, o.remove(from));
    }

    /** The professional cancels: the patient is credited the booking fee of the professional's offer. */
    private static String cancellationFee(String mpId, String requestId) {
        JsonObject r = need("requests", requestId);
        double credit = 0;
        for (JsonObject o : db().where("offers", o -> requestId.equals(str(o, "request_id")) && mpId.equals(str(o, "mp_id")))) {
            if (o.has("booking_fee") && !o.get("booking_fee").isJsonNull()) credit = o.get("booking_fee").getAsDouble();
        }
        JsonObject fee = new JsonObject();
        fee.addProperty("credit", credit);
        fee.addProperty("status", "ACTIVE");
        fee.addProperty("request_id", requestId);
        fee.addProperty("user_id", str(r, "user_id"));
        fee.addProperty("mp_id", mpId);
        return str(db().insert("cancellation_fees", fee), "id");
    }

    /** Finished requests of the professional, newest first; the body may filter by type and date. */
    private static JsonObject history(BackendServer.Call c, int page, boolean consults) {
        String type = c.str("type");
        List<JsonObject> list = db().where("requests", r -> c.need("mp_id").equals(str(r, "mp_id"))
                && FINISHED.contains(String.valueOf(str(r, "status")).toUpperCase())
                && (!consults || CHAT.equals(str(r, "type")) || VIDEO.equals(str(r, "type")))
                && (type == null || type.isEmpty() || type.equalsIgnoreCase("ALL") || type.equals(str(r, "type")))
                && Views.inPeriod(str(r, "schedule_from") != null ? str(r, "schedule_from") : str(r, "created_at"),
                        c.str("date"), true));
        Views.newestFirst(list, "schedule_from");
        return requestsPage(list, page, 0);
    }

    /** Chat or video requests given to the professional, last changed first. */
    private static JsonObject ofType(String mpId, String type, int page) {
        List<JsonObject> list = db().where("requests", r -> type.equals(str(r, "type")) && mpId.equals(str(r, "mp_id")));
        Views.newestFirst(list, "updated_at");
        return requestsPage(list, page, 0);
    }
}
