/*
 * Shows a modal agreement dialog whose HTML body turns each link into a tap that opens
 * WebViewActivity. Callers get an instance from create and then call beginDialog, which shows the
 * dialog and looks up its text views; setContent and setTitle use those views, so they must come
 * after it. Confirm records the choice through Utils.saveString and, from API 23, asks for fine
 * location permission; cancel only closes the dialog.
 */
package com.melnoza.bj114.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.melnoza.bj114.R;
import com.melnoza.bj114.activity.WebViewActivity;

public class ProtocolDialog implements View.OnClickListener {
    private AlertDialog mDialog;
    private Activity mActivity;
    private TextView textView;
    private TextView titleView;

    /**
     * Outside touches and the back key are both disabled, so the dialog closes only through its
     * confirm or cancel button.
     */
    private ProtocolDialog(Activity activity) {
        this.mActivity = activity;
        mDialog = new AlertDialog.Builder(mActivity).create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
    }

    public static ProtocolDialog create(Activity activity) {
        return new ProtocolDialog(activity);
    }

    public void beginDialog() {
        //获取AlertDialog的window属性，它代表的整个物理屏幕的一种显示机制
        mDialog.show();
        Window window = mDialog.getWindow();
        // With no window the text views stay null, and a later setContent or setTitle would throw
        // a NullPointerException.
        if (window != null) {
            // show() has already run, so this layout replaces the content AlertDialog installs
            // when it is first created instead of being overwritten by it.
            window.setContentView(R.layout.protocol_dialog);
            window.setGravity(Gravity.CENTER_VERTICAL);
            //设置背景资源 此句必须添加，不设置背景资源的话，无法调整dialog的占比；
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //设置dialog的属性，将其放在屏幕内
            WindowManager.LayoutParams wl = window.getAttributes();
            //设置窗口的宽高大小，此时的宽度为屏幕的宽度
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            //窗口后方变暗
            wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            //将改变的属性重新添加到window上；
            window.setAttributes(wl);
            // These lookups are the only place textView and titleView are assigned, and this
            // object becomes the click listener for both buttons.
            textView = (TextView) window.findViewById(R.id.tips_tv);
            titleView = (TextView) window.findViewById(R.id.tv_title);
            window.findViewById(R.id.confirmBtn).setOnClickListener(this);
            window.findViewById(R.id.cancelBtn).setOnClickListener(this);
        }
    }

    /**
     * Renders the HTML, then rebuilds the text as a copy with all spans removed and only the link
     * ranges re-marked with MyClickSpan, so other styling from the HTML is dropped while each link
     * keeps its offsets; returns this for chaining.
     */
    public ProtocolDialog setContent(String content) {
        textView.setText(Html.fromHtml(content));
        //开始响应点击事件
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        // When the stored text is not Spannable, the rendered HTML is left as it is and its links
        // are not replaced.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                MyClickSpan myURLSpan = new MyClickSpan(url.getURL());
                // Offsets are read from the original sp, because style has already had its spans
                // cleared.
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(style);
        }
        return this;
    }

    public ProtocolDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmBtn:
                Utils.saveString("load", "confirm");
                mDialog.cancel();
                // Runtime permission requests exist only from API 23, and the result comes back to
                // the activity with request code 123.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] mPermissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                    ActivityCompat.requestPermissions(mActivity, mPermissionList, 123);
                }
                break;
            case R.id.tips_tv:

                break;
            case R.id.cancelBtn:
                mDialog.cancel();
                break;

        }
    }

    /**
     * Replaces URLSpan so that a tapped link opens WebViewActivity instead of a system ACTION_VIEW
     * intent, drawn blue and without an underline.
     */
    private class MyClickSpan extends ClickableSpan {
        private String url;

        public MyClickSpan(String url) {
            super();
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#3b83ec"));
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            // The page title is picked by substring: a URL containing "privacy" gets 隐私政策, and
            // every other URL gets 用户协议.
            if (url.contains("privacy")) {
                intent.putExtra("title", "隐私政策");
            } else {
                intent.putExtra("title", "用户协议");
            }
            intent.putExtra("url", url);
            mActivity.startActivity(intent);
        }
    }
}
