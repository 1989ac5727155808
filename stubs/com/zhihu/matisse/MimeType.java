/*
 * Stand-in for MimeType of Matisse (com.zhihu.matisse), which is not served.
 */
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/** The image types a selection may offer. */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    /** The set of the given types. */
    public static Set<MimeType> of(MimeType type, MimeType... rest) {
        return EnumSet.of(type, rest);
    }

    @Override
    public String toString() {
        return mimeTypeName;
    }
}
