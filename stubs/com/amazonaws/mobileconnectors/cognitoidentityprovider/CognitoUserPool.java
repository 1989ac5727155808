// Stand-in for AWS Cognito's com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool:
// the user pool the AppSync client signs its calls with. Its users are those of the sign-in
// stand-in (AWSMobileClient over the backend stand-in's accounts).
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;

public class CognitoUserPool {
    private final Context context;
    private final AWSConfiguration configuration;

    /**
     * Reads no pool or client id from the configuration, unlike the real class.
     */
    public CognitoUserPool(Context context, AWSConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
    }
}
