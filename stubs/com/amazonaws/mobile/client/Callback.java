// Stand-in for AWS Mobile Client's com.amazonaws.mobile.client.Callback: the result or error of
// an AWSMobileClient call.
package com.amazonaws.mobile.client;

public interface Callback<R> {
    void onResult(R result);

    void onError(Exception e);
}
