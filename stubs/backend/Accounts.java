// Part of the backend stand-in: the sign-in accounts (the Cognito user pool's users) kept in the
// store's "accounts" collection, shared with the AWSMobileClient stand-in.
package backend;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * An account: {id: username (the +63 mobile number), sub, password, status, attributes{name: value}}.
 * status is CONFIRMED, or RESET_REQUIRED until a new password is set through forgot-password.
 * Every attribute goes into the id token as a claim of the same name.
 */
public final class Accounts {
    /** Attribute (and id-token claim) names; data.Constants PHONE_NUMBER, COGNITO_* must match. */
    public static final String PHONE = "phone_number";
    public static final String MP_ID = "custom:mp_id";
    public static final String PROF_ID = "custom:prof_id";
    public static final String TIER_ID = "custom:tier_id";

    public static final String CONFIRMED = "CONFIRMED";
    public static final String RESET_REQUIRED = "RESET_REQUIRED";

    private Accounts() {}

    /** The live account of a username (any mobile number form), or null. */
    public static JsonObject find(String username) {
        return Store.get().byId("accounts", mobile(username));
    }

    /** A new account with no password, which must be set through forgot-password first. */
    static JsonObject create(String mobile, String professionId) {
        JsonObject account = new JsonObject();
        account.addProperty("id", mobile(mobile));
        account.addProperty("sub", UUID.randomUUID().toString());
        account.addProperty("status", RESET_REQUIRED);
        JsonObject attributes = new JsonObject();
        attributes.addProperty(PHONE, mobile(mobile));
        attributes.addProperty(PROF_ID, professionId);
        account.add("attributes", attributes);
        return Store.get().insert("accounts", account);
    }

    /** A Philippine mobile number in the +63 form: "09171234567", "639171234567" and "9171234567" all give "+639171234567". */
    public static String mobile(String number) {
        if (number == null) return null;
        String n = number.replaceAll("[\\s-]", "");
        if (n.startsWith("+")) return n;
        if (n.startsWith("63")) return "+" + n;
        if (n.startsWith("0")) return "+63" + n.substring(1);
        return "+63" + n;
    }
}
