/*
 * Shows a hospital's introduction, honours and features, taken from a HospitalDTO passed as a
 * Serializable argument, in a header above the doctor list. initView fills those three texts at
 * once, then getHosAddress sends an HTTP request whose success callback writes the address into
 * the same header. hosAddress is kept as a field so that callback can reach it after initView
 * returns.
 */
package com.melnoza.bj114.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnoza.bj114.R;
import com.melnoza.bj114.activity.DutySourcesActivity3;
import com.melnoza.bj114.adapter.RecommendDoctorAdapter;
import com.melnoza.bj114.bean.Doctor;
import com.melnoza.bj114.bean.HospitalDTO;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IntroFragment2 extends Fragment {


    /**
     * Nothing in this class adds to this list, so the adapter only hosts the header.
     */
    private List<Doctor> doctorList = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecommendDoctorAdapter doctorAdapter;
    private HospitalDTO hospitalDTO;
    private TextView hosAddress;

    public static IntroFragment2 newInstance(HospitalDTO hospitalDTO) {
        Bundle args = new Bundle();
        IntroFragment2 fragment = new IntroFragment2();
        args.putSerializable("hospital", hospitalDTO);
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
        // The cast expects the object stored under "hospital" by newInstance, and must happen
        // before initView reads hospitalDTO.
        hospitalDTO = (HospitalDTO) getArguments().getSerializable("hospital");
        initView(view);
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        doctorAdapter = new RecommendDoctorAdapter(R.layout.doctor_item, doctorList);
        recyclerView.setAdapter(doctorAdapter);

        //设置头布局
        View headerView = getLayoutInflater().inflate(R.layout.hospital_head_vew2, null);
        doctorAdapter.addHeaderView(headerView);

        TextView youshiTv = headerView.findViewById(R.id.youshi_tv);
        TextView descTv = headerView.findViewById(R.id.desc_tv);
        TextView rongyuTv = headerView.findViewById(R.id.rongyu_tv);
        hosAddress = headerView.findViewById(R.id.tv_hos_address);

        // Only the introduction goes through Html.fromHtml. Honours and features are shown as
        // plain text after replaceString.
        descTv.setText(Html.fromHtml(DutySourcesActivity3.replaceString(hospitalDTO.getIntro())));
        rongyuTv.setText(DutySourcesActivity3.replaceString(hospitalDTO.getHonor()));
        youshiTv.setText(DutySourcesActivity3.replaceString(hospitalDTO.getFeature()));

        // The request starts only after the header views exist, because its callback writes into
        // hosAddress.
        getHosAddress(hospitalDTO.getYyname());
    }

    /**
     * 获取医院地址
     */
    private void getHosAddress(String yyname) {
        RequestParams requestParams = new RequestParams("https://www.medportal.example/wap.php?op=get_hospital_address");
        // The value passed in, the hospital's yyname, is sent as the "id" query parameter.
        requestParams.addQueryStringParameter("id", yyname);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);

                try {
                    // Only status 1 leads to reading data.address. Any other status leaves the
                    // address view as the layout set it.
                    if (jsonObject.getIntValue("status") == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        hosAddress.setText(data.getString("address"));
                    }

                } catch (Exception e) {

                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
