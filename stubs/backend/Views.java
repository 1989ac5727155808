// Part of the backend stand-in: builds the answer shapes (records joined with the records they
// point at, pages of lists) and the date filters the list endpoints share.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class Views {
    static final int PAGE_SIZE = 10;

    private Views() {}

    private static Store db() {
        return Store.get();
    }

    /** A copy of the request with its patient profile, professional and latest SOAP filled in. */
    static JsonObject request(JsonObject r) {
        JsonObject out = r.deepCopy();
        if (!out.has("profile") || out.get("profile").isJsonNull()) {
            JsonObject profile = profile(Store.str(r, "profile_id"));
            if (profile != null) out.add("profile", profile);
        }
        JsonObject mp = db().byId("mps", Store.str(r, "mp_id"));
        if (mp != null) out.add("mp", mp.deepCopy());
        JsonObject soap = soapOf(Store.str(r, "id"));
        if (soap != null) out.add("soap", soap.deepCopy());
        return out;
    }

    static List<JsonObject> requests(List<JsonObject> rs) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rs) out.add(request(r));
        return out;
    }

    /** A copy of the offer with its request (joined as above). */
    static JsonObject offer(JsonObject o) {
        JsonObject out = o.deepCopy();
        JsonObject r = db().byId("requests", Store.str(o, "request_id"));
        if (r != null) out.add("request", request(r));
        return out;
    }

    /** A copy of a patient profile with its avatar URL, or null. */
    static JsonObject profile(String id) {
        JsonObject p = db().byId("profiles", id);
        if (p == null) return null;
        JsonObject out = p.deepCopy();
        JsonObject avatar = db().byId("avatars", Store.str(p, "avatar_id"));
        if (avatar != null) out.addProperty("avatar_url", Store.str(avatar, "url"));
        return out;
    }

    /** The primary profile of a patient user (else the first one), or null. */
    static JsonObject userProfile(String userId) {
        JsonObject first = null;
        for (JsonObject p : db().where("profiles", p -> userId != null && userId.equals(Store.str(p, "user_id")))) {
            if ("1".equals(Store.str(p, "is_primary"))) return profile(Store.str(p, "id"));
            if (first == null) first = p;
        }
        return first == null ? null : profile(Store.str(first, "id"));
    }

    static JsonObject soapOf(String requestId) {
        List<JsonObject> soaps = db().where("soaps", s -> requestId != null && requestId.equals(Store.str(s, "request_id")));
        return soaps.isEmpty() ? null : soaps.get(soaps.size() - 1);
    }

    /** {total, data, pageField: page}: the page-th slice of size items (pages count from 1). */
    static JsonObject page(List<JsonObject> items, int page, int size, String pageField) {
        JsonObject out = new JsonObject();
        out.addProperty("total", items.size());
        int from = Math.min(items.size(), (page - 1) * size);
        out.add("data", Store.array(items.subList(from, Math.min(items.size(), from + size))));
        out.addProperty(pageField, page);
        return out;
    }

    static JsonObject page(List<JsonObject> items, int page) {
        return page(items, page, PAGE_SIZE, "page");
    }

    static Comparator<JsonObject> by(String field) {
        return Comparator.comparing(o -> norm(Store.str(o, field)));
    }

    /** Sorts by a date field, latest first; of equal dates the one stored last comes first. */
    static void newestFirst(List<JsonObject> list, String field) {
        list.sort(by(field));
        Collections.reverse(list);
    }

    /** Schedule start of a request, or of an offer (its own schedule, else its request's). */
    static String scheduleOf(JsonObject requestOrOffer) {
        String s = Store.str(requestOrOffer, "request_schedule_from");
        if (s != null) return s;
        s = Store.str(requestOrOffer, "schedule_from");
        if (s != null) return s;
        return Store.str(db().byId("requests", Store.str(requestOrOffer, "request_id")), "schedule_from");
    }

    /**
     * Whether a date-time falls in the filter: "" matches all, "yyyy" a year, "yyyy-MM" a month,
     * "yyyy-MM-dd" that day when daily, else that day and the rest of its month.
     */
    static boolean inPeriod(String dateTime, String filter, boolean daily) {
        if (filter == null || filter.trim().isEmpty()) return true;
        String f = norm(filter);
        String d = norm(dateTime);
        if (f.length() < 10) return d.startsWith(f);
        if (daily) return d.startsWith(f);
        return d.startsWith(f.substring(0, 7)) && d.compareTo(f) >= 0;
    }

    /** "2024-3-5 9:00:00" gives "2024-03-05 09:00:00"; fields are zero-padded to two digits. */
    static String norm(String dateTime) {
        if (dateTime == null) return "";
        String[] halves = dateTime.trim().split(" ", 2);
        String out = pad(halves[0].split("-"), "-");
        return halves.length > 1 ? out + " " + pad(halves[1].split(":"), ":") : out;
    }

    private static String pad(String[] parts, String separator) {
        StringBuilder out = new StringBuilder();
        for (String p : parts) {
            if (out.length() > 0) out.append(separator);
            out.append(p.length() == 1 ? "0" + p : p);
        }
        return out.toString();
    }
}
