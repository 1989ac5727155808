// Stand-in for AWS Mobile Client's com.amazonaws.mobile.client.results.SignInResult.
package com.amazonaws.mobile.client.results;

/** The outcome of AWSMobileClient.signIn. */
public class SignInResult {
    private final SignInState signInState;

    public SignInResult(SignInState signInState) {
        this.signInState = signInState;
    }

    public SignInState getSignInState() {
        return signInState;
    }
}
