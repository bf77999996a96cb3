/*
 * Books a slot for a chosen patient. onCreate fills the header from the intent extras and opens
 * the login screen when there is no token. onStart reloads the patient list whenever a token
 * exists. The user must pick a patient before asking for the SMS code or submitting: the code goes
 * to that patient's phone and starts a one-minute lockout. The order is built from the day, the
 * slot, the patient and the typed code. Every request shows the inherited dialog, and onFinished
 * closes it after each outcome.
 */
package com.melnoza.bj114.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnoza.bj114.R;
import com.melnoza.bj114.app.BaseApplication;
import com.melnoza.bj114.bean.DutySource;
import com.melnoza.bj114.bean.DutySourceDetail;
import com.melnoza.bj114.bean.Patient;
import com.melnoza.bj114.bean.PatientsResultData;
import com.melnoza.bj114.bean.VCodeResult;
import com.melnoza.bj114.datamodel.OrderForm;
import com.melnoza.bj114.datamodel.OrderResult;
import com.melnoza.bj114.utils.URLProtocol;
import com.melnoza.bj114.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Books one 114 slot (the `sourceDetail` extra of the day `dutySource`) for one of the user's
 * patients, confirmed by an SMS code.
 */
@ContentView(R.layout.activity_gh114)
public class Gh114Activity extends BaseActivity {

    /**
     * Bound by xUtils to views of activity_gh114 through the annotation ids.
     */
    @ViewInject(R.id.hospitalTv)
    private TextView hospitalTv;
    @ViewInject(R.id.department_tv)
    private TextView department_tv;
    @ViewInject(R.id.doctor_tv)
    private TextView doctor_tv;
    @ViewInject(R.id.duty_tv)
    private TextView duty_tv;
    @ViewInject(R.id.fee_tv)
    private TextView fee_tv;
    @ViewInject(R.id.patient_tv)
    private TextView patient_tv;
    @ViewInject(R.id.code_et)
    private EditText code_et;
    @ViewInject(R.id.get_code_tv)
    private TextView get_code_tv;

    /**
     * Both are read from the intent in onCreate; sourceDetail is dereferenced there, while
     * dutySource is used only when submitting.
     */
    private DutySourceDetail sourceDetail;
    private DutySource dutySource;
    /**
     * Last patient-list response, replaced on each successful request; null until the first one
     * arrives, which onPatientClick treats as having no patients.
     */
    private PatientsResultData patientsResultData;
    /**
     * Set by the selection dialog; the code request and the submit both refuse to run while it is
     * null.
     */
    private Patient patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "预约挂号");
        sourceDetail = (DutySourceDetail) getIntent().getSerializableExtra("sourceDetail");
        dutySource = (DutySource) getIntent().getSerializableExtra("dutySource");
        hospitalTv.setText("就诊医院：" + getIntent().getStringExtra("hospitalName"));
        department_tv.setText("就诊科室：" + getIntent().getStringExtra("departmentName"));
        doctor_tv.setText("医生姓名：" + sourceDetail.getDoctorName());
        duty_tv.setText("就诊时间：" + sourceDetail.getDutyDate() + " " + sourceDetail.getAmpm());
        fee_tv.setText("医事服务费：￥" + sourceDetail.getFee());
        // The booking screen stays underneath and is not finished here; the check in onStart picks
        // up the new token on return.
        if (TextUtils.isEmpty(Utils.getToken())) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the way back from the login screen.
        if (!TextUtils.isEmpty(Utils.getToken())) {
            // Runs on every start, so the list refreshes each time the screen becomes visible.
            requestPatients();
        }
    }

    @Event(R.id.patient_tv)
    private void onPatientClick(View view) {
        // Treats a missing response or missing obj the same as an empty list.
        if (patientsResultData == null || patientsResultData.getObj() == null
                || patientsResultData.getObj().getPatients().size() < 1) {
            showToast("没有就诊人信息");
            return;
        }
        // Final so the anonymous callback can use it; which indexes names, which was built in this
        // list's order.
        final List<Patient> patients = patientsResultData.getObj().getPatients();
        List<String> names = new ArrayList<>();
        for (Patient item : patients) {
            names.add(item.getPatientName());
        }
        new MaterialDialog.Builder(this)
                .title("请选择就诊人")
                .items(names)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Only the field and label change; a code already typed or a running
                        // countdown is kept.
                        patient = patients.get(which);
                        patient_tv.setText(patient.getPatientName() + "  " + patient.getPatientMobileNo());
                    }
                })
                .show();
    }

    @Event(R.id.get_code_tv)
    private void onGetCodeClick(View view) {
        if (patient == null) {
            showToast("请选择就诊人");
            return;
        }
        dialog.show();
        RequestParams params = new RequestParams(URLProtocol.GET_CODE);
        params.addBodyParameter("smsKey", "ORDER");
        // The code goes to the chosen patient's mobile number.
        params.addBodyParameter("mobile", patient.getPatientMobileNo());
        params.addBodyParameter("token", Utils.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                VCodeResult vCodeResult = JSON.parseObject(result, VCodeResult.class);
                // Only code 1 counts as sent and starts the lockout; any other code shows the
                // server's msg and leaves the button enabled.
                if (vCodeResult.getCode() == 1) {
                    startCountDown();
                } else {
                    Utils.showShortText(Gh114Activity.this, vCodeResult.getMsg());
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

    private void startCountDown() {
        // Ticks every second and shows whole seconds left: the first tick at about 59999 ms shows
        // 59 (59999 / 1000). The button stays disabled from the first tick until onFinish enables
        // it again.
        new CountDownTimer(59999, 1000) {
            @Override
            public void onTick(long l) {
                get_code_tv.setText(l / 1000 + "秒后获取");
                get_code_tv.setEnabled(false);
            }

            @Override
            public void onFinish() {
                get_code_tv.setText("获取验证码");
                get_code_tv.setEnabled(true);
            }
        }.start();
    }

    @Event(R.id.actionBtn)
    private void onActionClick(View view) {
        // trim makes a code of only spaces count as empty.
        String code = code_et.getText().toString().trim();
        if (patient == null) {
            showToast("请选择就诊人");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        }
        OrderForm form = new OrderForm();
        // Hospital and second department come from the day's dutySource; first department, date,
        // half-day and product key come from the slot; card and phone come from the patient.
        form.setHosCode(dutySource.getHospitalId());
        form.setFirstDeptCode(sourceDetail.getFirstDeptCode());
        form.setSecondDeptCode(dutySource.getDepartmentId());
        form.setTreatmentDay(sourceDetail.getDutyDate());
        form.setDutyTime(sourceDetail.getAmpm());
        form.setUniqProductKey(sourceDetail.getUniProductKey());
        form.setCardNo(patient.getPatientIdNo());
        form.setPhone(patient.getPatientMobileNo());
        form.setSmsCode(code);
        dialog.setContent("挂号中...");
        dialog.show();
        RequestParams params = new RequestParams(URLProtocol.CREATE_ORDER);
        params.addBodyParameter("token", Utils.getToken());
        // toJSONString leaves out the fields that stay null.
        JSONObject fields = JSON.parseObject(JSON.toJSONString(form));
        for (String key : fields.keySet()) {
            params.addBodyParameter(key, fields.getString(key));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                OrderResult orderResult = JSON.parseObject(result, OrderResult.class);
                // resCode 0 is the 114 platform's success.
                if (orderResult.getResCode() == 0 && orderResult.getData() != null) {
                    // The dialog cannot be dismissed by back or by an outside tap; only 确定 closes
                    // it, and that also finishes this screen.
                    new MaterialDialog.Builder(Gh114Activity.this)
                            .title("预约成功")
                            .content("订单号：" + orderResult.getData().getOrderNo())
                            .positiveText("确定")
                            .cancelable(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    BaseApplication.getInstance().finish(Gh114Activity.this);
                                }
                            })
                            .show();
                } else {
                    // String.valueOf turns a missing msg into the text "null" instead of throwing.
                    Utils.showShortText(Gh114Activity.this, String.valueOf(orderResult.getMsg()));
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

    /**
     * The user's patients, as GhActivity asks for them; a missing login shows the server's message.
     */
    private void requestPatients() {
        dialog.show();
        RequestParams params = new RequestParams(URLProtocol.PATIENTS);
        params.addBodyParameter("token", Utils.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                patientsResultData = JSON.parseObject(result, PatientsResultData.class);
                // Any value other than 1 is a failure and shows the server's message; the response
                // stays stored either way, and onPatientClick checks its obj.
                if (patientsResultData.getResult() != 1L) {
                    Utils.showShortText(Gh114Activity.this, patientsResultData.getMessage());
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
