// Stand-in for Matisse (com.zhihu.matisse): filter.Filter.
//
// Contract for subclasses: Matisse.obtainPathResult calls filter(context, path) for each picked
// file (a local file path) whose type, MimeType.of(path) from the file name's extension, is in
// constraintTypes(). A true result DROPS the file from the result; false keeps it. Files of other
// types are kept without asking.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;

import java.util.Set;

public abstract class Filter {
    public static final int K = 1024;

    /** The types this filter looks at. */
    protected abstract Set<MimeType> constraintTypes();

    /** true to drop the file at path. */
    public abstract boolean filter(Context context, String path);

    /** Applies the contract above. */
    public final boolean drops(Context context, String path) {
        MimeType type = MimeType.of(path);
        return type != null && constraintTypes().contains(type) && filter(context, path);
    }
}
