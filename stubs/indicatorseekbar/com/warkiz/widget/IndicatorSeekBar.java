// Stand-in for the IndicatorSeekBar library 1.x (com.warkiz.widget).
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A horizontal bar filled to its progress (0-100); a touch sets the progress unless forbidden. */
public class IndicatorSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private boolean forbidSeek;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        // The range is fixed at 0 to 100 and only a filled bar is drawn, unlike the library, which
        // takes its min, max, thumb and indicator from XML attributes or setters; this stub reads
        // none of them.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** true: touches no longer change the progress. */
    public void forbidUserToSeek(boolean forbid) {
        forbidSeek = forbid;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (16 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), r = h / 4, top = h / 2 - r, bottom = h / 2 + r;
        paint.setColor(0xFFE0E0E0);
        canvas.drawRoundRect(0, top, getWidth(), bottom, r, r, paint);
        paint.setColor(0xFF3FA5F5);
        canvas.drawRoundRect(0, top, getWidth() * progress / 100f, bottom, r, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (forbidSeek || getWidth() == 0) {
            return false;
        }
        setProgress(event.getX() * 100f / getWidth());
        return true;
    }
}
