// Stand-in for AWS Mobile Client's com.amazonaws.mobile.config.AWSConfiguration: the app's AWS
// settings. The stand-ins need no settings file, so it only remembers the context it was made for.
package com.amazonaws.mobile.config;

import android.content.Context;

public class AWSConfiguration {
    private final Context context;

    public AWSConfiguration(Context context) {
        this.context = context;
    }
}
