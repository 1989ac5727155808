// Stand-in for AWS Mobile Client's com.amazonaws.mobile.client.results.ForgotPasswordResult.
package com.amazonaws.mobile.client.results;

/** The outcome of forgotPassword / confirmForgotPassword, with where a code was sent. */
public class ForgotPasswordResult {
    private final ForgotPasswordState state;
    /**
     * Unlike the real class, no getter exposes these delivery details.
     */
    private final UserCodeDeliveryDetails parameters;

    public ForgotPasswordResult(ForgotPasswordState state, UserCodeDeliveryDetails parameters) {
        this.state = state;
        this.parameters = parameters;
    }

    public ForgotPasswordState getState() {
        return state;
    }
}
