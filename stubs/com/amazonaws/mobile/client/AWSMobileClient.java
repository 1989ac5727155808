// Stand-in for AWS Mobile Client's com.amazonaws.mobile.client.AWSMobileClient: sign-in to the
// Cognito user pool. The users are the accounts of the backend stand-in (backend.Accounts, in the
// same process); tokens are HS256 id tokens from backend.Jwt, which the backend stand-in accepts.
// Callbacks run on the calling thread before the call returns.
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.mobile.client.results.ForgotPasswordResult;
import com.amazonaws.mobile.client.results.ForgotPasswordState;
import com.amazonaws.mobile.client.results.SignInResult;
import com.amazonaws.mobile.client.results.SignInState;
import com.amazonaws.mobile.client.results.Token;
import com.amazonaws.mobile.client.results.Tokens;
import com.amazonaws.mobile.client.results.UserCodeDeliveryDetails;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Accounts;
import backend.Jwt;
import backend.Store;

public class AWSMobileClient {
    private static final AWSMobileClient INSTANCE = new AWSMobileClient();
    private static final int MIN_PASSWORD_LENGTH = 8;

    private AWSConfiguration configuration;
    /** The username forgotPassword was last asked for; confirmForgotPassword completes it. */
    private String resetUser;

    public static AWSMobileClient getInstance() {
        return INSTANCE;
    }

    /** Reports whether a user is signed in (the session survives until signOut or a backend reset). */
    public void initialize(Context context, Callback<UserStateDetails> callback) {
        configuration = new AWSConfiguration(context);
        boolean signedIn;
        synchronized (Store.get()) {
            signedIn = sessionAccount() != null;
        }
        callback.onResult(new UserStateDetails(signedIn ? UserState.SIGNED_IN : UserState.SIGNED_OUT));
    }

    public AWSConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * validationData is ignored in this stub, unlike the SDK, which sends it with the sign-in
     * request for the user pool's triggers.
     */
    public void signIn(String username, String password, Map<String, String> validationData,
            Callback<SignInResult> callback) {
        try {
            synchronized (Store.get()) {
                JsonObject account = Accounts.find(username);
                if (account == null) throw error("User does not exist.", "UserNotFoundException");
                if (Accounts.RESET_REQUIRED.equals(Store.str(account, "status"))) {
                    throw error("Password reset required for the user", "PasswordResetRequiredException");
                }
                if (password == null || !password.equals(Store.str(account, "password"))) {
                    throw error("Incorrect username or password.", "NotAuthorizedException");
                }
                setSession(Store.str(account, "id"), Jwt.issue(account));
            }
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        // A correct password always gives DONE here; the SDK can also answer with challenge states
        // such as NEW_PASSWORD_REQUIRED or SMS_MFA.
        callback.onResult(new SignInResult(SignInState.DONE));
    }

    /** Ends the session on this device; the account stays as it is. */
    public void signOut() {
        synchronized (Store.get()) {
            setSession(null, null);
        }
    }

    /** The signed-in user's id token: the session's one while valid, else a fresh one. */
    public void getTokens(Callback<Tokens> callback) {
        String token;
        synchronized (Store.get()) {
            JsonObject account = sessionAccount();
            if (account == null) {
                token = null;
            } else {
                token = sessionToken();
                if (Jwt.verify(token) == null) {
                    token = Jwt.issue(account);
                    setSession(Store.str(account, "id"), token);
                }
            }
        }
        if (token == null) {
            callback.onError(new Exception("No cached session."));
        } else {
            callback.onResult(new Tokens(new Token(token)));
        }
    }

    /** Sends (keeps in the account's reset_code) a six-digit code for setting a new password. */
    public void forgotPassword(String username, Callback<ForgotPasswordResult> callback) {
        String destination;
        try {
            synchronized (Store.get()) {
                JsonObject account = Accounts.find(username);
                if (account == null) {
                    throw error("Username/client id combination not found.", "UserNotFoundException");
                }
                account.addProperty("reset_code", String.format("%06d", new SecureRandom().nextInt(1000000)));
                resetUser = Store.str(account, "id");
                destination = "+*******" + resetUser.substring(Math.max(0, resetUser.length() - 4));
            }
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        callback.onResult(new ForgotPasswordResult(ForgotPasswordState.CONFIRMATION_CODE,
                new UserCodeDeliveryDetails(destination, "SMS", Accounts.PHONE)));
    }

    /** Sets the new password of the user of the last forgotPassword when the code matches. */
    public void confirmForgotPassword(String newPassword, String code, Callback<ForgotPasswordResult> callback) {
        try {
            synchronized (Store.get()) {
                JsonObject account = resetUser == null ? null : Accounts.find(resetUser);
                if (account == null || Store.str(account, "reset_code") == null) {
                    throw error("Please request a code first.", "InvalidParameterException");
                }
                if (!Store.str(account, "reset_code").equals(code)) {
                    throw error("Invalid verification code provided, please try again.", "CodeMismatchException");
                }
                checkPolicy(newPassword);
                account.addProperty("password", newPassword);
                account.addProperty("status", Accounts.CONFIRMED);
                account.remove("reset_code");
                resetUser = null;
            }
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        callback.onResult(new ForgotPasswordResult(ForgotPasswordState.DONE, null));
    }

    public void changePassword(String oldPassword, String newPassword, Callback<Void> callback) {
        try {
            synchronized (Store.get()) {
                JsonObject account = signedInAccount();
                if (oldPassword == null || !oldPassword.equals(Store.str(account, "password"))) {
                    throw error("Incorrect username or password.", "NotAuthorizedException");
                }
                checkPolicy(newPassword);
                account.addProperty("password", newPassword);
            }
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        callback.onResult(null);
    }

    /** Sets attributes of the signed-in user; they reach the id tokens issued from then on. */
    public void updateUserAttributes(Map<String, String> attributes, Callback<List<UserCodeDeliveryDetails>> callback) {
        try {
            synchronized (Store.get()) {
                JsonObject stored = signedInAccount().getAsJsonObject("attributes");
                for (Map.Entry<String, String> e : attributes.entrySet()) stored.addProperty(e.getKey(), e.getValue());
            }
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        // Always an empty list in this stub, unlike the SDK, where changing a verified attribute
        // such as email or phone number can list the code deliveries it started.
        callback.onResult(new ArrayList<UserCodeDeliveryDetails>());
    }

    private JsonObject sessionAccount() {
        String user = Store.get().sessionUser();
        return user == null ? null : Accounts.find(user);
    }

    private String sessionToken() {
        return Store.get().sessionToken();
    }

    private void setSession(String user, String token) {
        Store.get().setSession(user, token);
    }

    private JsonObject signedInAccount() throws Exception {
        JsonObject account = sessionAccount();
        if (account == null) throw new Exception("User is not signed in.");
        return account;
    }

    private static void checkPolicy(String password) throws Exception {
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            throw error("Password does not conform to policy: Password not long enough", "InvalidPasswordException");
        }
    }

    /** An error in the form the user pool gives: "Message (Service: ...; Error Code: ...)". */
    private static Exception error(String message, String errorCode) {
        return new Exception(message + " (Service: AmazonCognitoIdentityProvider; Status Code: 400; Error Code: "
                + errorCode + "; Request ID: stand-in)");
    }
}
