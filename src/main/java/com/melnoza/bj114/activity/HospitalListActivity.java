/*
 * Shows hospitals for one department name, nearest first, in a pull-to-refresh list that pages
 * with load-more. A location fix supplies lat and lon and then starts the refresh header. That
 * refresh resets page to 1 and calls getHospitalList, while each load-more adds one to page before
 * calling it. Page 1 replaces dataBeanList and later pages append to it; a page of fewer than 10
 * rows ends load-more. Tapping a row opens a hospital screen with that row's bean and the
 * department name.
 */
package com.melnoza.bj114.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.HosListAdapter;
import com.melnoza.bj114.bean.HosBean;
import com.melnoza.bj114.bean.HosResult;
import com.melnoza.bj114.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_hospital_list)
public class HospitalListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = new AMapLocationClientOption();
    /**
     * Each fix stores its coordinates and starts a refresh. If reading them throws, lat and lon
     * keep their earlier values (0.0 before any fix) and the refresh still starts. Updates stop
     * after every callback, a null location included.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                try {
                    lat = location.toJson(3).getDouble("lat");
                    lon = location.toJson(3).getDouble("lon");
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                    initData();
                }
            }
            stopLocation();

        }
    };
    private List<HosBean> dataBeanList;
    private HosListAdapter hosListAdapter;
    private double lat;
    private double lon;
    private List<HosBean> data;
    private String deptName;
    private int page = 1;
    @ViewInject(R.id.rl_listview_refresh)
    private BGARefreshLayout mRefreshLayout;

    //用于初始化位置
    public void initLocation() {
        // init calls this from onCreate, so locationClient exists by the time onStop, onDestroy or
        // the listener use it.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(locationListener);
        //设置定位请求参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
        locationOption.setOnceLocation(false);
        locationOption.setOnceLocationLatest(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLocation();
    }

    /**
     * Called both after a location callback and from onStop.
     */
    private void stopLocation() {
        locationClient.stopLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationClient.onDestroy();
    }

    @ViewInject(R.id.hospital_list_rv)
    RecyclerView hospitalRv;

    /**
     * The refresh delegate and header are set before any fix can call initData. dataBeanList is
     * the same list object handed to the adapter, so later clear and addAll calls change what the
     * adapter shows.
     */
    protected void init() {
        initLocation();
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        deptName = getIntent().getStringExtra("catname");
        initTitleBar(true, deptName, false);
        dataBeanList = new ArrayList<>();
        hospitalRv.setLayoutManager(new LinearLayoutManager(this));
        hosListAdapter = new HosListAdapter(R.layout.item_hos_list, dataBeanList);
        setListener();
        hospitalRv.setAdapter(hosListAdapter);
        // Load-more moves to the next page before fetching; onError moves it back if that page
        // fails.
        hosListAdapter.setOnLoadMoreListener(() -> {
            page++;
            getHospitalList();
        }, hospitalRv);
    }

    private void setListener() {
        // position indexes dataBeanList directly. deptName is sent under both the "catname" and
        // "departmentName" keys.
        hosListAdapter.setOnItemClickListener((_adapter, _view, position) -> {
            HosBean data = dataBeanList.get(position);
            Intent intent = new Intent(HospitalListActivity.this, GlHospitalActivity.class);
            intent.putExtra("hosName", data.getHospitalname());
            intent.putExtra("hosId", data.getHospitalid());
            intent.putExtra("catname", deptName);
            intent.putExtra("departmentName", deptName);
            intent.putExtra("hosBean", data);
            startActivity(intent);
        });
    }

    /**
     * Starting the header's refresh calls onBGARefreshLayoutBeginRefreshing, which does the page-1
     * fetch.
     */
    protected void initData() {
        mRefreshLayout.beginRefreshing();
    }

    /**
     * Asks for one 1-based page of hospitals for deptName around lat and lon, ordered by distance.
     * For example, after two load-mores page is 3, and the response is appended after the rows of
     * pages 1 and 2.
     */
    private void getHospitalList() {
        dialog.show();
        RequestParams params = new RequestParams("https://www.dengta120.com/wap.php?op=hospitallistx");
        params.addQueryStringParameter("lat", lat + "");
        params.addQueryStringParameter("lng", lon + "");
        params.addQueryStringParameter("catname", deptName);
        params.addQueryStringParameter("orderby", "distance");
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("appid", Constants.APPID);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                HosResult hosResult = JSON.parseObject(result, HosResult.class);
                // Only page 1 replaces the list and closes the refresh header; later pages close
                // through loadMoreComplete.
                if (page == 1) {
                    dataBeanList.clear();
                    mRefreshLayout.endRefreshing();
                }
                //设置数据
                data = hosResult.getData();
                // A page with no rows sets the empty layout. When this is page 1, the list was
                // just cleared and stays empty.
                if (data.size() < 1) {
                    hosListAdapter.setEmptyView(R.layout.empty_view3);  //显示空布局
                }
                dataBeanList.addAll(data);
                hosListAdapter.notifyDataSetChanged();
                hosListAdapter.loadMoreComplete();
                // Fewer than 10 rows is taken as the last page. For example, 7 rows stop further
                // load-more, while exactly 10 allows one more request.
                if (data.size() < 10) {
                    hosListAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                // The refresh header or the adapter's load-more ends, and a failed page is asked
                // for again by the next load-more.
                if (page == 1) {
                    mRefreshLayout.endRefreshing();
                } else {
                    hosListAdapter.loadMoreFail();
                    page--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the dialog shown at the start of
                // getHospitalList always closes.
                dialog.dismiss();
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page = 1;
        getHospitalList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Paging goes through the adapter's load-more listener, so the refresh layout's own
        // load-more is declined.
        return false;
    }
}
