/*
 * Shows the signed-in user's patients in a list and lets the user add or delete one. Each time the
 * screen starts, it posts the stored token to the patient endpoint and copies the returned
 * patients into the list the adapter was built on. A long press on a row asks for confirmation,
 * posts that patient's identifiers to the delete endpoint, and reloads the list on success. Both
 * requests show the inherited loading dialog and close it in their callbacks.
 */
package com.melnoza.bj114.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.JzrAdapter;
import com.melnoza.bj114.bean.Patient;
import com.melnoza.bj114.bean.PatientsResultData;
import com.melnoza.bj114.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_jzr)
public class JzrActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {

    @ViewInject(R.id.mListView)
    private ListView mListView;
    /**
     * Footer row under the list; it sits at the position just past the last patient, which
     * onItemLongClick filters out.
     */
    private View       mFooter;
    private JzrAdapter adapter;
    /**
     * Backing list shared with the adapter; it is only changed in place (clear, addAll), so the
     * adapter keeps seeing the same instance and notifyDataSetChanged is enough.
     */
    private List<Patient> objects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "就诊人管理");
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loading here rather than in onCreate reloads the list whenever the screen comes back to
        // the front, for example after AddPatientActivity closes, so a newly added patient
        // appears.
        requestData();
    }

    private void initViews() {
        mListView.setOnItemLongClickListener(this);

        mFooter = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        mListView.addFooterView(mFooter);
        mListView.setFooterDividersEnabled(false);

        adapter = new JzrAdapter(this, objects);
        mListView.setAdapter(adapter);

        findViewById(R.id.btn_add_patient).setOnClickListener(view -> {
            Intent intent = new Intent(JzrActivity.this, AddPatientActivity.class);
            startActivity(intent);
        });

    }

    private void requestData() {
        dialog.show();

        RequestParams params = new RequestParams("https://api.clinic-app.example/patients");
        params.addBodyParameter("token", Utils.getToken());

        // The reply is parsed into PatientsResultData; result 1 replaces all rows with the
        // returned patients, and any other value shows the server message. xUtils calls onFinished
        // after success, error or cancel, so the dialog closes on every path.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                PatientsResultData data = JSON.parseObject(result, PatientsResultData.class);
                if (data.getResult() == 1) {
                    objects.clear();
                    objects.addAll(data.getObj().getPatients());
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(JzrActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * A patient whose getIs114() equals 1 gets no dialog and the press is consumed by returning
     * true; other patients get a confirm dialog and are deleted only on the positive button.
     * Example: with 3 patients, position 3 is the footer and returns false at once.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer view has no patient behind it
        if (position >= objects.size()) {
            return false;
        }
        Patient patient = objects.get(position);

        if (patient.getIs114().equals(1)) {
            return true;
        }

        new MaterialDialog.Builder(this)
                .content("是否要删除该就诊人？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        deletePatient(patient);
                    }
                }).show();

        return false;
    }

    private void deletePatient(Patient patient) {
        dialog.show();
        RequestParams params = new RequestParams("https://api.clinic-app.example/delete_patient");
        params.addBodyParameter("token", Utils.getToken());
        // Sends the ID number, the numeric patient id as text and the mobile number, all taken
        // from the selected Patient.
        params.addBodyParameter("patientNo", patient.getPatientIdNo());
        params.addBodyParameter("patientId",
                String.valueOf(patient.getPatientId()));
        params.addBodyParameter("patientMobile",
                patient.getPatientMobileNo());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                // Read as a generic JSONObject rather than a bean; result 1 shows a success toast
                // and calls requestData, which shows the dialog again and refreshes the rows,
                // while other values show the server message.
                JSONObject jsonObject = JSON.parseObject(result);
                int code = jsonObject.getInteger("result");
                if (code == 1) {
                    showToast("删除成功");
                    requestData();
                } else {
                    showToast(jsonObject.getString("message"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }
}
