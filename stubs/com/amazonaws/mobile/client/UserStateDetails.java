// Stand-in for AWS Mobile Client's com.amazonaws.mobile.client.UserStateDetails.
package com.amazonaws.mobile.client;

/** The user state AWSMobileClient.initialize reports. */
public class UserStateDetails {
    private final UserState userState;

    public UserStateDetails(UserState userState) {
        this.userState = userState;
    }

    public UserState getUserState() {
        return userState;
    }
}
