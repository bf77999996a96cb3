/*
 * Shows a hospital introduction given as an HTML string. newInstance stores it under "text",
 * onViewCreated reads it into mText, and initView renders it with Html.fromHtml into a header
 * placed above the doctor list.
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

import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.RecommendDoctorAdapter;
import com.melnoza.bj114.bean.Doctor;

import java.util.ArrayList;
import java.util.List;

public class IntroFragment extends Fragment {


    private TextView introTv;
    private String mText;
    /**
     * Nothing in this class adds to this list, so the adapter only hosts the header.
     */
    private List<Doctor> doctorList = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecommendDoctorAdapter doctorAdapter;

    public static IntroFragment newInstance(String text) {
        Bundle args = new Bundle();
        IntroFragment fragment = new IntroFragment();
        args.putString("text", text);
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
        // Must be read before initView, which renders mText into the header.
        mText = getArguments().getString("text");
        initView(view);
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        doctorAdapter = new RecommendDoctorAdapter(R.layout.doctor_item, doctorList);
        recyclerView.setAdapter(doctorAdapter);

        //设置头布局
        View headerView = getLayoutInflater().inflate(R.layout.hos_intro_view, null);
        doctorAdapter.addHeaderView(headerView);

        introTv = headerView.findViewById(R.id.descTv);
        introTv.setText(Html.fromHtml(mText));
    }
}
