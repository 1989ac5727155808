// Stand-in for the AppSync SDK's com.amazonaws.mobileconnectors.appsync.AppSyncMutationCall: a
// mutation call, made by AWSAppSyncClient.mutate.
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.GraphQLCall;

public interface AppSyncMutationCall<T> extends GraphQLCall<T> {
}
