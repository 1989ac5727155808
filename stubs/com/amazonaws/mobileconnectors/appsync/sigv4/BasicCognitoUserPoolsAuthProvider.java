// Stand-in for the AppSync SDK's com.amazonaws.mobileconnectors.appsync.sigv4.BasicCognitoUserPoolsAuthProvider:
// the id token of the user signed in to the user pool. The pool's sign-in is the AWSMobileClient
// stand-in, which renews a stale token on request.
package com.amazonaws.mobileconnectors.appsync.sigv4;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.results.Tokens;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;

public class BasicCognitoUserPoolsAuthProvider implements CognitoUserPoolsAuthProvider {
    private final CognitoUserPool userPool;

    public BasicCognitoUserPoolsAuthProvider(CognitoUserPool userPool) {
        this.userPool = userPool;
    }

    @Override
    public String getLatestAuthToken() {
        final String[] token = new String[1];
        // The sign-in stand-in answers on the calling thread before getTokens returns.
        AWSMobileClient.getInstance().getTokens(new Callback<Tokens>() {
            @Override
            public void onResult(Tokens result) {
                token[0] = result.getIdToken().getTokenString();
            }

            @Override
            public void onError(Exception e) {
                token[0] = null;
            }
        });
        return token[0];
    }
}
