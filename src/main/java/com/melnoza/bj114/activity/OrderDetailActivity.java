/*
 * Shows one order from an intent extra and offers cancellation when the order allows it. A
 * successful cancel posts the order's ids and a flag for its origin, then finishes the screen
 * through BaseApplication; a failure keeps the screen and shows the server's message.
 */
package com.melnoza.bj114.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melnoza.bj114.R;
import com.melnoza.bj114.app.BaseApplication;
import com.melnoza.bj114.bean.Order;
import com.melnoza.bj114.bean.OtherResult;
import com.melnoza.bj114.utils.Utils;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * One order, from the `order` extra, with 取消预约 while it can be cancelled. `hidden` is
 * "hidden" right after a booking, when no screen is left behind this one, and then the title
 * bar has no back arrow.
 */
@ContentView(R.layout.activity_order_detail)
public class OrderDetailActivity extends BaseActivity {

    @ViewInject(R.id.hospitalTv)
    private TextView hospitalTv;
    @ViewInject(R.id.department_tv)
    private TextView department_tv;
    @ViewInject(R.id.doctor_tv)
    private TextView doctor_tv;
    @ViewInject(R.id.duty_tv)
    private TextView duty_tv;
    @ViewInject(R.id.patient_tv)
    private TextView patient_tv;
    @ViewInject(R.id.code_tv)
    private TextView code_tv;
    @ViewInject(R.id.fee_tv)
    private TextView fee_tv;
    @ViewInject(R.id.cancel_btn)
    private Button cancel_btn;

    /**
     * Required extra; besides filling the labels, its ids and its is_gua_hao flag make up the
     * cancel request.
     */
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String hidden = getIntent().getStringExtra("hidden");
        // Any non-empty value removes the back arrow, not only the word "hidden"; a missing extra
        // keeps it.
        initTitleBar(TextUtils.isEmpty(hidden), "预约详情");
        order = (Order) getIntent().getSerializableExtra("order");
        hospitalTv.setText("就诊医院：" + order.getHospitalName());
        department_tv.setText("就诊科室：" + order.getDepartmentName());
        doctor_tv.setText("医生姓名：" + order.getDoctorTitle());
        duty_tv.setText("就诊时间：" + order.getDutyDate() + " " + order.getAmpm());
        patient_tv.setText("就诊人：" + order.getPatientName());
        code_tv.setText("预约号：" + order.getRecognitionCode());
        fee_tv.setText("医事服务费：" + order.getFee());
        // The button is removed from the layout rather than disabled, so a non-cancellable order
        // has no cancel path here.
        cancel_btn.setVisibility(order.isCanCancel() ? View.VISIBLE : View.GONE);
    }

    @Event(R.id.cancel_btn)
    private void onCancelClick(View view) {
        // Dismissed in onFinished after each outcome.
        dialog.show();
        RequestParams params = new RequestParams("https://api.example/cancelMyOrder");
        params.addBodyParameter("token", Utils.getToken());
        params.addBodyParameter("hospitalId", order.getHospitalId());
        params.addBodyParameter("orderId", order.getOrderId());
        // Orders booked with a doctor (createMyOrder) are the app's own; the others are 114 ones.
        params.addBodyParameter("is114", Boolean.TRUE.equals(order.getIs_gua_hao()) ? "0" : "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                OtherResult otherResult = JSON.parseObject(result, OtherResult.class);
                // Only code 1 is success; the screen then closes without reloading the order.
                if (otherResult.getCode() == 1) {
                    Utils.showShortText(OrderDetailActivity.this, "取消成功");
                    BaseApplication.getInstance().finish(OrderDetailActivity.this);
                } else {
                    Utils.showShortText(OrderDetailActivity.this, otherResult.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }
}
