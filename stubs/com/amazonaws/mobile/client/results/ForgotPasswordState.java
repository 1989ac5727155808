// Stand-in for AWS Mobile Client's com.amazonaws.mobile.client.results.ForgotPasswordState.
package com.amazonaws.mobile.client.results;

/** CONFIRMATION_CODE: a code was sent and is awaited; DONE: the new password is set. */
public enum ForgotPasswordState {
    CONFIRMATION_CODE,
    DONE
}
