// Part of the backend stand-in: SOAP records and the patient census, and the catalogues (medicines,
// lab packages and tests, imaging, assessments, symptoms, vaccines).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static backend.AccountRoutes.need;
import static backend.BackendServer.on;
import static backend.Store.str;

final class ClinicalRoutes {
    private ClinicalRoutes() {}

    private static Store db() {
        return Store.get();
    }

    static void register() {
        // POST soap: a home-visit Soap or an e-consult ChatSoapBody, kept as the request's SOAP.
        on("POST", "soap", false, c -> {
            JsonObject r = need("requests", c.need("request_id"));
            JsonObject soap = c.body.deepCopy();
            JsonObject profile = Views.profile(str(soap, "profile_id"));
            if (str(soap, "patient_name") == null && profile != null) {
                soap.addProperty("patient_name", str(profile, "first_name") + " " + str(profile, "last_name"));
            }
            db().insert("soaps", soap);
            r.addProperty("updated_at", Store.now());
            return str(soap, "id");
        });
        on("POST", "soap/get", false, c -> {
            JsonObject soap = Views.soapOf(c.need("request_id"));
            return soap == null ? null : soap.deepCopy();
        });
        // POST soap/date: requests of the professional whose SOAP was written in the day, month or
        // year (type "daily", "monthly", "yearly") of date.
        on("POST", "soap/date/*", false, c -> {
            String date = Views.norm(c.need("date"));
            String type = String.valueOf(c.str("type"));
            int length = type.equals("daily") ? 10 : type.equals("yearly") ? 4 : 7;
            String period = date.substring(0, Math.min(length, date.length()));
            return withSoap(r -> c.need("mp_id").equals(str(r, "mp_id"))
                    && Views.inPeriod(str(Views.soapOf(str(r, "id")), "created_at"), period, true), c.page(0));
        });
        on("POST", "soap/by-profile/*", false, c ->
                withSoap(r -> c.need("profile_id").equals(str(r, "profile_id")), c.page(0)));
        on("GET", "medicines", false, c -> all("medicines"));
        on("GET", "assessments", false, c -> names("assessments"));
        on("GET", "imaging", false, c -> names("imaging"));
        on("GET", "symptoms", false, c -> {
            JsonObject out = new JsonObject();
            out.add("symptoms", names("symptoms"));
            return out;
        });
        on("GET", "vaccines/*", false, c -> Store.array(db().where("vaccines", v -> c.param(0).equals(str(v, "type")))));
        on("GET", "test-packages/all", false, c -> all("lab_packages"));
        on("POST", "test-packages/all", false, c -> {
            JsonObject p = db().find("lab_packages", "package_name", c.need("package_name"));
            if (p == null) throw new BackendServer.Fail(404, "No lab package " + c.need("package_name"));
            return p.deepCopy();
        });
        on("POST", "test-packages/get", false, c -> need("lab_packages", c.need("id")).deepCopy());
        on("GET", "test-packages-v2", false, c -> withPartners("lab_packages"));
        on("GET", "individual-tests", false, c -> all("individual_tests"));
        on("GET", "individual-tests-v2", false, c -> withPartners("individual_tests"));
    }

    private static JsonObject withSoap(java.util.function.Predicate<JsonObject> test, int page) {
        List<JsonObject> list = db().where("requests", r -> Views.soapOf(str(r, "id")) != null && test.test(r));
        Views.newestFirst(list, "schedule_from");
        return RequestRoutes.requestsPage(list, page, 0);
    }

    private static JsonArray all(String collection) {
        JsonArray out = new JsonArray();
        for (JsonObject o : db().list(collection)) out.add(o.deepCopy());
        return out;
    }

    private static JsonArray names(String collection) {
        JsonArray out = new JsonArray();
        for (JsonObject o : db().list(collection)) out.add(str(o, "name"));
        return out;
    }

    /** Packages or tests with their lab partners' prices and, as price_range, the lowest of them. */
    private static JsonArray withPartners(String collection) {
        JsonArray out = new JsonArray();
        for (JsonObject o : db().list(collection)) {
            JsonObject item = o.deepCopy();
            int min = Integer.MAX_VALUE;
            int max = 0;
            JsonElement partners = o.get("lab_partners");
            if (partners != null && partners.isJsonArray()) {
                for (JsonElement p : partners.getAsJsonArray()) {
                    int price = p.getAsJsonObject().get("price").getAsInt();
                    min = Math.min(min, price);
                    max = Math.max(max, price);
                }
            }
            // a plain number, which the app adds to the request's fees: the lowest partner price
            if (max > 0) item.addProperty("price_range", String.valueOf(min));
            out.add(item);
        }
        return out;
    }
}
