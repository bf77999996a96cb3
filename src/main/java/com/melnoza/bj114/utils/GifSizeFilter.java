/*
 * The picker applies the filter only to GIFs, as constraintTypes declares. filter decodes just the
 * image header for the size, and the file length comes from the file system, so no pixels are
 * loaded.
 */
package com.melnoza.bj114.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;

import java.io.File;
import java.util.EnumSet;
import java.util.Set;

/**
 * Picker filter for GIFs: drops a GIF narrower than minWidth, lower than minHeight, or larger than
 * maxSize bytes.
 */
public class GifSizeFilter extends Filter {

    private final int mMinWidth;
    private final int mMinHeight;
    private final int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    protected Set<MimeType> constraintTypes() {
        return EnumSet.of(MimeType.GIF);
    }

    @Override
    public boolean filter(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns
        // null, so no bitmap is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded leaves the sizes at -1, which is below any minimum of zero
        // or more, so such a file is filtered out.
        return options.outWidth < mMinWidth || options.outHeight < mMinHeight
                || new File(path).length() > mMaxSize;
    }
}
