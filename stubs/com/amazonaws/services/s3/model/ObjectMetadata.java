// Stand-in for AWS S3's com.amazonaws.services.s3.model.ObjectMetadata: headers stored with an
// uploaded object (the app sets its Content-Type).
package com.amazonaws.services.s3.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class ObjectMetadata {
    private final Map<String, Object> headers = new LinkedHashMap<>();

    public void setHeader(String key, Object value) {
        headers.put(key, value);
    }
}
