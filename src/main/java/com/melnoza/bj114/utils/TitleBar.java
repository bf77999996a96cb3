/*
 * The constructor builds every view in code and stacks them vertically: a fixed-height FrameLayout
 * row holding the left button, a centred title column and the action row, then a one-pixel
 * divider. onMeasure forces the height to the top padding plus the bar and the divider, so
 * setImmersive changes the height just by setting the top padding to the status bar's height.
 * addAction picks an image or a text view from the Action and wires its click. setActionTextColor
 * recolours text actions already added and those added later, and the other setters forward to the
 * child views.
 */
package com.melnoza.bj114.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The screens' title bar (id title_bar): a back button on the left, a title with a subtitle line in
 * the middle, actions on the right and a divider below. In immersive mode it also covers the status
 * bar, growing by the status bar's height.
 */
public class TitleBar extends LinearLayout {

    /**
     * Height of the bar row in dp; the constructor and onMeasure must use the same value, or the
     * row and the measured height disagree.
     */
    private static final int BAR_HEIGHT_DP = 48;

    /**
     * A TextView used as the back button, so it can show an icon as its compound drawable as well
     * as text.
     */
    private final TextView leftText;
    private final TextView titleText;
    private final TextView subTitleText;
    private final LinearLayout actionLayout;
    private final View divider;
    /**
     * Kept so that text actions added after setActionTextColor match those added before.
     */
    private int actionTextColor = Color.BLACK;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = dp(12);

        FrameLayout bar = new FrameLayout(context);
        // A fixed height, so the row keeps 48 dp whatever its children ask for.
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(BAR_HEIGHT_DP)));

        leftText = new TextView(context);
        leftText.setGravity(Gravity.CENTER_VERTICAL);
        leftText.setPadding(padding, 0, padding, 0);
        leftText.setCompoundDrawablePadding(dp(4));
        // The view spans the bar's full height, so the whole left edge area takes the click.
        bar.addView(leftText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        LinearLayout centerLayout = new LinearLayout(context);
        centerLayout.setOrientation(VERTICAL);
        centerLayout.setGravity(Gravity.CENTER);
        titleText = new TextView(context);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        subTitleText = new TextView(context);
        subTitleText.setSingleLine();
        subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Starts GONE, so the title sits alone in the middle of the column.
        subTitleText.setVisibility(GONE);
        centerLayout.addView(titleText);
        centerLayout.addView(subTitleText);
        FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // The 80 dp margins keep the centred title out of the areas at both ends where the left
        // button and the actions sit; a longer title ends in an ellipsis.
        centerParams.leftMargin = dp(80);
        centerParams.rightMargin = dp(80);
        bar.addView(centerLayout, centerParams);

        actionLayout = new LinearLayout(context);
        actionLayout.setGravity(Gravity.CENTER_VERTICAL);
        // 4 dp of right padding, on top of each action's own 8 dp.
        actionLayout.setPadding(0, 0, dp(4), 0);
        bar.addView(actionLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));

        divider = new View(context);
        // The divider is 1 pixel, not 1 dp, which matches the + 1 in onMeasure.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the bar, the divider and, when immersive, the status bar above them.
        int height = getPaddingTop() + dp(BAR_HEIGHT_DP) + 1;
        // EXACTLY overrides the parent's height spec and any layout_height given in XML.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setImmersive(boolean immersive) {
        // setPadding requests a new layout, so the height changes on the next measure; e.g. with a
        // 24 dp status bar, 48 dp + 1 px becomes 72 dp + 1 px. The left, right and bottom padding
        // are kept.
        setPadding(getPaddingLeft(), immersive ? getStatusBarHeight() : 0, getPaddingRight(), getPaddingBottom());
    }

    public void setLeftImageResource(int resId) {
        // The icon is placed to the left of the text; 0 for the other sides means no drawable
        // there, and a resId of 0 clears the icon.
        leftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setLeftTextColor(int color) {
        leftText.setTextColor(color);
    }

    /**
     * The listener is on the whole left view, so the icon and the text respond together.
     */
    public void setLeftClickListener(OnClickListener listener) {
        leftText.setOnClickListener(listener);
    }

    /**
     * GONE frees the view's space, but the title stays centred because it is placed by FrameLayout
     * gravity, not beside the button.
     */
    public void setLeftVisible(boolean visible) {
        leftText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitleSize(float size) {
        // The size is in sp, like the 18 sp default.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public void setSubTitleColor(int color) {
        subTitleText.setTextColor(color);
    }

    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    /**
     * Only TextView actions are recoloured; ImageView actions are skipped.
     */
    public void setActionTextColor(int color) {
        actionTextColor = color;
        for (int i = 0; i < actionLayout.getChildCount(); i++) {
            View child = actionLayout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    /**
     * Adds an action at the right end: an ImageView when the action has a drawable, a TextView
     * otherwise. A click calls the action's performAction.
     */
    public View addAction(final Action action) {
        final View view;
        // 0 means there is no drawable, so a text action must return 0 from getDrawable; any other
        // value is used as a drawable resource id.
        if (action.getDrawable() != 0) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(action.getDrawable());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view = imageView;
        } else {
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            // A text action takes the actionTextColor current at the moment it is added.
            textView.setText(action.getText());
            textView.setTextColor(actionTextColor);
            view = textView;
        }
        // 8 dp on each side makes the touch area wider than the icon or text.
        view.setPadding(dp(8), 0, dp(8), 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Appended at the end, so actions appear left to right in the order they are added.
        actionLayout.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    private int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name; if it is not found the id
        // is 0 and the height is 0, so immersive mode then adds nothing.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    private int dp(int value) {
        // The cast rounds down, e.g. 4 dp at density 2.625 is 10.5 px, which becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** A title-bar action. */
    public interface Action {
        /**
         * May be null, as ImageAction returns; addAction reads it only when getDrawable returns 0.
         */
        String getText();

        int getDrawable();

        /**
         * Receives the clicked action view itself.
         */
        void performAction(View view);
    }

    /** An action shown as an image; callers implement performAction. */
    public static abstract class ImageAction implements Action {
        /**
         * A drawable resource id; with 0, addAction would build a text action with null text
         * instead.
         */
        private final int drawable;

        public ImageAction(int drawable) {
            this.drawable = drawable;
        }

        @Override
        public int getDrawable() {
            return drawable;
        }

        @Override
        public String getText() {
            // addAction never reads this while the drawable is non-zero.
            return null;
        }
    }
}
