// Stand-in for Apollo Android's com.apollographql.apollo.ApolloCall: only its Callback, the
// receiver of one operation's outcome. The AppSync client stand-in (AWSAppSyncClient) calls it.
package com.apollographql.apollo;

import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

public interface ApolloCall<T> {
    /** Gets either the operation's response (data and GraphQL errors) or the failure to get one. */
    abstract class Callback<T> {
        public abstract void onResponse(Response<T> response);

        public abstract void onFailure(ApolloException e);
    }
}
