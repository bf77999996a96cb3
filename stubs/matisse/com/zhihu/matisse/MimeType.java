// Stand-in for Matisse (com.zhihu.matisse): MimeType.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/** Image types the picker can ask for, each with its MIME type and file name extensions. */
public enum MimeType {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/x-ms-bmp", "bmp"),
    WEBP("image/webp", "webp");

    final String mimeType;
    final String[] extensions;

    MimeType(String mimeType, String... extensions) {
        this.mimeType = mimeType;
        this.extensions = extensions;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    /** The type of a file, from its name's extension; null when unknown. */
    public static MimeType of(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        for (MimeType type : values()) {
            for (String ext : type.extensions) {
                if (lower.endsWith("." + ext)) {
                    return type;
                }
            }
        }
        return null;
    }
}
