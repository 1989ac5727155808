// Stand-in for AWS core's com.amazonaws.auth.AWSCredentialsProvider: what hands AWS clients
// their credentials. The app only passes providers around.
package com.amazonaws.auth;

/**
 * Empty in this stub; the AWS SDK interface declares getCredentials() and refresh().
 */
public interface AWSCredentialsProvider {
}
