/*
 * Shows one hospital's details in a list header and, below it, a paged list of its doctors that
 * can be filtered by department tabs built from the server reply. init reads hosId, catname and
 * hosBean from the intent, builds the main doctor adapter and the pull-to-refresh layout, then
 * inflates the header with the hospital info, a horizontal doctor strip, a tab bar and a grid of
 * the same tabs. Every load goes through getDoctorList, which reads the shared page and catName
 * fields. The first reply fills catList and builds the tabs. Tab selection, pull-to-refresh and
 * load-more change page or catName and call getDoctorList again. The gl flag, taken from hosBean
 * at start and from each reply after that, decides whether the strip, the comment area and the
 * second doctor list are shown.
 */
package com.melnoza.bj114.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.DoctorListAdapter3;
import com.melnoza.bj114.adapter.TabAdapter;
import com.melnoza.bj114.bean.Doctor2;
import com.melnoza.bj114.bean.HosBean;
import com.melnoza.bj114.datamodel.GlHosResult;
import com.melnoza.bj114.datamodel.Hospital;
import com.melnoza.bj114.utils.Constants;
import com.google.android.material.tabs.TabLayout;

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
 * Implements the refresh delegate so that a pull-down reloads from page 1; paging further is
 * driven by the list adapter's load-more, not by this delegate.
 */
@ContentView(R.layout.activity_hospital_detail2)
public class GlHospitalActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    @ViewInject(R.id.back)
    ImageView back;
    @ViewInject(R.id.hospital_list_rv)
    RecyclerView doctorListRv;
    /**
     * Feeds the horizontal strip mzRv from data, separate from doctorListAdapter, which feeds the
     * main list from dataBeanList.
     */
    private DoctorListAdapter3 doctorAdapter;
    @ViewInject(R.id.rl_listview_refresh)
    BGARefreshLayout mRefreshLayout;

    private DoctorListAdapter3 doctorListAdapter;
    private String hosId;
    /**
     * One-based page number sent to the server; reset to 1 on refresh and on tab change, raised by
     * load-more, and lowered again when that page fails.
     */
    private int page = 1;
    private View headView;
    private TextView tvHosAddress;
    private TextView tvHosName;
    private TextView tvLevel;
    private TextView tvTag;
    private TextView tvHosIntro;
    private ImageView ivHosLogo;
    private LinearLayout llComment;
    /**
     * Holds a "全部" entry at index 0 followed by the server's categories; tab positions in
     * tabLayout and item positions in rvTabs both come from this list, so an index means the same
     * category in all three. It stays empty until the first successful reply, and that emptiness
     * is what triggers building the tabs.
     */
    private List<GlHosResult.Cat> catList = new ArrayList<>();

    private TabLayout tabLayout;
    private TextView tvDeptName;
    private ImageView deptMoreIv;
    private RecyclerView rvTabs;
    private TabAdapter tabAdapter;
    /**
     * Department filter sent as the catname query parameter; it starts from the intent extra and
     * is then replaced by the selected tab's name.
     */
    private String catName;
    private LinearLayout llMenZhen;
    private RecyclerView mzRv;
    private TextView tvAbc, tvAbc2;
    private TextView tvMenZhen;

    /**
     * dataBeanList backs the main list and grows page by page; data backs the strip and is
     * replaced on each reply.
     */
    private List<Doctor2> dataBeanList;
    private List<Doctor2> data;
    private LinearLayout rlChuZhen;
    private HosBean hosBean;

    protected void init() {
        back.setOnClickListener(v -> finish());
        mRefreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(GlHospitalActivity.this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        Intent intent = getIntent();
        hosId = intent.getStringExtra("hosId");
        catName = intent.getStringExtra("catname");
        hosBean = (HosBean) getIntent().getSerializableExtra("hosBean");
        dataBeanList = new ArrayList<>();
        data = new ArrayList<>();
        doctorListRv.setLayoutManager(new LinearLayoutManager(this));
        // A hosBean whose gl is "0" gets the three-argument constructor with false; any other gl
        // value, or no hosBean at all, gets the two-argument one.
        if (hosBean != null) {
            if ("0".equals(hosBean.getGl())) {
                doctorListAdapter = new DoctorListAdapter3(R.layout.item_doctor_list2, dataBeanList, false);
            } else {
                doctorListAdapter = new DoctorListAdapter3(R.layout.item_doctor_list2, dataBeanList);
            }
        } else {
            doctorListAdapter = new DoctorListAdapter3(R.layout.item_doctor_list2, dataBeanList);
        }

        // setListener installs the click handler on doctorListAdapter, so it must run after the
        // adapter is assigned above.
        setListener();
        doctorListRv.setAdapter(doctorListAdapter);

        // page is raised before the request, so getDoctorList fetches the next page; onError
        // lowers it again if that request fails.
        doctorListAdapter.setOnLoadMoreListener(() -> {
            page++;
            getDoctorList();
        }, doctorListRv);

        // Runs after the adapter exists because the header is added to it, and before initData so
        // the header views exist when the first reply arrives.
        initHeadView();
    }

    private void initHeadView() {
        headView = getLayoutInflater().inflate(R.layout.hos_detail_head_vew, null);
        doctorListAdapter.addHeaderView(headView);

        tabLayout = headView.findViewById(R.id.tab_layout);

        tvDeptName = headView.findViewById(R.id.tv_dept_name);
        tvHosAddress = headView.findViewById(R.id.tv_hos_address);
        tvHosName = headView.findViewById(R.id.tv_hos_name);
        tvHosIntro = headView.findViewById(R.id.tv_hos_intro);
        tvLevel = headView.findViewById(R.id.tv_level);
        tvTag = headView.findViewById(R.id.tv_tag);
        ivHosLogo = headView.findViewById(R.id.iv_hos_logo);
        llComment = headView.findViewById(R.id.ll_comment);
        llMenZhen = headView.findViewById(R.id.ll_menzhen);
        rlChuZhen = headView.findViewById(R.id.rlChuZhen);

        deptMoreIv = headView.findViewById(R.id.dept_more_iv);

        // rvTabs is assigned further down in initHeadView, but this listener only reads it when
        // tapped, after that assignment has run.
        deptMoreIv.setOnClickListener(v -> {
            if (rvTabs.getVisibility() == View.GONE) {
                rvTabs.setVisibility(View.VISIBLE);
            } else {
                rvTabs.setVisibility(View.GONE);
            }
        });

        mzRv = headView.findViewById(R.id.mzRv);
        tvAbc = headView.findViewById(R.id.abc);
        tvAbc2 = headView.findViewById(R.id.abc2);
        mzRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        doctorAdapter = new DoctorListAdapter3(R.layout.item_doctor_list4, data);
        setListener();
        mzRv.setAdapter(doctorAdapter);

        rvTabs = headView.findViewById(R.id.rvTabs);
        rvTabs.setVisibility(View.GONE);
        tabAdapter = new TabAdapter(R.layout.item_tab, catList);
        rvTabs.setLayoutManager(new GridLayoutManager(this, 4));
        rvTabs.setAdapter(tabAdapter);

        // Grid position equals tab position because both come from catList; selecting the tab
        // fires onTabSelected, which reloads the list for that category.
        tabAdapter.setOnItemClickListener((adapter, view, position) -> {
            tabLayout.getTabAt(position).select();
            rvTabs.setVisibility(View.GONE);
        });

        TextView tvShowMore = headView.findViewById(R.id.tv_show_more);
        tvShowMore.setOnClickListener(v -> {
            // Two lines is the collapsed state and 100 the expanded one; the label switches
            // between "收起" and "展开" to match.
            if (tvHosIntro.getMaxLines() == 2) {
                tvHosIntro.setMaxLines(100);
                tvShowMore.setText("收起");
            } else {
                tvHosIntro.setMaxLines(2);
                tvShowMore.setText("展开");
            }
        });

        // The position indexes into data, the strip's own list, not dataBeanList; the extras sent
        // are the same as for a tap in the main list.
        doctorAdapter.setOnItemClickListener((adapter, view, position) -> {
            Doctor2 dataBean = data.get(position);

            Intent intent = new Intent(GlHospitalActivity.this, DoctorDetailActivity.class);
            intent.putExtra("yid", dataBean.getUserid() != null ? dataBean.getUserid() : "");
            intent.putExtra("yyname", dataBean.getHospital());
            intent.putExtra("catname", dataBean.getCatname());

            intent.putExtra("hospitalId", dataBean.getHospitalid() + "");
            intent.putExtra("hospitalName", dataBean.getHospital());

            intent.putExtra("cost", dataBean.getCost());
            intent.putExtra("yibao", dataBean.getYibao());

            startActivity(intent);
        });

        // A missing hosBean is handled like gl "0": the strip, the comment area, the rlChuZhen
        // block and both labels are hidden.
        if (hosBean != null) {
            if ("0".equals(hosBean.getGl())) {
                mzRv.setVisibility(View.GONE);
                llComment.setVisibility(View.GONE);
                rlChuZhen.setVisibility(View.GONE);
                tvAbc.setText("门诊挂号");
                tvAbc.setVisibility(View.GONE);
                tvAbc2.setVisibility(View.GONE);
            } else {
                tvAbc.setText("推荐该院多点执业医生");
                tvAbc2.setVisibility(View.VISIBLE);
                tvAbc.setVisibility(View.VISIBLE);
                mzRv.setVisibility(View.VISIBLE);
                llComment.setVisibility(View.VISIBLE);
                rlChuZhen.setVisibility(View.VISIBLE);
            }
        } else {
            mzRv.setVisibility(View.GONE);
            llComment.setVisibility(View.GONE);
            rlChuZhen.setVisibility(View.GONE);
            tvAbc.setText("门诊挂号");
            tvAbc.setVisibility(View.GONE);
            tvAbc2.setVisibility(View.GONE);
        }

    }

    /**
     * Adds one custom tab per catList entry, draws every tab unselected, and then styles and
     * selects the starting tab. The listener is registered only after that first selection, so
     * building the tabs does not fire onTabSelected and request the list a second time. This is
     * also why setTabState(true) is called here by hand.
     */
    private void setTabView() {

        for (int i = 0; i < catList.size(); i++) {
            View tabView = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
            TextView tvTitle = tabView.findViewById(R.id.tv_tab_title);
            tvTitle.setText(catList.get(i).getCatname());

            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(tabView);
            tabLayout.addTab(tab);
        }

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            setTabState(false, tabLayout.getTabAt(i));
        }

        if (catList.size() > 0) {
            if (!TextUtils.isEmpty(catName)) {
                for (int i = 0; i < catList.size(); i++) {
                    String catname = catList.get(i).getCatname();
                    // Matches by containment. For example, an intent catName of "内科门诊" selects a
                    // tab named "内科". The first tab in catList order that matches wins, and the
                    // loop breaks there.
                    if (!TextUtils.isEmpty(catName) && catName.contains(catname)) {
                        setTabState(true, tabLayout.getTabAt(i));
                        tabLayout.selectTab(tabLayout.getTabAt(i), true);
                        break;
                    }
                }
            } else {
                tabLayout.selectTab(tabLayout.getTabAt(0), true);
                setTabState(true, tabLayout.getTabAt(0));
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabState(true, tab);

                rvTabs.setVisibility(View.GONE);

                // "全部" is turned into an empty catName, so the request is sent without a
                // department filter.
                catName = catList.get(tab.getPosition()).getCatname();
                if (catName.equals("全部")) {
                    catName = "";
                }
                // A new category always starts again from the first page, and the page==1 branch
                // in onSuccess replaces the old list.
                page = 1;
                getDoctorList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabState(false, tab);
            }

            // Tapping the tab that is already selected does nothing, so it does not reload.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    /**
     * The tab's custom view must be the tab_item layout with tab_line and tv_tab_title, as built
     * in setTabView.
     */
    private void setTabState(boolean isSelected, TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        View line = customView.findViewById(R.id.tab_line);
        TextView tvTitle = customView.findViewById(R.id.tv_tab_title);
        if (isSelected) {
            line.setBackgroundResource(R.drawable.tab_title_bg);
            tvTitle.setTextSize(16);
            tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvTitle.setTextColor(ContextCompat.getColor(this, R.color.custom_color));
        } else {
            tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            line.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_white));
            tvTitle.setTextSize(14);
            tvTitle.setTextColor(ContextCompat.getColor(this, R.color.custom_color_2));
        }
    }

    private void setListener() {
        doctorListAdapter.setOnItemClickListener((adapter, view, position) -> {
            Doctor2 dataBean = dataBeanList.get(position);

            Intent intent = new Intent(GlHospitalActivity.this, DoctorDetailActivity.class);
            intent.putExtra("yid", dataBean.getUserid() != null ? dataBean.getUserid() : "");
            intent.putExtra("yyname", dataBean.getHospital());
            intent.putExtra("catname", dataBean.getCatname());

            intent.putExtra("hospitalId", dataBean.getHospitalid() + "");
            intent.putExtra("hospitalName", dataBean.getHospital());

            intent.putExtra("cost", dataBean.getCost());
            intent.putExtra("yibao", dataBean.getYibao());

            startActivity(intent);
        });
    }

    protected void initData() {
        dialog.show();
        getDoctorList();
    }

    /**
     * Sends a GET request with hospitalid, catname, appid and page. The reply drives the tabs (on
     * the first load only), both doctor lists, load-more state and the header.
     */
    private void getDoctorList() {
        dialog.show();
        RequestParams params = new RequestParams("https://www.hospital-app.example/" +
                "wap.php?op=getdoc_bjyyghw");
        params.addQueryStringParameter("hospitalid", hosId);
        params.addQueryStringParameter("catname", catName);
        params.addQueryStringParameter("appid", Constants.APPID);
        params.addQueryStringParameter("page", page + "");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                LogUtil.i(result);
                GlHosResult hosResult = JSON.parseObject(result, GlHosResult.class);

                // Tabs are built only from the first successful reply; the categories in later
                // replies are ignored.
                if (catList.size() < 1) {
                    catList.clear();
                    GlHosResult.Cat cat = new GlHosResult.Cat();
                    cat.setCatid("0");
                    cat.setCatname("全部");

                    catList.add(cat);
                    catList.addAll(hosResult.getCat());
                    tabAdapter.notifyDataSetChanged();
                    setTabView();
                }
                // Page 1 replaces the main list and ends the refresh animation. The strip's footer
                // is removed and added again, so it keeps exactly one no-doctor footer.
                if (page == 1) {
                    dataBeanList.clear();
                    mRefreshLayout.endRefreshing();
                    doctorAdapter.removeAllFooterView();
                    doctorAdapter.addFooterView(footerView());
                }

                // When gl is "0", the reply's data is appended to the main list. Otherwise, data
                // replaces the strip's contents and data2 is appended to the main list.
                if ("0".equals(hosResult.getHospital().getGl())) {
                    dataBeanList.addAll(hosResult.getData());
                } else {
                    data.clear();
                    data.addAll(hosResult.getData());
                    dataBeanList.addAll(hosResult.getData2());
                }

                doctorAdapter.notifyDataSetChanged();

                // This runs before the empty check below, so an empty main list still hides the
                // comment area even when gl is "1".
                if ("1".equals(hosResult.getHospital().getGl())) {
                    llComment.setVisibility(View.VISIBLE);
                }

                doctorListAdapter.notifyDataSetChanged();
                if (dataBeanList.size() < 1) {
                    llComment.setVisibility(View.GONE);
                } else {
                    doctorListAdapter.loadMoreComplete();
                    // Assumes ten doctors per page. For example, after page 2 with 14 doctors in
                    // total, 14 < 20, so loadMoreEnd stops further paging; with 20 doctors,
                    // load-more stays on.
                    if (dataBeanList.size() < 10 * page) {
                        doctorListAdapter.loadMoreEnd();
                    }
                }
                // The header is filled again from every reply, including load-more pages.
                initHeadData(hosResult.getHospital());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                // The refresh header or the adapter's load-more ends, and a failed page is asked
                // for again by the next load-more.
                if (page == 1) {
                    mRefreshLayout.endRefreshing();
                } else {
                    doctorListAdapter.loadMoreFail();
                    page--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Called after success, error and cancel alike, so the dialog is dismissed in every
            // outcome.
            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Inflates a new view on every call because the old footer has just been removed and a View
     * can belong to only one parent.
     */
    private View footerView() {
        return getLayoutInflater().inflate(R.layout.no_doctor_data, null);
    }

    private void initHeadData(Hospital hospital) {
        tvHosName.setText(hospital.getYyname());
        if (!TextUtils.isEmpty(hospital.getLevelName())) {
            tvLevel.setText(hospital.getLevelName());
        }

        // div tags are stripped before HTML parsing; for example, "<div>abc</div>" becomes "abc".
        // replaceAll treats these as regex patterns, but they contain no special characters.
        tvHosIntro.setText(Html.fromHtml(replaceDiv(hospital.getIntro())));
        tvHosAddress.setText(hospital.getYyaddress());
        // Shows the current filter, which is empty after "全部" is chosen.
        tvDeptName.setText(catName);

        if (ivHosLogo != null) {
            Glide.with(this)
                    .load(hospital.getImg())
                    .into(ivHosLogo);
        }

        // A yibao value of "1" shows the "医保" tag instead of the hospital's own label.
        if (hospital.getYibao().equals("1")) {
            tvTag.setText("医保");
        } else {
            tvTag.setText(hospital.getYylabel());
        }
    }

    private String replaceDiv(String src) {
        src = src.replaceAll("<div>", "");
        src = src.replaceAll("</div>", "");
        return src;
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        page = 1;
        getDoctorList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning false means the refresh layout never runs its own load-more; paging is left to
        // the adapter's load-more listener.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come first because initData's request relies on the adapters and header views
        // it creates.
        init();
        initData();
    }

    @Event(value = {R.id.back})
    public void onViewClicked(View view) {
        finish();
    }
}
