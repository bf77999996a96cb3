package com.melnoza.bj114.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melnoza.bj114.R;

/**
 * A vertical layout of a header (the first child), a tab bar (R.id.sl_tab) and a pager
 * (R.id.sl_viewpager). Scrolling the pager's lists first scrolls the header away, so the tab bar
 * sticks to the top and the pager fills the rest; scrolling back down at the top of a list shows
 * the header again. The listener gets how far the header is hidden, from 0 to 1.
 */
public class StickyNavLayout extends LinearLayout {

    private View header;
    private View nav;
    private View content;
    private int headerHeight;
    private ScrollChangeListener scrollChangeListener;

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setScrollChangeListener(ScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = getChildAt(0);
        nav = findViewById(R.id.sl_tab);
        content = findViewById(R.id.sl_viewpager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The pager gets the whole height below the tab bar, so the layout is taller than the
        // screen by the header's height.
        int contentHeight = getMeasuredHeight() - nav.getMeasuredHeight();
        content.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        headerHeight = header.getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(), headerHeight + nav.getMeasuredHeight() + contentHeight);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        boolean hideHeader = dy > 0 && getScrollY() < headerHeight;
        boolean showHeader = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hideHeader || showHeader) {
            int before = getScrollY();
            scrollBy(0, dy);
            consumed[1] = getScrollY() - before;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        y = Math.max(0, Math.min(y, headerHeight));
        super.scrollTo(x, y);
        if (scrollChangeListener != null && headerHeight > 0) {
            scrollChangeListener.onScroll(y / (float) headerHeight);
        }
    }

    public interface ScrollChangeListener {
        void onScroll(float progress);
    }
}
