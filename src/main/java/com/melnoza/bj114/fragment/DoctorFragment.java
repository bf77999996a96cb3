/*
 * Shows a paged list of doctors for one hospital and department, fetched over HTTP and parsed with
 * fastjson. onViewCreated reads the two arguments stored by newInstance, then initView builds the
 * list with a title header and asks for page 1. Each load-more raises pageIndex before requestData
 * runs. The callback replaces the list on page 1, appends on later pages, and steps pageIndex back
 * when a page fails. Tapping a row opens the detail screen with that doctor's fields as extras.
 */
package com.melnoza.bj114.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.melnoza.bj114.R;
import com.melnoza.bj114.activity.DoctorDetailActivity;
import com.melnoza.bj114.adapter.RecommendDoctorAdapter;
import com.melnoza.bj114.bean.Doctor;
import com.melnoza.bj114.bean.DoctorResult;
import com.melnoza.bj114.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DoctorFragment extends Fragment {


    private String hosId;
    private String deptName;

    private List<Doctor> doctorList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RecommendDoctorAdapter doctorAdapter;
    /**
     * 1-based page number sent to the server. Page 1 replaces doctorList, and any higher page
     * appends to it.
     */
    private int pageIndex = 1;
    // Retries in a row on "Service Temporarily Unavailable"; at most 3, reset on success.
    private int retries;


    /**
     * The first parameter is stored under "text" and read back as hosId, so it carries the
     * hospital id used in the query.
     */
    public static DoctorFragment newInstance(String text, String deptName) {
        Bundle args = new Bundle();
        DoctorFragment fragment = new DoctorFragment();
        args.putString("text", text);
        args.putString("deptName", deptName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recommend_doctor_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs the arguments set by newInstance, and must run before initView because the first
        // requestData reads hosId and deptName.
        hosId = getArguments().getString("text");
        deptName = getArguments().getString("deptName");
        initView(view);
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // doctorList is handed to the adapter here and later filled in place by requestData,
        // followed by notifyDataSetChanged.
        doctorAdapter = new RecommendDoctorAdapter(R.layout.doctor_item, doctorList);
        mRecyclerView.setAdapter(doctorAdapter);

        View headerView = getLayoutInflater().inflate(R.layout.title_item2, null);
        doctorAdapter.addHeaderView(headerView);

        // Page 1 is requested before the load-more listener is set, so the first load always uses
        // pageIndex 1.
        requestData();

        doctorAdapter.setOnLoadMoreListener(() -> {
            // The increment comes before the request, and onError undoes it so the same page can
            // be asked for again.
            pageIndex++;
            requestData();
        }, mRecyclerView);

        doctorAdapter.setOnItemClickListener((adapter, view1, position) -> {
            // The tapped position indexes doctorList directly.
            Doctor doctor = doctorList.get(position);
            Intent intent = new Intent(getContext(), DoctorDetailActivity.class);
            intent.putExtra("yid", doctor.getUserid());
            intent.putExtra("hospitalName", doctor.getHospital());
            intent.putExtra("hospitalId", doctor.getHospitalid());
            intent.putExtra("departmentName", doctor.getCatname());
            intent.putExtra("cost", doctor.getCost());
            intent.putExtra("cost2", doctor.getCost2());
            intent.putExtra("yibao", doctor.getYibao());
            intent.putExtra("doctor", doctor);
            startActivity(intent);
        });
    }


    /**
     * 获取医生数据
     */
    private void requestData() {
        RequestParams requestParams = new RequestParams("https://www.medportal.example/wap.php?op=getdoc");
        requestParams.addQueryStringParameter("hospitalid", hosId);
        requestParams.addQueryStringParameter("catname", deptName);
        requestParams.addQueryStringParameter("page", pageIndex + "");
        requestParams.addQueryStringParameter("appid", Constants.APPID);
        // With a 60-second connect timeout and library retries set to 0, the retry counter in
        // onError is the only retry path.
        requestParams.setConnectTimeout(60 * 1000);
        requestParams.setMaxRetryCount(0);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                // Any success, even one with a non-1 status, resets the retry budget for the next
                // error.
                retries = 0;
                DoctorResult doctorResult = JSON.parseObject(result, DoctorResult.class);
                // Status 1 means getData holds this page's doctors. Any other status takes the
                // no-data branch.
                if (doctorResult.getStatus() == 1) {
                    if (pageIndex > 1) {
                        doctorList.addAll(doctorResult.getData());
                    } else {
                        doctorList.clear();
                        doctorList.addAll(doctorResult.getData());
                    }
                    doctorAdapter.notifyDataSetChanged();
                    // A page with fewer than 10 rows counts as the last one. For example, 7 rows
                    // calls loadMoreEnd and stops further loads, while exactly 10 calls
                    // loadMoreComplete, so one more page is asked for, even if it comes back
                    // empty.
                    if (doctorResult.getData().size() < 10) {
                        doctorAdapter.loadMoreEnd();
                    } else {
                        doctorAdapter.loadMoreComplete();
                    }
                } else {
                    // A non-1 status shows a short toast and ends load-more, leaving the rows
                    // already shown in place.
                    Toast.makeText(getContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                    doctorAdapter.loadMoreEnd();
                }

                // A successful, non-empty page removes every header, including the title header
                // from initView; otherwise the empty-state view is added as a header while the
                // list is empty.
                if (doctorResult.getStatus() == 1 && doctorResult.getData().size() >= 1) {
                    doctorAdapter.removeAllHeaderView();
                } else if (doctorList.isEmpty()) {
                    doctorAdapter.addHeaderView(getLayoutInflater().inflate(R.layout.empty_view2, null));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                String message = ex.getLocalizedMessage();
                // Only an error whose message contains this text sends the same page again, at most
                // 3 times; other errors leave the list as it is and the next load-more asks again.
                if (message != null && message.contains("Service Temporarily Unavailable") && retries++ < 3) {
                    requestData();
                } else {
                    doctorAdapter.loadMoreFail();
                    if (pageIndex > 1) pageIndex--;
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

}
