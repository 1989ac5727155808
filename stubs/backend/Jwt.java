// Stand-in for the Cognito user pool's id tokens: HS256 JSON web tokens signed with a key kept
// here, issued by the AWSMobileClient stand-in and checked by the backend stand-in.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Issues and checks id tokens. Each token carries a serial number in "jti". */
public final class Jwt {
    private static final byte[] KEY = "aide-stand-in-user-pool-signing-key".getBytes(StandardCharsets.UTF_8);
    private static final long LIFETIME_SECONDS = 3600;

    private static long serial;
    /** Tokens with a serial up to this one count as expired (see BackendServer.expireTokens). */
    private static long staleUpTo;

    private Jwt() {}

    /** A fresh id token for the account, carrying every attribute of the account as a claim. */
    public static synchronized String issue(JsonObject account) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", Store.str(account, "sub"));
        claims.addProperty("cognito:username", Store.str(account, "id"));
        claims.addProperty("token_use", "id");
        // A Cognito id token's issuer is instead the cognito-idp URL made of the region and the
        // user pool id.
        claims.addProperty("iss", "http://127.0.0.1/aide-user-pool");
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + LIFETIME_SECONDS);
        claims.addProperty("jti", String.valueOf(++serial));
        JsonObject attributes = account.getAsJsonObject("attributes");
        if (attributes != null) {
            for (Map.Entry<String, JsonElement> e : attributes.entrySet()) claims.add(e.getKey(), e.getValue());
        }
        // The token is signed with HMAC-SHA256 under the fixed key above, unlike a Cognito user
        // pool, whose id tokens are RS256-signed with the pool's private key and checked against
        // its published public keys.
        String head = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = encode(claims.toString().getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + encode(sign(head + "." + body));
    }

    /** The token's claims when it is well formed, signed with our key and not expired; else null. */
    public static synchronized JsonObject verify(String token) {
        if (token == null) return null;
        String[] parts = token.trim().split("\\.");
        if (parts.length != 3) return null;
        try {
            byte[] expected = sign(parts[0] + "." + parts[1]);
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) return null;
            String json = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            JsonObject claims = JsonParser.parseString(json).getAsJsonObject();
            if (claims.get("exp").getAsLong() <= System.currentTimeMillis() / 1000) return null;
            if (Long.parseLong(claims.get("jti").getAsString()) <= staleUpTo) return null;
            return claims;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Makes every token issued so far count as expired. */
    static synchronized void expireAll() {
        staleUpTo = serial;
    }

    private static byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
