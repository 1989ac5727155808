// Stand-in for the AppSync SDK's com.apollographql.apollo.GraphQLCall: a query or mutation call
// that can be sent once; its Callback gets the outcome on a background thread.
package com.apollographql.apollo;

public interface GraphQLCall<T> {
    /** Sends the operation; the callback is called later on the client's dispatcher thread. */
    void enqueue(Callback<T> callback);

    abstract class Callback<T> extends ApolloCall.Callback<T> {
    }
}
