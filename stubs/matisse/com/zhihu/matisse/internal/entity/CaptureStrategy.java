// Stand-in for Matisse (com.zhihu.matisse): internal.entity.CaptureStrategy.
package com.zhihu.matisse.internal.entity;

/** Where camera captures would go: a FileProvider authority and a directory. */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
