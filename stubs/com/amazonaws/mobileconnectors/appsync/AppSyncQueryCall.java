// Stand-in for the AppSync SDK's com.amazonaws.mobileconnectors.appsync.AppSyncQueryCall: a query
// call, made by AWSAppSyncClient.query.
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.fetcher.ResponseFetcher;

public interface AppSyncQueryCall<T> extends GraphQLCall<T> {
    /** Chooses where the answer may come from; returns this call. */
    AppSyncQueryCall<T> responseFetcher(ResponseFetcher fetcher);
}
