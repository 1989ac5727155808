// Stand-in for AWS Mobile Client's com.amazonaws.mobile.client.UserState.
package com.amazonaws.mobile.client;

/** Whether a user of the sign-in stand-in is signed in on this device. */
public enum UserState {
    SIGNED_IN,
    SIGNED_OUT
}
