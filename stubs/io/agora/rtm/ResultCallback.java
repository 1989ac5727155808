/*
 * Stand-in for the Agora RTM SDK (io.agora.rtm, 1.x API), which is not served and ships native code.
 * It routes login, channels, members and messages between clients in the same JVM.
 */
package io.agora.rtm;

/** Outcome of an RTM call, delivered on the RTM callback thread. */
public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
