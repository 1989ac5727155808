// Stand-in for the app's backend data (the REST server's database and the Cognito user pool):
// the records of every collection, held in memory as JSON objects and loaded from seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One in-memory data set shared by the HTTP server and the sign-in stand-in. Callers lock on the
 * store (synchronized (Store.get())) around anything that reads and then changes records.
 */
public final class Store {
    private static Store instance;

    /**
     * Seed dates are relative to today so the data never ages: "@D+1 09:00:00" is tomorrow at nine
     * ("yyyy-MM-dd"), "@L+1" tomorrow as "MMM dd, yyyy". "@BASE" is the server's own address.
     */
    private static final Pattern RELATIVE_DAY = Pattern.compile("@([DL])([+-]\\d+)?");

    final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Username of the signed-in account, and the id token it was last given. */
    private String sessionUser;
    private String sessionToken;

    public static synchronized Store get() {
        if (instance == null) {
            instance = new Store();
            instance.load();
        }
        return instance;
    }

    /** Drops everything, the session included, and reads the seed file again. */
    public synchronized void load() {
        String path = System.getProperty("aide.backend.seed", "stubs/backend/seed.json");
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("backend seed not readable: " + path, e);
        }
        collections.clear();
        files.clear();
        sessionUser = null;
        sessionToken = null;
        JsonObject seed = JsonParser.parseString(resolve(text)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            if (e.getValue().isJsonArray()) {
                for (JsonElement item : e.getValue().getAsJsonArray()) list.add(item.getAsJsonObject());
            }
            collections.put(e.getKey(), list);
        }
    }

    private static String resolve(String text) {
        String base = "http://127.0.0.1:" + BackendServer.port();
        Matcher m = RELATIVE_DAY.matcher(text.replace("@BASE", base));
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            Calendar c = Calendar.getInstance();
            if (m.group(2) != null) c.add(Calendar.DATE, Integer.parseInt(m.group(2)));
            String format = m.group(1).equals("D") ? "yyyy-MM-dd" : "MMM dd, yyyy";
            m.appendReplacement(out, new SimpleDateFormat(format, Locale.US).format(c.getTime()));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** The sign-in session on this device (kept here so a reset signs out). */
    public synchronized String sessionUser() {
        return sessionUser;
    }

    public synchronized String sessionToken() {
        return sessionToken;
    }

    public synchronized void setSession(String user, String token) {
        sessionUser = user;
        sessionToken = token;
    }

    /** The live list of a collection (created empty when the seed has none). */
    public synchronized List<JsonObject> list(String collection) {
        return collections.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    public synchronized List<JsonObject> where(String collection, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(collection)) if (test.test(o)) out.add(o);
        return out;
    }

    /** The live record whose field equals value, or null. */
    public synchronized JsonObject find(String collection, String field, String value) {
        if (value == null) return null;
        for (JsonObject o : list(collection)) if (value.equals(str(o, field))) return o;
        return null;
    }

    public JsonObject byId(String collection, String id) {
        return find(collection, "id", id);
    }

    /** Adds a record, giving it an id and created_at/updated_at when it has none. */
    public synchronized JsonObject insert(String collection, JsonObject record) {
        if (str(record, "id") == null) record.addProperty("id", UUID.randomUUID().toString());
        if (str(record, "created_at") == null) record.addProperty("created_at", now());
        if (str(record, "updated_at") == null) record.addProperty("updated_at", now());
        list(collection).add(record);
        return record;
    }

    /**
     * Copies the fields of changes into target, objects field by field; nulls and empty strings
     * are not written (a PATCH sends only what it changes).
     */
    public static void merge(JsonObject target, JsonObject changes) {
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            JsonElement v = e.getValue();
            if (v == null || v.isJsonNull()) continue;
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().isEmpty()) continue;
            JsonElement old = target.get(e.getKey());
            if (v.isJsonObject() && old != null && old.isJsonObject()) {
                merge(old.getAsJsonObject(), v.getAsJsonObject());
            } else {
                target.add(e.getKey(), v.deepCopy());
            }
        }
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A string field, or null when absent, null or not a primitive. */
    public static String str(JsonObject o, String field) {
        if (o == null) return null;
        JsonElement e = o.get(field);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    public static List<String> strings(JsonObject o, String field) {
        List<String> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(field);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) if (item.isJsonPrimitive()) out.add(item.getAsString());
        }
        return out;
    }

    public static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }
}
