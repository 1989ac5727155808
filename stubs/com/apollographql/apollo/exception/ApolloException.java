// Stand-in for Apollo's com.apollographql.apollo.exception.ApolloException: an operation could not
// be carried out (not signed in, no answer, an answer that does not fit the operation).
package com.apollographql.apollo.exception;

public class ApolloException extends Exception {
    public ApolloException(String message) {
        super(message);
    }

    public ApolloException(String message, Throwable cause) {
        super(message, cause);
    }
}
