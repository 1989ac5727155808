// Stand-in for the AppSync SDK's com.amazonaws.mobileconnectors.appsync.sigv4.CognitoUserPoolsAuthProvider:
// gives the AppSync client the user pool id token it sends with each operation.
package com.amazonaws.mobileconnectors.appsync.sigv4;

public interface CognitoUserPoolsAuthProvider {
    /** The signed-in user's current id token, or null when nobody is signed in. */
    String getLatestAuthToken();
}
