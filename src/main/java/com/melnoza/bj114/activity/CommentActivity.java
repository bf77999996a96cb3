/*
 * Lets the user rate an order's visit and write a review of it. onCreate reads the Order from the
 * "order" extra, fills the hospital, department and doctor labels and the hospital image from it,
 * and then wires the rating bar so that each change rewrites the state label. Submitting checks
 * that the text is not empty, then posts the text, the star rating and the order's ids. On a reply
 * code of 1 it sets result 211 and ends the screen. initData needs the order before it can fill
 * any label, so the order must arrive in the intent.
 */
package com.melnoza.bj114.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melnoza.bj114.R;
import com.melnoza.bj114.app.BaseApplication;
import com.melnoza.bj114.bean.Order;
import com.melnoza.bj114.bean.VCodeResult;
import com.melnoza.bj114.utils.RoundImageView;
import com.melnoza.bj114.utils.Utils;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_comment)
public class CommentActivity extends BaseActivity {
    @ViewInject(R.id.hospitalIv)
    private RoundImageView hospitalIV;
    @ViewInject(R.id.hospitalTv)
    private TextView hospitalTv;
    @ViewInject(R.id.department_tv)
    private TextView department_tv;
    @ViewInject(R.id.edit_suggestion)
    private EditText edit_suggestion;
    @ViewInject(R.id.ratingbar)
    private MaterialRatingBar ratingbar;
    @ViewInject(R.id.stateTv)
    private TextView stateTv;
    @ViewInject(R.id.doctor_tv)
    private TextView doctor_tv;
    /**
     * Read once in onCreate from the intent; initData dereferences it for every label.
     */
    private Order order;

    @Event(R.id.submit_btn)
    private void onSubmitClick(View view) {
        postData();
    }

    private void postData() {
        // The dialog is shown before validation, so the empty-text branch has to dismiss it
        // itself.
        dialog.show();
        String content = edit_suggestion.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Utils.showShortText(this, "内容不能为空");
            dialog.dismiss();
            return;
        }
        String token = Utils.getToken();
        RequestParams params = new RequestParams("https://api.example/commentOrder");
        params.addBodyParameter("content", content);
        // The app identifier is the app name followed by "-Android".
        params.addBodyParameter("app", getString(R.string.app_name) + "-" + "Android");
        params.addBodyParameter("token", token);
        params.addBodyParameter("doctorName", order.getDoctorTitle());
        params.addBodyParameter("doctorId", String.valueOf(order.getDocid()));
        params.addBodyParameter("orderId", String.valueOf(order.getOrderId()));
        // The rating is sent as a float string, for example "3.5".
        params.addBodyParameter("star", String.valueOf(ratingbar.getRating()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                VCodeResult result = JSON.parseObject(s, VCodeResult.class);
                // Only code 1 counts as success; any other code shows the server's message and
                // keeps the screen open for another try.
                if (result.getCode() == 1) {
                    Utils.showShortText(CommentActivity.this, result.getMsg());
                    // Result code 211 lets the caller see that a review was posted;
                    // finishActivity(200) also ends any activity this one started with request
                    // code 200.
                    setResult(211);
                    finishActivity(200);
                    // The result is set before the activity is handed to the application
                    // instance's finish method.
                    BaseApplication.getInstance().finish(CommentActivity.this);
                } else {
                    Utils.showShortText(CommentActivity.this, result.getMsg());
                }
            }

            // Errors show a message, and onFinished still dismisses the dialog.
            @Override
            public void onError(Throwable throwable, boolean b) {
                Utils.showShortText(CommentActivity.this, "网络错误！");
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "评价医院");
        // The order is read before initData and initViews because both depend on screen state
        // built from it.
        order = (Order) getIntent().getSerializableExtra("order");
        initData();
        initViews();
    }

    private void initViews() {
        // Tints the filled stars orange.
        ratingbar.setSupportProgressTintList(ColorStateList.valueOf(Color.parseColor("#ff7e28")));
        ratingbar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                changeState(rating);
            }
        });
    }

    private void changeState(float rating) {
        String str;
        // The bands are checked in order, so each branch only sees ratings above the previous
        // bound: 3.5 reaches the fourth branch and 4.5 falls through to the last. The label only
        // changes when the rating changes.
        if (rating <= 1) {
            str = "非常差";
        } else if (rating > 1 && rating <= 2) {
            str = "不好";
        } else if (rating > 2 && rating <= 3) {
            str = "一般";
        } else if (rating > 2 && rating <= 4) {
            str = "好";
        } else {
            str = "非常好";
        }
        stateTv.setText(str);
    }


    private void initData() {
        hospitalTv.setText("就诊医院： " + order.getHospitalName());
        department_tv.setText("就诊科室： " + order.getDepartmentName());
        // isEmpty also covers null, so a missing doctor title leaves the label without a name
        // instead of appending "null".
        if (TextUtils.isEmpty(order.getDoctorTitle())) {
            doctor_tv.setText("医生姓名： ");
        } else {
            doctor_tv.setText("医生姓名： " + order.getDoctorTitle());
        }
        //设置图片
        ImageOptions options = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        // The hospital image is loaded asynchronously into hospitalIV from a URL built from the
        // hospital name and cropped to fill the view.
        x.image().bind(hospitalIV, Utils.getHospitalUrl(order.getHospitalName()), options);

    }


}
