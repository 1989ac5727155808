// Stand-in for AWS Mobile Client's com.amazonaws.mobile.client.results.UserCodeDeliveryDetails.
package com.amazonaws.mobile.client.results;

/** Where a verification code went: masked destination, medium ("SMS") and attribute name. */
public class UserCodeDeliveryDetails {
    /**
     * No getters, unlike the real class, so these values can't be read.
     */
    private final String destination;
    private final String deliveryMedium;
    private final String attributeName;

    public UserCodeDeliveryDetails(String destination, String deliveryMedium, String attributeName) {
        this.destination = destination;
        this.deliveryMedium = deliveryMedium;
        this.attributeName = attributeName;
    }
}
