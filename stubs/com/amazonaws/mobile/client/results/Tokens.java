// Stand-in for AWS Mobile Client's com.amazonaws.mobile.client.results.Tokens.
package com.amazonaws.mobile.client.results;

/** The tokens of the signed-in user; the app reads the id token. */
public class Tokens {
    /**
     * No access or refresh token here.
     */
    private final Token idToken;

    public Tokens(Token idToken) {
        this.idToken = idToken;
    }

    public Token getIdToken() {
        return idToken;
    }
}
