// Stand-in for AWS Mobile Client's com.amazonaws.mobile.client.results.Token.
package com.amazonaws.mobile.client.results;

/** One token of a sign-in session, as its encoded JWT string. */
public class Token {
    private final String tokenString;

    public Token(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
