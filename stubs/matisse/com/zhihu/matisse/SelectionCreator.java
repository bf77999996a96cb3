// Stand-in for Matisse (com.zhihu.matisse): SelectionCreator.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Options of one pick. The picker is the system's document picker, so only the types,
 * maxSelectable and the filters have an effect; the display options are accepted and ignored.
 */
public final class SelectionCreator {
    private final Activity activity;
    final Set<MimeType> types;
    final List<Filter> filters = new ArrayList<>();
    int maxSelectable = 1;

    SelectionCreator(Activity activity, Set<MimeType> types) {
        this.activity = activity;
        this.types = types;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    /**
     * In Matisse, capture(true) adds a camera entry to the picker grid; here it does nothing, and
     * the picker offers no camera.
     */
    public SelectionCreator capture(boolean capture) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy strategy) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        filters.add(filter);
        return this;
    }

    public SelectionCreator gridExpectedSize(int size) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine engine) {
        return this;
    }

    public SelectionCreator showPreview(boolean showPreview) {
        return this;
    }

    /** Opens the system picker; the picks come back to the activity's onActivityResult. */
    public void forResult(int requestCode) {
        String[] mimeTypes = new String[types.size()];
        boolean images = true;
        int i = 0;
        for (MimeType type : types) {
            mimeTypes[i++] = type.mimeType;
            images &= type.mimeType.startsWith("image/");
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : images ? "image/*" : "*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // The system picker sets no upper limit on picks, unlike Matisse's grid; only
        // Matisse.obtainPathResult cuts the extra picks.
        if (maxSelectable > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Matisse.selection = this;
        activity.startActivityForResult(intent, requestCode);
    }
}
