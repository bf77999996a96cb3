/*
 * Shows a grid of popular departments, loaded once in onCreate, and fetches a jump type again on
 * every onResume. The grid's adapter and click listener are set only after the department list
 * arrives, so hotDepartments is set before any tap. A tap opens a hospital list for the department
 * when the latest jump type is "hospital", and a duty-source screen keyed by the department name
 * otherwise.
 */
package com.melnoza.bj114.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.HotDepartmentAdapter;
import com.melnoza.bj114.bean.HotDepartment;
import com.melnoza.bj114.bean.JumpTypeResult;
import com.melnoza.bj114.httputils.CallBackUtil;
import com.melnoza.bj114.httputils.OkHttpUtil;
import com.melnoza.bj114.utils.Constants;

import java.util.List;

import okhttp3.Call;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_hot_departments)
public class HotDepartmentsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.gridView)
    private GridView gridView;
    private HotDepartmentAdapter adapter;
    private List<HotDepartment> hotDepartments;
    /**
     * Set by the jump-type request. It is null until the first response, and while null, taps go
     * to the duty-source screen.
     */
    private JumpTypeResult jumpTypeResult;
    // Immediate retries of the departments after "Service Temporarily Unavailable", reset on success.
    private int retries;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "热门科室");
        titleBar.setImmersive(false);
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on each resume, so a changed type applies to the next tap.
        requestJumpType();
    }

    /**
     * Runs after each successful load and builds a new adapter over the newly parsed list.
     */
    private void initViews() {
        adapter = new HotDepartmentAdapter(this, hotDepartments);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gridView.setOnItemClickListener(this);
    }

    private void requestJumpType() {
        String url = "https://www.dengta120.com/wap.php?op=listtype&appid=" + Constants.APPID;
        OkHttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                jumpTypeResult = JSON.parseObject(response, JumpTypeResult.class);
            }

            // A failure keeps the earlier jumpTypeResult.
            @Override
            public void onFailure(Call call, Exception e) {

            }
        });
    }

    /**
     * Fetches departments for the app id; the response's "data" field is parsed as the department
     * array.
     */
    private void requestData() {
        RequestParams params = new RequestParams("https://gh114.dengta120.com/hospital/getyycat");
        params.addQueryStringParameter("appid", Constants.APPID);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                JSONObject jsonObject = JSON.parseObject(result);
                hotDepartments = JSON.parseArray(jsonObject.getString("data"), HotDepartment.class);
                retries = 0;
                initViews();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Retries only on this message, at most 3 times in a row. Any other error leaves the
                // grid empty.
                if (ex.getLocalizedMessage() != null && ex.getLocalizedMessage().contains("Service Temporarily Unavailable") && retries++ < 3) {
                    requestData();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HotDepartment department = hotDepartments.get(position);
        Intent intent;
        // Only the exact type "hospital" leads to HospitalListActivity, which gets the name as
        // catname and sId as a string catid.
        if (jumpTypeResult != null && jumpTypeResult.getType().equals("hospital")) {
            intent = new Intent(this, HospitalListActivity.class);
            intent.putExtra("catname", department.getName());
            intent.putExtra("catid", "" + department.getsId());
        } else {
            // Every other case passes the department name as title and catname, a fixed
            // localHospitalId, empty hospital and department ids, and showTitle false.
            intent = new Intent(this, DutySourcesActivity2.class);
            intent.putExtra("localHospitalId", "99123");
            intent.putExtra("title", department.getName());
            intent.putExtra("catname", department.getName());
            intent.putExtra("hospitalId", "");
            intent.putExtra("departmentId", "");
            intent.putExtra("hospital_url", "");
            intent.putExtra("hospitalName", "");
            intent.putExtra("showTitle", false);
        }
        startActivity(intent);
    }
}
