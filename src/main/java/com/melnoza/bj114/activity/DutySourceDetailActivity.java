/*
 * Shows the booking sources for one department on one date, followed by that department's doctors,
 * in a single list with pull-to-refresh and paged load-more. The DutySource passed in the intent
 * supplies the hospital, department and date. A refresh sends three separate requests: the duty
 * source list, which is replaced as a whole; a text value kept in url; and page 1 of the doctors.
 * Load-more asks for later doctor pages and appends them. Both lists are shared with
 * DutySourceDetailAdapter, so each successful response changes them in place and then notifies the
 * adapter. pageIndex decides whether a doctor response replaces or appends, and which refresh
 * state is ended.
 */
package com.melnoza.bj114.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.DutySourceDetailAdapter;
import com.melnoza.bj114.bean.Doctor;
import com.melnoza.bj114.bean.DoctorResult;
import com.melnoza.bj114.bean.DutySource;
import com.melnoza.bj114.bean.DutySourceDetail;
import com.melnoza.bj114.bean.DutySourceDetailResult;
import com.melnoza.bj114.utils.Constants;
import com.melnoza.bj114.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 号源详情
 */
@ContentView(R.layout.activity_duty_source_detail)
public class DutySourceDetailActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    @ViewInject(R.id.mListView)
    private ListView mListView;
    @ViewInject(R.id.rl_listview_refresh)
    private BGARefreshLayout mRefreshLayout;

    private DutySourceDetailAdapter dutySourceAdapter;
    /**
     * Shared by reference with the adapter and never reassigned, so changing the list and then
     * calling notifyDataSetChanged is enough to update the view.
     */
    private List<Doctor> doctorList = new ArrayList<>();
    /**
     * Filled only by requestDutySourceData. onItemClick uses its size to decide which rows are
     * duty sources and which are doctors.
     */
    private List<DutySourceDetail> dutySourceList = new ArrayList<>();
    private String departmentId;
    private String hospitalId;
    private String dutyDate;
    private String departmentName;
    /**
     * Set from the data.content field of the operate response, and empty until that response
     * succeeds. showDialog passes it to Utils.callPhone, and ghAction appends a booking path to
     * it.
     */
    private String url;
    private DutySource dutySource;
    /**
     * Page of doctors to request. refresh resets it to 1, loadMore raises it before sending, and a
     * failed load-more lowers it again. Callbacks read it when the response arrives, not when the
     * request was sent.
     */
    private int pageIndex = 1;
    // Retries in a row on "Service Temporarily Unavailable"; at most 3, reset on success.
    private int retries;
    private String hospitalName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "号源详情");
        titleBar.setImmersive(false);
        // initData runs before initViews because the refresh started at the end of initViews sends
        // requests built from the fields initData fills.
        initData();
        initViews();
    }

    private void initData() {
        Intent intent = getIntent();
        // The dutySource extra is required: it is dereferenced right away, so a missing extra
        // throws a NullPointerException here.
        dutySource = (DutySource) intent.getSerializableExtra("dutySource");
        hospitalName = getIntent().getStringExtra("hospitalName");
        departmentId = dutySource.getDepartmentId();
        departmentName = dutySource.getDepartmentName();
        hospitalId = dutySource.getHospitalId();
        dutyDate = dutySource.getDutyDate();
    }

    private void initViews() {
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        dutySourceAdapter = new DutySourceDetailAdapter(this, dutySourceList, doctorList);
        mListView.setAdapter(dutySourceAdapter);
        dutySourceAdapter.notifyDataSetChanged();
        mListView.setOnItemClickListener(this);
        // Starting the refresh programmatically goes through onBGARefreshLayoutBeginRefreshing and
        // refresh(), which is how the screen gets its first data.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        refresh();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // A page shorter than 10 items counts as the last page. Returning false tells the refresh
        // layout that no load-more started, so the load-more state is ended here directly.
        // doctorResult holds the latest page response; before the first one there is no more.
        if (doctorResult == null || doctorResult.getData().size() < 10) {
            mRefreshLayout.endLoadingMore();
            showToast("没有更多数据了");
            return false;
        } else {
            loadMore();
            return true;
        }
    }

    public void loadMore() {
        // The page is raised before the request is sent, so requestData reads the new value.
        pageIndex++;
        requestData();
    }

    /**
     * Latest doctor response, page 1 or later. It is replaced even when its status is not 1, and
     * the load-more check reads it.
     */
    DoctorResult doctorResult;

    public void refresh() {
        // Each of the three requests shows and dismisses the shared progress dialog on its own,
        // and they finish in any order. Only requestData ends the refresh or load-more animation.
        pageIndex = 1;
        requestDutySourceData();
        requestOutData();
        requestData();
    }

    private void endRefresh() {
        // Example: on page 1 this ends the pull-down refresh; after one load-more (page 2) it ends
        // the load-more footer instead.
        if (pageIndex > 1) {
            mRefreshLayout.endLoadingMore();
        } else {
            mRefreshLayout.endRefreshing();
        }
    }


    private void requestDutySourceData() {
        LogUtil.i("hospitalId=" + hospitalId + "& departmentId=" + departmentId + "&departmentName=" + departmentName
                + "&dutyDate=" + dutyDate);
        RequestParams params = new RequestParams("https://api.example/get_duty_source_list");
        params.addBodyParameter("hospitalId", hospitalId);
        params.addBodyParameter("departmentId", departmentId);
        params.addBodyParameter("departmentName", departmentName);
        params.addBodyParameter("dutyDate", dutyDate);
        params.addBodyParameter("appid", Constants.APPID);
        params.setConnectTimeout(1000 * 60);
        // With xUtils retries off, the text check in onError is the only retry. It reissues the
        // same request at once, at most 3 times, when the error mentions a temporary outage. Any
        // other error only closes the dialog.
        params.setMaxRetryCount(0);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                // retries is shared with requestData, so a success in either request resets the
                // count for both.
                retries = 0;
                DutySourceDetailResult dutySourceDetailResult = JSON.parseObject(result, DutySourceDetailResult.class);
                dutySourceList.clear();
                // getObj is the full list of duty sources, so old entries are cleared first rather
                // than merged.
                dutySourceList.addAll(dutySourceDetailResult.getObj());
                dutySourceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The check reads retries before adding one. With values 0, 1 and 2 the request is
                // sent again; the fourth matching failure sees 3 and stops. Because the counter is
                // shared, retries in requestData count toward this limit too.
                if (ex.getLocalizedMessage() != null && ex.getLocalizedMessage().contains("Service Temporarily Unavailable") && retries++ < 3) {
                    requestDutySourceData();
                }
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

    private void requestOutData() {
        dialog.show();
        RequestParams params = new RequestParams("https://api.example/operate");
        params.addQueryStringParameter("tag", "guahao");
        params.addQueryStringParameter("appid", Constants.APPID);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                // The value is read from the data object's content field.
                url = jsonObject.getJSONObject("data").getString("content");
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
     * 按科室名分页获取医生列表
     */
    private void requestData() {
        dialog.show();
        RequestParams params = new RequestParams("https://api.example/hospital/getdoc");
        params.addQueryStringParameter("hospitalid", "");
        params.addQueryStringParameter("page", pageIndex + "");
        // Doctors are selected by department name and page number.
        params.addQueryStringParameter("catname", departmentName);
        params.addQueryStringParameter("appid", Constants.APPID);
        params.setConnectTimeout(1000 * 60);
        params.setMaxRetryCount(0);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                retries = 0;
                doctorResult = JSON.parseObject(result, DoctorResult.class);
                // Status 1 means data is present. Page 1 clears the list and refills it; later
                // pages append to it. On any other status the list stays as it was and only a
                // toast is shown.
                if (doctorResult.getStatus() == 1) {
                    if (pageIndex > 1) {
                        doctorList.addAll(doctorResult.getData());
                    } else {
                        doctorList.clear();
                        doctorList.addAll(doctorResult.getData());
                    }
                    dutySourceAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(DutySourceDetailActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                }
                endRefresh();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed load-more puts pageIndex back. Example: loading page 3 fails, pageIndex
                // returns to 2, and the next load-more asks for page 3 again.
                if (ex.getLocalizedMessage() != null && ex.getLocalizedMessage().contains("Service Temporarily Unavailable") && retries++ < 3) {
                    requestData();
                } else if (pageIndex > 1) {
                    // the failed page is asked for again by the next load-more
                    mRefreshLayout.endLoadingMore();
                    pageIndex--;
                }
                dialog.dismiss();
                endRefresh();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dialog.dismiss();
                endRefresh();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
                endRefresh();
            }
        });


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions below dutySourceList.size() are duty source rows. The position equal to that
        // size opens nothing, and positions after it map to doctors.
        if (position < dutySourceList.size()) {
            DutySourceDetail dutySourceDetail = dutySourceList.get(position);
            Intent intent = new Intent(this, Gh114Activity.class);
            intent.putExtra("sourceDetail", dutySourceDetail);
            intent.putExtra("dutySource", dutySource);
            intent.putExtra("departmentName", departmentName);
            intent.putExtra("hospitalName", hospitalName);
            startActivity(intent);
        } else if (position > dutySourceList.size()) {
            // The offset skips the duty sources and one extra position. Example: with 3 duty
            // sources, position 4 opens doctorList.get(0).
            Doctor doctor = doctorList.get(position - dutySourceList.size() - 1);
            Intent intent = new Intent(this, DoctorDetailActivity.class);
            intent.putExtra("yid", doctor.getUserid());
            intent.putExtra("cost", doctor.getCost());
            intent.putExtra("hospitalId", doctor.getHospitalid());
            intent.putExtra("yibao", doctor.getYibao());
            intent.putExtra("hospitalName", doctor.getHospital());
            intent.putExtra("departmentName", departmentName);
            startActivity(intent);
        }

    }

    /**
     * The negative button, labelled agree, calls Utils.callPhone with url. The positive button,
     * labelled refuse, has no callback.
     */
    private void showDialog() {
        new MaterialDialog.Builder(this)
                .title("服务提醒")
                .content("本服务由北京市预约挂号统一平台提供，相关服务和责任将由该平台承担。现在拨打预约电话？")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Utils.callPhone(DutySourceDetailActivity.this, url);
                    }
                })
                .negativeText("同意")
                .positiveText("拒绝")
                .show();
    }

    private void requestPermission() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // From API 23 on, CALL_PHONE must be granted at runtime. Below that it is granted at
        // install, so the dialog is shown right away.
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            // 检查当前是否授予了打电话权限
            int callPhonePermission = ContextCompat.checkSelfPermission(DutySourceDetailActivity.this,
                    Manifest.permission.CALL_PHONE);
            if (callPhonePermission != PackageManager.PERMISSION_GRANTED) {
                // 没有授予权限，请求它。
                // 请求权限。从请求权限回调，处理权限的结果。
                ActivityCompat.requestPermissions(DutySourceDetailActivity.this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        CALL_PHONE);
            } else {
                showDialog();
            }
        } else {
            showDialog();
        }
    }

    /**
     * Request code that links requestPermissions to onRequestPermissionsResult.
     */
    private static final int CALL_PHONE = 1021;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CALL_PHONE) {
            // grantResults can be empty when the permission request is interrupted, so the length
            // is checked before reading index 0.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showDialog();
            } else {
                // 设置权限被拒绝后的逻辑
                showToast("您已禁止打电话功能");
            }
        }
    }


    private void ghAction() {

        try {
            // Appends the appointment path for this hospital, department and date to url, which
            // comes from requestOutData. Only departmentName is URL-encoded, as UTF-8.
            url += "common/dutysource/appoint/" + hospitalId + "/" + departmentId + ".htm" +
                    "?dutyDate=" + dutyDate + "&departmentName=" + URLEncoder.encode(departmentName, "UTF-8") +
                    "&jingdu=&weidu=";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Opens the built address in WebViewActivity with a fixed title.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "北京114预约挂号");
        startActivity(intent);

    }


}
