// Stand-in for AWS core's com.amazonaws.regions.Regions: the AWS region the app names.
package com.amazonaws.regions;

public enum Regions {
    AP_SOUTHEAST_1
}
