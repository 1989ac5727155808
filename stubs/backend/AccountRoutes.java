// Part of the backend stand-in: professionals (sign-up, details, tokens, online time), professions,
// tiers, ratings, availability, notifications, pushes, avatars, signed file URLs, app version.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

import static backend.BackendServer.on;
import static backend.Store.str;

/**
 * Registers account-side handlers into BackendServer's route table. Each handler reads body fields
 * through Call.need, which answers 400 when a field is absent, reads or changes records in the
 * in-memory Store, and returns a payload that BackendServer wraps as {code, message, payload}. The
 * static need helper turns a missing record into a 404 Fail, so the rating and availability
 * handlers check the ids they reference before writing. Handlers run inside serve's lock on the
 * Store, so their read-then-write steps do not interleave. POST mp serves two calls, chosen by
 * whether the body has first_name. With first_name it signs up: the number is normalised with
 * Accounts.mobile, and an inactive professional is stored together with a RESET_REQUIRED account.
 * Without it, the handler looks up a professional's id by mobile number. Patient notifications are
 * worded from the request's status, naming the assigned professional or, failing that, the one
 * with the newest offer.
 */
final class AccountRoutes {
    private AccountRoutes() {}

    private static Store db() {
        return Store.get();
    }

    static JsonObject need(String collection, String id) {
        JsonObject o = db().byId(collection, id);
        if (o == null) throw new BackendServer.Fail(404, "No " + collection + " record " + id);
        return o;
    }

    static void register() {
        // POST mp: sign-up (SignUpRequestBody) or the id of the professional with a mobile number.
        on("POST", "mp", true, c -> c.body.has("first_name") ? signUp(c.body) : mpIdOf(c.need("mobile_number")));
        // PATCH mp: firebase_token or online_time of professional "id".
        on("PATCH", "mp", false, c -> {
            JsonObject mp = need("mps", c.need("id"));
            JsonObject changes = c.body.deepCopy();
            changes.remove("id");
            Store.merge(mp, changes);
            mp.addProperty("updated_at", Store.now());
            return str(mp, "id");
        });
        on("POST", "mp/details", false, c -> need("mps", c.need("id")).deepCopy());
        on("POST", "mp/mobile", false, c -> {
            String number = str(need("users", c.need("user_id")), "mobile_number");
            JsonObject out = new JsonObject();
            out.addProperty("mobile_number", number);
            // the app reads the number from the answer's message
            return new BackendServer.Reply(number, out);
        });
        on("GET", "professions", true, c -> Store.array(db().where("professions", p -> !"0".equals(str(p, "active")))));
        on("GET", "professions/*", false, c -> need("professions", c.param(0)).deepCopy());
        on("POST", "tier-get", false, c -> need("tiers", c.need("tier_id")).deepCopy());
        on("POST", "ratings/mp/total", false, c -> averageRating(c.need("mp_id")));
        on("POST", "ratings/mp", false, c -> {
            need("requests", c.need("request_id"));
            return str(db().insert("ratings", c.body.deepCopy()), "id");
        });
        on("GET", "version/android", false, c -> {
            List<JsonObject> versions = db().where("versions", v -> "android".equalsIgnoreCase(str(v, "platform")));
            if (versions.isEmpty()) throw new BackendServer.Fail(404, "No android version record");
            versions.sort(Views.by("created_at"));
            return versions.get(versions.size() - 1).deepCopy();
        });
        on("POST", "availability", false, c -> {
            need("mps", c.need("mp_id"));
            for (String f : new String[] {"date", "time_from", "time_to"}) c.need(f);
            db().insert("availabilities", c.body.deepCopy());
            // The app checks for this answer, not an id.
            return "Success";
        });
        on("POST", "availability/get", false, c -> {
            List<JsonObject> list = db().where("availabilities", a -> c.need("mp_id").equals(str(a, "mp_id")));
            list.sort(Views.by("date").thenComparing(Views.by("time_from")));
            return Store.array(list);
        });
        // POST mp-availability: the video-call slots of mp_id, or (body "data") marks slots taken.
        on("POST", "mp-availability", false, c -> c.body.has("data") ? updateSlots(c) : slotsOf(c.need("mp_id")));
        on("POST", "notifications/mp/*", false, c -> {
            List<JsonObject> list = db().where("notifications", n -> c.need("mp_id").equals(str(n, "mp_id")));
            Views.newestFirst(list, "created_at");
            return Views.page(list, c.page(0), Views.PAGE_SIZE, "current_page");
        });
        on("POST", "notifications/patient", false, c -> notifyPatient(c.need("request_id"), c.need("user_id")));
        on("POST", "push-notification", false, c -> push(c.body));
        on("POST", "notification", false, c -> push(c.body));
        on("POST", "mp/notification", false, c -> push(c.body));
        on("GET", "patient-profile-avatars/*", false, c -> need("avatars", c.param(0)).deepCopy());
        // POST img: URLs the stored files of a bucket are handed back at.
        on("POST", "img", false, c -> {
            JsonArray urls = new JsonArray();
            JsonElement keys = c.body.get("keys");
            if (keys == null || !keys.isJsonArray()) throw new BackendServer.Fail(400, "Missing field: keys");
            for (JsonElement k : keys.getAsJsonArray()) urls.add(BackendServer.fileUrl(c.need("bucket"), k.getAsString()));
            return urls;
        });
    }

    private static String mpIdOf(String mobileNumber) {
        JsonObject mp = db().find("mps", "mobile_number", Accounts.mobile(mobileNumber));
        if (mp == null) throw new BackendServer.Fail(404, "No professional with mobile number " + mobileNumber);
        return str(mp, "id");
    }

    /** Creates the professional and a sign-in account whose password is set via forgot-password. */
    private static String signUp(JsonObject body) {
        String mobile = Accounts.mobile(str(body, "mobile_number"));
        if (mobile == null || mobile.length() < 6) throw new BackendServer.Fail(400, "Missing field: mobile_number");
        if (db().find("mps", "mobile_number", mobile) != null || Accounts.find(mobile) != null) {
            throw new BackendServer.Fail(409, "Mobile number already registered");
        }
        JsonObject profession = need("professions", str(body, "profession_id"));
        JsonObject mp = body.deepCopy();
        mp.addProperty("id", "mp-" + UUID.randomUUID().toString().substring(0, 8));
        mp.addProperty("mobile_number", mobile);
        mp.addProperty("profession", str(profession, "profession"));
        mp.addProperty("active", 0);
        mp.addProperty("certified", 0);
        mp.addProperty("is_chat_enabled", false);
        mp.addProperty("is_video_enabled", false);
        mp.addProperty("is_medcor", false);
        db().insert("mps", mp);
        Accounts.create(mobile, str(profession, "id"));
        return str(mp, "id");
    }

    private static Object averageRating(String mpId) {
        List<JsonObject> ratings = db().where("ratings", r -> mpId.equals(str(r, "user_id")) && str(r, "rating") != null);
        if (ratings.isEmpty()) return null;
        double sum = 0;
        for (JsonObject r : ratings) sum += r.get("rating").getAsDouble();
        return (float) (sum / ratings.size());
    }

    private static JsonObject slotsOf(String mpId) {
        JsonObject record = db().find("mp_availability", "mp_id", mpId);
        if (record == null) throw new BackendServer.Fail(404, "No availability of " + mpId);
        JsonObject out = record.deepCopy();
        JsonObject mp = db().byId("mps", mpId);
        if (mp != null) {
            out.addProperty("mp_name", str(mp, "first_name") + " " + str(mp, "last_name"));
            out.addProperty("reg_no", str(mp, "reg_no"));
        }
        return out;
    }

    private static String updateSlots(BackendServer.Call c) {
        JsonObject record = db().find("mp_availability", "mp_id", c.need("mp_id"));
        if (record == null) throw new BackendServer.Fail(404, "No availability of " + c.need("mp_id"));
        for (JsonElement e : c.body.getAsJsonArray("data")) {
            JsonObject change = e.getAsJsonObject();
            JsonObject slot = null;
            for (JsonElement s : record.getAsJsonArray("mp_availability")) {
                if (str(s.getAsJsonObject(), "id").equals(str(change, "id"))) slot = s.getAsJsonObject();
            }
            if (slot == null) throw new BackendServer.Fail(404, "No time slot " + str(change, "id"));
            if (change.has("is_taken")) slot.add("is_taken", change.get("is_taken"));
        }
        record.addProperty("updated_at", Store.now());
        return str(record, "id");
    }

    /** Writes the patient's notification for the request's current state; answers {message}. */
    private static JsonObject notifyPatient(String requestId, String userId) {
        JsonObject r = need("requests", requestId);
        JsonObject mp = db().byId("mps", str(r, "mp_id"));
        if (mp == null) {
            List<JsonObject> offers = db().where("offers", o -> requestId.equals(str(o, "request_id")));
            Views.newestFirst(offers, "created_at");
            if (!offers.isEmpty()) mp = db().byId("mps", str(offers.get(0), "mp_id"));
        }
        String who = mp == null ? "Your Aide" : str(mp, "first_name") + " " + str(mp, "last_name");
        String what = String.valueOf(str(r, "type")).toLowerCase().replace('_', ' ');
        String message = "<b>" + who + "</b> " + verb(str(r, "status")) + " your " + what + " request.";
        JsonObject n = new JsonObject();
        n.addProperty("user_id", userId);
        n.addProperty("request_id", requestId);
        n.addProperty("message", message);
        db().insert("patient_notifications", n);
        JsonObject out = new JsonObject();
        out.addProperty("message", message);
        return out;
    }

    private static String verb(String status) {
        switch (String.valueOf(status)) {
            case "OPEN": return "sent an offer for";
            case "CONFIRMED": return "confirmed";
            case "ON_THE_WAY": return "is on the way for";
            case "AIDE_ARRIVED": return "has arrived for";
            case "APPOINTMENT_DONE":
            case "COMPLETE": return "completed";
            case "CANCELLED": return "cancelled";
            case "FOR_RESCHEDULING":
            case "FOR_RESCHEDULING_PENDING": return "asked to reschedule";
            default: return "updated";
        }
    }

    /** Keeps a push (to a patient or to the app's topic) as it would be sent. */
    private static String push(JsonObject body) {
        if (str(body, "user_id") == null) throw new BackendServer.Fail(400, "Missing field: user_id");
        return str(db().insert("pushes", body.deepCopy()), "id");
    }
}
