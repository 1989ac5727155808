// Stand-in for AWS core's com.amazonaws.auth.CognitoCachingCredentialsProvider: credentials of a
// Cognito identity pool. Nothing here talks to AWS; it keeps the pool id and region it is for.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {
    private final String identityPoolId;
    private final Regions region;

    /**
     * The context is ignored here; the SDK keeps its credential cache through it.
     */
    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}
