/*
 * Shows the details of one doctor's appointment slot and books it for a patient. onCreate reads
 * the doctor and slot values from the launching Intent and fills the labels. It then starts three
 * asynchronous requests, for the hospital address, the saved patients and the doctor's visit
 * times. The patients and visit times are kept in patientsResultData and dutyArr and feed the two
 * picker dialogs. The booking button validates the form and posts it, and on success calls
 * BaseApplication's finishAll before opening OrderDetailActivity. All four requests share the
 * inherited dialog, and each dismisses it when it finishes.
 */
package com.melnoza.bj114.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoza.bj114.R;
import com.melnoza.bj114.app.BaseApplication;
import com.melnoza.bj114.bean.BigDoctorDetailsInfo;
import com.melnoza.bj114.bean.MyOrderResult;
import com.melnoza.bj114.bean.Order;
import com.melnoza.bj114.bean.Patient;
import com.melnoza.bj114.bean.PatientsResultData;
import com.melnoza.bj114.utils.Constants;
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
 * 号源详情和挂号界面
 */
@ContentView(R.layout.activity_gh)
public class GhActivity extends BaseActivity {

    /**
     * The patient name, ID and mobile fields are filled by initPatient when a saved patient is
     * picked, or typed by hand; postGHData reads all three.
     */
    @ViewInject(R.id.hospitalTv)
    private TextView hospitalTv;
    @ViewInject(R.id.patient_id_et)
    private EditText patient_id_et;
    @ViewInject(R.id.patient_mobile_et)
    private EditText patient_mobile_et;
    @ViewInject(R.id.patient_name_et)
    private EditText patient_name_et;
    @ViewInject(R.id.doctor_tv)
    private TextView doctor_tv;
    @ViewInject(R.id.department_tv)
    private TextView department_tv;
    @ViewInject(R.id.skill_tv)
    private TextView skill_tv;
    @ViewInject(R.id.fee_tv)
    private TextView fee_tv;
    @ViewInject(R.id.diseaseET)
    private EditText diseaseET;

    /**
     * These are copied from Intent extras once in onCreate and are only read after that; yid is
     * read but never used in this class.
     */
    private String hospitalName;
    private String catname;
    private String cost;
    private String yid;
    private String dutyDate;
    /**
     * The doctor from the "doctor" extra; it supplies the name, skill, user id and hospital key
     * used by the labels, the address query, the visit-time URL and the booking.
     */
    BigDoctorDetailsInfo info;
    /**
     * Stays null until the patients request succeeds, and until then showPatients does nothing.
     */
    PatientsResultData patientsResultData;

    @ViewInject(R.id.duty_tv)
    private TextView duty_tv;
    @ViewInject(R.id.dutydate_tv)
    private TextView dutydate_tv;
    @ViewInject(R.id.address_tv)
    private TextView addressTv;

    /**
     * Stays null until the visit-time request returns status 1; each string is one picker item and
     * is later split by postGHData.
     */
    private List<String> dutyArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "号源详情");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        titleBar.setImmersive(false);
        // The extras are read first because getHosAddress, initData and requestDutyDate all read
        // info.
        info = (BigDoctorDetailsInfo) getIntent().getSerializableExtra("doctor");
        hospitalName = getIntent().getStringExtra("hospitalName");
        catname = getIntent().getStringExtra("catname");
        cost = getIntent().getStringExtra("cost");
        yid = getIntent().getStringExtra("yid");
        dutyDate = getIntent().getStringExtra("dutyDate");

        // A visit time passed in by the caller is preselected; otherwise duty_tv keeps its layout
        // text, which postGHData treats as no choice made.
        if(dutyDate != null && !TextUtils.isEmpty(dutyDate)) {
            duty_tv.setText(dutyDate);
        }
        // The three requests run at the same time, and each one shows the shared dialog; the first
        // to finish dismisses it even if the others are still loading.
        getHosAddress();
        initData();
        requestData();
        requestDutyDate();
    }

    @Event(R.id.getPatients)
    private void onGetPatientsClick(View view) {
        showPatients();
    }

    @Event(R.id.actionBtn)
    private void onActionClick(View view) {
        postGHData();
    }

    @Event(R.id.dutydate_tv)
    private void onShowDutyDateClick(View view) {
        showDutyDates();
    }

    @Event(R.id.address_tv)
    private void onAddressClick(View view) {
        // Removes the label prefix added in getHosAddress, so only the address itself is copied.
        String address = addressTv.getText().toString().replaceAll("医院地址：","");
        showToast("复制成功");
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", address);
        cm.setPrimaryClip(mClipData);
    }

    /**
     * 挂号
     */
    private void postGHData() {
        // Checks run in a fixed order: name, ID, mobile, visit time. The first failure shows its
        // toast and returns before the dialog appears or any request is sent.
        String patientName = patient_name_et.getText().toString().trim();
        String patientMobile = patient_mobile_et.getText().toString().trim();
        String patientId = patient_id_et.getText().toString().trim();
        if(TextUtils.isEmpty(patientName)) {
            showToast("请输入正确的就诊人姓名");
            return;
        }
        if(TextUtils.isEmpty(patientId)) {
            showToast("请输入正确的有效证件号");
            return;
        }
        if(!Utils.isMobileNO(patientMobile)) {
            showToast("请输入正确的手机号");
            return;
        }
        // The visit time counts as not chosen while duty_tv still shows the prompt text.
        if(duty_tv.getText().equals("请选择就诊时间")) {
            showToast("请选择就诊时间");
            return;
        }
        String disease = diseaseET.getText().toString();
        dialog.setContent("挂号中...");
        dialog.show();
        String dutyTime = duty_tv.getText().toString();
        // The picked text is read as a date and a half-day separated by a space, for example "d
        // 上午" sends dutyDate "d" and ampm "上午"; any further parts are dropped.
        String[] d_time = dutyTime.split(" ");
        RequestParams params = new RequestParams("https://booking.example/createMyOrder");// 请求的接口
        params.addBodyParameter("token", Utils.getToken());
        params.addBodyParameter("hospitalName", hospitalName);
        params.addBodyParameter("doctorTitle", info.getUsername());
        params.addBodyParameter("doctorSkill", info.getYsadept());
        params.addBodyParameter("doctorId", info.getUserid());
        params.addBodyParameter("dutyDate", d_time[0]);
        params.addBodyParameter("ampm", d_time[1]);
        params.addBodyParameter("patientName", patientName);
        params.addBodyParameter("patientIdNo", patientId);
        params.addBodyParameter("patientMobileNo", patientMobile);
        // The department comes from the catname extra when it is non-empty, otherwise from the
        // doctor's own catname.
        params.addBodyParameter("departmentName", TextUtils.isEmpty(catname)?info.getCatname():catname);
        // The fee is sent with the currency sign in front, for example a cost of "50" is sent as
        // "￥50".
        params.addBodyParameter("fee", "￥"+cost);
        params.addBodyParameter("hospitalId", "");
        params.addBodyParameter("departmentId", "1");
        params.addBodyParameter("userId", "");
        params.addBodyParameter("patientId", "");
        params.addBodyParameter("disease", disease);
        params.addBodyParameter("app", getString(R.string.app_name)+"-Android");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                // A result of "1" means the order was created, and the returned Order is passed on
                // to the detail screen; any other result shows the server's message.
                MyOrderResult orderResult = JSON.parseObject(result,MyOrderResult.class);
                if(orderResult.getResult().equals("1")) {
                    BaseApplication.getInstance().finishAll();
                    Order order = orderResult.getObj();
                    Intent intent = new Intent(GhActivity.this, OrderDetailActivity.class);
                    intent.putExtra("order", order);
                    intent.putExtra("hidden", "hidden");
                    startActivity(intent);
                }else {
                    showToast(orderResult.getMessage());
                }
            }

            // 请求异常后的回调方法
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only hides the dialog and shows no message; onFinished also
                // dismisses it.
                dialog.dismiss();
            }

            // 主动调用取消请求的回调方法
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

    private void getHosAddress() {
        dialog.show();
        RequestParams params = new RequestParams("https://www.portal.example/wap.php?op=get_hospital_address");// 请求的接口
        params.addQueryStringParameter("id", info.getYyname());
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Only a status of 1 changes the address text; an exception while reading status
                // or data is swallowed, so the layout text stays as it was.
                JSONObject jo = JSON.parseObject(result);
                try {
                    int status = jo.getIntValue("status");
                    if (status == 1) {
                        JSONObject data = jo.getJSONObject("data");
                        String address = data.getString("address");
                        // The address is underlined because tapping it copies it to the clipboard.
                        addressTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        addressTv.getPaint().setAntiAlias(true);
                        addressTv.setText("医院地址："+address);
                    }
                } catch (Exception e) {
                }

            }

            // 请求异常后的回调方法
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
            }

            // 主动调用取消请求的回调方法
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

    private void initData() {
        // The department label uses the catname extra as it is, while the booking falls back to
        // the doctor's catname when the extra is empty.
        hospitalTv.setText("出诊医院： " + hospitalName);
        doctor_tv.setText("医生姓名： " + info.getUsername());
        department_tv.setText("就诊科室：" + catname);
        skill_tv.setText("医生特长： " + info.getYsadept());
        fee_tv.setText("医事服务费： ￥" + cost);
    }

    /**
     * Finds the picked patient by name, and the first match wins when names repeat. If no name
     * matches, a new empty Patient supplies the ID and mobile fields.
     */
    private void initPatient(String name) {
        Patient patient = new Patient();
        List<Patient> patients = patientsResultData.getObj().getPatients();
        for (Patient item : patients) {
            if (item.getPatientName().equals(name)) {
                patient = item;
                break;
            }
        }
        patient_name_et.setText(name);
        patient_id_et.setText(patient.getPatientIdNo());
        patient_mobile_et.setText(patient.getPatientMobileNo());
    }

    private void showDutyDates() {
        // Covers both cases: the visit times have not arrived yet, or the list came back empty.
        if (dutyArr == null || dutyArr.size() < 1) {
            showToast("该医生好像不出诊噢");
            return;
        }
        new MaterialDialog.Builder(this)
                .title("请选择就诊时间")
                .items(dutyArr)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The chosen text goes straight into duty_tv, which postGHData later
                        // compares with the prompt and splits.
                        duty_tv.setText(text);
                    }
                })
                .show();
    }

    /**
     * 选择就诊人（请求接口后：弹出就诊人列表）
     */
    private void showPatients() {
        // With no data yet, no data object, or an empty list, the tap does nothing.
        if (patientsResultData != null && patientsResultData.getObj() != null && patientsResultData.getObj().getPatients().size() > 0) {
            // Names are added in list order, so each picker index lines up with the patient list.
            List<String> patientNames = new ArrayList<>();
            List<Patient> patients = patientsResultData.getObj().getPatients();
            for (Patient item : patients) {
                patientNames.add(item.getPatientName());
            }
            if (patientNames.size() < 1) {
                showToast("没有就诊人信息");
                return;
            }
            new MaterialDialog.Builder(this)
                    .title("请选择就诊人")
                    .items(patientNames)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // Only the name is passed back, not the index, so initPatient looks
                            // the patient up again by name.
                            initPatient(text.toString());
                        }
                    })
                    .show();
        }
    }

    private void requestData() {
        dialog.show();
        RequestParams params = new RequestParams("https://booking.example/patients");// 请求的接口
        params.addBodyParameter("token", Utils.getToken());// 这里可以是上传的参数
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The parsed data is stored even when the result is not 1, so the picker can still
                // use any patients it contains.
                patientsResultData = JSON.parseObject(result,PatientsResultData.class);
                // The result field is compared as the long 1, and any other value shows the
                // server's message.
                if (patientsResultData.getResult() != 1L) {
                    showToast(patientsResultData.getMessage());
                }
            }

            // 请求异常后的回调方法
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
            }

            // 主动调用取消请求的回调方法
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

    private void requestDutyDate() {
        // The doctor's user id and the app id are joined straight into the query string, not added
        // as RequestParams parameters.
        String url = "https://www.portal.example/wap.php?op=getdoctimex&yid=" + info.getUserid() + "&appid=" + Constants.APPID;
        dialog.show();
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                JSONObject jo = JSON.parseObject(result);
                int status = jo.getInteger("status");
                // Only status 1 replaces dutyArr with the data array's strings; any other status
                // leaves dutyArr unchanged.
                if (status == 1) {
                    JSONArray ja = jo.getJSONArray("data");
                    dutyArr = ja.toJavaList(String.class);
                }
            }

            // 请求异常后的回调方法
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
            }

            // 主动调用取消请求的回调方法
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
