// Stand-in for AWS Mobile Client's com.amazonaws.mobile.client.results.SignInState.
package com.amazonaws.mobile.client.results;

/** How far a sign-in got; the stand-in's sign-ins either finish (DONE) or fail. */
public enum SignInState {
    DONE
}
