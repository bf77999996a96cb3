/*
 * Collects a patient's name, ID number and phone number from three text fields and registers the
 * patient with the booking server. Tapping the confirm button runs postData, which checks the
 * fields in order, then posts them together with the user's token as form fields through xUtils
 * HTTP. A result code of 1 shows a success toast and hands the screen to the application object to
 * finish. Any other code shows the server's own message.
 */
package com.melnoza.bj114.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.melnoza.bj114.R;
import com.melnoza.bj114.app.BaseApplication;
import com.melnoza.bj114.bean.Result;
import com.melnoza.bj114.utils.Utils;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_patient)
public class AddPatientActivity extends BaseActivity {
    @ViewInject(R.id.patient_name_et)
    private EditText patient_name_et;
    @ViewInject(R.id.patient_id_et)
    private EditText patient_id_et;
    @ViewInject(R.id.phone_et)
    private EditText phone_et;
    @ViewInject(R.id.btn_add_patient)
    private Button add_patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, because BaseActivity injects the views there and
        // initTitleBar looks up the title bar in the injected layout.
        initTitleBar(true,"添加就诊人");
        initViews();
    }
    private void initViews() {
        add_patient.setText("确定");
    }

    /**
     * Checks name first, then ID number, then phone. The first check that fails shows a toast and
     * returns, so no request is sent until all three pass. Name and ID only have to be non-empty;
     * whether the phone passes depends on Utils.isMobileNO.
     */
    private void postData() {
        String patientId = patient_id_et.getText().toString();
        String patientName = patient_name_et.getText().toString();
        String phone = phone_et.getText().toString();
        if (TextUtils.isEmpty(patientName)){
            Utils.showShortText(this,"请输入正确的就诊人姓名");
            return;
        }
        if (TextUtils.isEmpty(patientId)){
            Utils.showShortText(this,"请输入正确的有效证件号");
            return;
        }
        if (!Utils.isMobileNO(phone)){
            Utils.showShortText(this,"请填写正确的手机号");
            return;
        }
        String token = Utils.getToken();
        RequestParams params = new RequestParams("https://gh.booking.example/createPatient");

        params.addBodyParameter("token",token);
        params.addBodyParameter("patientMobile",phone);
        params.addBodyParameter("patientName",patientName);
        params.addBodyParameter("patientIdNo",patientId);
        // The code field is always sent as an empty string.
        params.addBodyParameter("code","");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                Result patientResult = JSON.parseObject(result, Result.class);
                // Only a result of exactly 1 counts as success; any other value, including 0,
                // falls to the else branch and shows the server's message.
                if (patientResult.getResult() ==1){
                    Utils.showShortText(AddPatientActivity.this,"添加成功");
                    // Passes this activity to the same application object that registered it in
                    // BaseActivity.onCreate.
                    BaseApplication.getInstance().finish(AddPatientActivity.this);
                }else{
                    Utils.showShortText(AddPatientActivity.this,patientResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The exception and the isOnCallback flag are not inspected, so every failure
                // shows the same generic toast.
                Utils.showShortText(AddPatientActivity.this, "网络错误！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }
    /**
     * xUtils binds this private method to the button's clicks during the injection done in
     * BaseActivity.onCreate.
     */
    @Event(value = R.id.btn_add_patient)
    private void onAddPatientClick(View view){
        postData();
    }
}
