// Stand-in for the AppSync SDK's com.amazonaws.mobileconnectors.appsync.AppSyncSubscriptionCall: a
// subscription, made by AWSAppSyncClient.subscribe. Once executed, its callback gets one response
// for each result of a mutation the subscription listens to, until it is cancelled.
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

public interface AppSyncSubscriptionCall<T> {
    void execute(Callback<T> callback);

    /** Stops the subscription: no callback is called after this. */
    void cancel();

    interface Callback<T> {
        void onResponse(Response<T> response);

        void onFailure(ApolloException e);

        void onCompleted();
    }
}
