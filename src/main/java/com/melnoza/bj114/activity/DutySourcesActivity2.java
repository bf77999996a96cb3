/*
 * Shows a paged list of doctors for one hospital and category, fetched over HTTP, with
 * pull-to-refresh, load-more and a sort panel. onCreate reads the intent extras and calls
 * initViews, which wires the adapter and starts the first refresh; the refresh delegate, refresh,
 * loadMore and the sort confirm button all lead to requestData. The shared pageIndex decides
 * whether a response replaces or extends doctorList, and which indicator endRefresh stops.
 * doctorResult keeps the last response so load-more can tell whether another page may exist.
 */
package com.melnoza.bj114.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.DoctorFilterAdapter;
import com.melnoza.bj114.bean.Doctor;
import com.melnoza.bj114.bean.DoctorResult;
import com.melnoza.bj114.utils.Constants;
import com.melnoza.bj114.utils.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_duty_sources2)
public class DutySourcesActivity2 extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate ,View.OnClickListener{
    @ViewInject(R.id.rl_listview_refresh)
    private BGARefreshLayout mRefreshLayout;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.sortRV)
    private RecyclerView sortRV;
    /**
     * 1-based page sent as "page"; besides the request, it steers the clear-or-append choice and
     * endRefresh.
     */
    private int pageIndex = 1;
    // Re-sends in a row after "Service Temporarily Unavailable", at most 3; reset on success.
    private int retries;
    /**
     * Both come from the intent and go out unchanged as query parameters; catname is forced to ""
     * when missing.
     */
    private String hospitalId, catname;
    private DoctorFilterAdapter adapter;
    private List<Doctor> doctorList = new ArrayList<>();
    /**
     * Label of the chosen sort, compared by equals in the sort panel to mark the selected row.
     */
    private String order = "综合排序";
    /**
     * orderby value sent with each request; "" goes with the default first label.
     */
    private String sort = "";
    /**
     * Parallel to orderList1: the same index gives a label and its orderby value.
     */
    private List<String> orderList = new ArrayList<>();
    private List<String> orderList1 = new ArrayList<>();
    @ViewInject(R.id.ll_sort_view)
    private LinearLayout llSortView;
    @ViewInject(R.id.tv_sort_cancel)
    private TextView tvSortCancel;
    @ViewInject(R.id.tv_sort_confirm)
    private TextView tvSortConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hospitalId = getIntent().getStringExtra("hospitalId");
        catname = getIntent().getStringExtra("catname");
        String title = getIntent().getStringExtra("title");
        catname = TextUtils.isEmpty(catname) ? "" : catname;
        // Any non-empty title extra shows catname as the title; without one a fixed title is used.
        if (TextUtils.isEmpty(title))
            initTitleBar(true, "有号医生");
        else
            initTitleBar(true, catname);
        initViews();
    }


    /**
     * 获取数据
     */
    private void requestData() {
        dialog.show();
        RequestParams entity = new RequestParams("https://www.clinic-api.example/wap.php?op=getdoc");
        entity.addQueryStringParameter("hospitalid", hospitalId);
        entity.addQueryStringParameter("catname", catname);
        entity.addQueryStringParameter("page", "" + pageIndex);
        entity.addQueryStringParameter("appid", Constants.APPID);
        entity.addQueryStringParameter("orderby", sort);
        // Connect timeout of 60 000 ms.
        entity.setConnectTimeout(1000 * 60);
        // The library's own retries are off, so the only re-sends are the ones in onError.
        entity.setMaxRetryCount(0);
        x.http().get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                // Stored in the field so onBGARefreshLayoutBeginLoadingMore can judge the last
                // page size.
                doctorResult = JSON.parseObject(result, DoctorResult.class);
                retries = 0;
                if (doctorResult.getStatus() == 1) {
                    // Page 1 replaces the list; later pages are appended to it.
                    if (pageIndex <= 1) {
                        doctorList.clear();
                    }
                    doctorList.addAll(doctorResult.getData());
                    // A successful status with no items still shows a hint to the user.
                    if (doctorResult.getData().size() < 1) {
                        showToast("没有找到医生，请换个方式再试试！");
                    }
                } else {
                    Toast.makeText(DutySourcesActivity2.this, "暂无数据", Toast.LENGTH_SHORT).show();
                }
                // Runs whatever the status, so a cleared list is also redrawn.
                adapter.notifyDataSetChanged();
                endRefresh();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                String message = ex.getLocalizedMessage();
                // Re-sends the same page and sort, up to 3 times in a row.
                boolean retry = message != null && message.contains("Service Temporarily Unavailable") && retries++ < 3;
                if (retry) {
                    requestData();
                }
                dialog.dismiss();
                endRefresh();
                // A failed load-more steps back, so the next one asks for the same page again.
                if (!retry && pageIndex > 1) pageIndex--;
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

    private void initViews() {
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        // The adapter holds doctorList itself, so clearing or appending to it and then notifying
        // updates the view.
        adapter = new DoctorFilterAdapter(R.layout.doctor_item2, doctorList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Triggers the refresh delegate, which performs the first load.
        mRefreshLayout.beginRefreshing();
        // position indexes doctorList directly, so the list and the adapter must stay in step.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            Doctor doctor = doctorList.get(position);
            Intent intent = new Intent(DutySourcesActivity2.this, DoctorDetailActivity.class);
            intent.putExtra("yid", doctor.getUserid());
            intent.putExtra("hospitalName",doctor.getHospital());
            intent.putExtra("hospitalId",doctor.getHospitalid());
            intent.putExtra("catname", doctor.getCatname());
            intent.putExtra("cost", doctor.getCost());
            intent.putExtra("cost2", doctor.getCost2());
            intent.putExtra("yibao", doctor.getYibao());
            intent.putExtra("doctor", doctor);
            startActivity(intent);
        });
        // The filter icon only shows the sort panel; nothing is fetched until confirm.
        titleBar.addAction(new TitleBar.ImageAction(R.mipmap.shaixuan) {
            @Override
            public void performAction(View view) {
                llSortView.setVisibility(View.VISIBLE);
            }
        });

        orderList.add("综合排序");
        orderList.add("医保报销");
        orderList.add("职称");
        orderList.add("好评");
        orderList1.add("");
        orderList1.add("yibao");
        orderList1.add("title");
        orderList1.add("praise");
        // Called after both lists are filled, since the sort adapter shows orderList.
        initSortView();
        llSortView.setOnClickListener(this);
        tvSortCancel.setOnClickListener(this);
        tvSortConfirm.setOnClickListener(this);
    }

    private void initSortView() {
        sortRV.setLayoutManager(new LinearLayoutManager(this));
        // Local adapter, separate from the doctor adapter field.
        BaseQuickAdapter adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.sort_item, orderList) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, String s) {
                baseViewHolder.setText(R.id.tv_sort_name, s);

                TextView textView = baseViewHolder.getView(R.id.tv_sort_name);
                // The row whose label equals order gets the highlight colour and the check icon.
                if (s.equals(order)) {
                    textView.setTextColor(mContext.getResources().getColor(R.color.default_color));
                    baseViewHolder.setVisible(R.id.iv_selected, true);
                } else {
                    textView.setTextColor(mContext.getResources().getColor(R.color.text_black));
                    baseViewHolder.setVisible(R.id.iv_selected, false);
                }
                dialog.dismiss();
            }
        };
        adapter.notifyDataSetChanged();
        sortRV.setAdapter(adapter);
        // A tap only records the choice and redraws; e.g. position 1 sets sort to "yibao". The
        // request waits for confirm.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            order = orderList.get(position);
            sort = orderList1.get(position);
            adapter.notifyDataSetChanged();
        });

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        refresh();
    }

    DoctorResult doctorResult;

    /**
     * Returning false tells the layout that no load-more is under way.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // No result yet or a short last page means there is nothing more to load
        if (doctorResult == null || doctorResult.getData() == null || doctorResult.getData().size() < 10) {
            mRefreshLayout.endLoadingMore();
            showToast("没有更多数据了");
            return false;
        } else {
            loadMore();
            return true;
        }
    }

    /**
     * The page is raised before the request; a failure in onError lowers it again.
     */
    public void loadMore() {
        pageIndex++;
        requestData();
    }

    /**
     * Clears and redraws first, so stale rows are gone while page 1 loads.
     */
    public void refresh() {
        pageIndex = 1;
        doctorList.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }

    private void endRefresh() {
        // Above page 1 the request was a load-more, so that indicator is stopped instead of the
        // pull-down one.
        if (pageIndex > 1) {
            mRefreshLayout.endLoadingMore();
        } else {
            mRefreshLayout.endRefreshing();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the panel backdrop match no case and do nothing.
        switch (v.getId()){
            case R.id.tv_sort_cancel:
                llSortView.setVisibility(View.GONE);
                break;
            case R.id.tv_sort_confirm:
                llSortView.setVisibility(View.GONE);
                // The list is not cleared here; with pageIndex at 1, onSuccess replaces it when
                // the new sort's page arrives.
                pageIndex = 1;
                requestData();
                break;
        }
    }

}
