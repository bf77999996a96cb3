/*
 * Lists hospitals offering one department, combining a local list sorted by distance with paged
 * results from a department service. Starting the refresh layout, either from initViews or from a
 * location fix through loadData, runs onRefresh. That sets index to 0 and fetches the local list
 * with OkHttp, which is sorted and placed at the front of hospitalList. Then requestData fetches
 * the first department page, whose rows are appended after it. Load-more raises index and fetches
 * the next department page as long as hospitalResult is not at its end. A tap opens one of two
 * duty-source screens, depending on whether the row is local.
 */
package com.melnoza.bj114.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.HospitalAdapter;
import com.melnoza.bj114.bean.Department;
import com.melnoza.bj114.bean.Hospital;
import com.melnoza.bj114.bean.Hospital114;
import com.melnoza.bj114.bean.HospitalResult114;
import com.melnoza.bj114.bean.LocalHospitalResult;
import com.melnoza.bj114.utils.LoggingInterceptor;
import com.melnoza.bj114.utils.TitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_hospitals)
public class HospitalsActivity extends BaseActivity implements AdapterView.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    @ViewInject(R.id.mListView)
    private ListView mListView;
    @ViewInject(R.id.rl_listview_refresh)
    private BGARefreshLayout mRefreshLayout;
    /**
     * The adapter's list: local rows first, then department rows appended page by page.
     */
    private List<Hospital> hospitalList = new ArrayList<>();
    private HospitalAdapter adapter;
    private double lat;
    private double lon;
    private String sid;
    private String departmentName;
    /**
     * 0 for a refresh; raised by one for each load-more and lowered again when that page fails.
     */
    private int index;
    /**
     * Consecutive retries after a "Service Temporarily Unavailable" error; reset on each success.
     */
    private int retries;
    /**
     * The local rows at the head of hospitalList. Its size marks where the department rows begin,
     * both for item clicks and for the paging offset.
     */
    private List<Hospital> localHospitalList = new ArrayList<>();
    /**
     * The latest parsed department response; its isEnd flag gates load-more.
     */
    HospitalResult114 hospitalResult;
    /**
     * Called once a position is known. It stops updates, passes the new coordinates to the adapter
     * and starts a refresh, which reloads both lists for that position.
     */
    private void loadData() {
        locationClient.stopLocation();
        adapter.setLat(lat);
        adapter.setLon(lon);
        mRefreshLayout.beginRefreshing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "预约挂号");
        titleBar.setImmersive(false);
        initLocation();
        initViews();
    }

    private void initViews() {

        titleBar.addAction(new TitleBar.ImageAction(R.drawable.sousuo_h) {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(HospitalsActivity.this, Search2Activity.class);
                intent.putExtra("type",0);
                intent.putExtra("departmentName", departmentName);
                intent.putExtra("groupId", sid + "");
                startActivity(intent);
            }
        });
        sid = getIntent().getStringExtra("sid");
        // These defaults apply when the starting intent carries no coordinates; the longitude is
        // read from the "log" extra.
        lat = getIntent().getDoubleExtra("lat", 39.92);
        lon = getIntent().getDoubleExtra("log", 116.46);
        departmentName = getIntent().getStringExtra("departmentName");
        titleBar.setTitle(departmentName);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        adapter = new HospitalAdapter(lon, lat, this, hospitalList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        // The first refresh uses the intent's coordinates, and a later fix refreshes again with
        // the device's.
        mRefreshLayout.beginRefreshing();
    }

    //用于初始化位置
    public void initLocation(){
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(locationListener);
        //设置定位请求参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
        locationOption.setOnceLocation(false);
        locationOption.setOnceLocationLatest(true);
    }
    /**
     * On a fix, the coordinates come from the location's JSON; if that throws, the intent's
     * coordinates or the defaults are used. Either way loadData stops updates and refreshes. A
     * null location only stops updates.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                try {
                    lat = location.toJson(3).getDouble("lat");
                    lon = location.toJson(3).getDouble("lon");
                    loadData();
                } catch (Exception e) {
                    lat = getIntent().getDoubleExtra("lat", 39.92);
                    lon = getIntent().getDoubleExtra("log", 116.46);
                    loadData();
                }
            } else {
                locationClient.stopLocation();
            }

        }
    };

    /**
     * A refresh starts again at department page 0 and first reloads the local list, whose callback
     * then calls requestData.
     */
    public void onRefresh() {
        index = 0;
        requestOtherData();
    }


    /**
     * Moves to the next department page; requestData derives its offset from the rows already
     * shown.
     */
    public void onListLoad() {
        index++;
        requestData();
    }

    /**
     * Positions below the local count are local rows and open DutySourcesActivityLL with an empty
     * localHospitalId. Other positions open DutySourcesActivity with the hospital id under both
     * keys. Local rows sit at the same positions in both lists. For example, with 3 local rows,
     * position 2 is local and position 3 is the first department row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, DutySourcesActivity.class);
        Hospital hospital;
        if (position < localHospitalList.size()) {
            hospital = localHospitalList.get(position);
            intent.putExtra("localHospitalId", "");
            intent.putExtra("hospitalId", hospital.getHospitalId() + "");
            intent.setClass(this, DutySourcesActivityLL.class);
        } else {
            hospital = hospitalList.get(position);
            intent.putExtra("localHospitalId", hospital.getHospitalId() + "");
            intent.putExtra("hospitalId", hospital.getHospitalId() + "");
        }

        intent.putExtra("departmentName", hospital.getDepartName());
        intent.putExtra("departmentId", hospital.getDepartmentId());
        intent.putExtra("hospital_url", hospital.getPic());
        intent.putExtra("hospitalName", hospital.getName());
        intent.putExtra("levelName", hospital.getLevelName());
        startActivity(intent);
    }

    /**
     * Fetches the local hospital list for departmentName, with request logging and a 60-second
     * connect timeout. OkHttp callbacks run off the main thread, so every change to hospitalList
     * and the adapter is posted with runOnUiThread. requestData is called only after the local
     * rows are in place, which keeps them ahead of the department rows.
     */
    private void requestOtherData() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new LoggingInterceptor());
        builder.connectTimeout(60, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        new FormBody.Builder().add("catname", departmentName);
        // departmentName is URI-encoded into the query string.
        String url = "https://gh114.dengta120.com/hospital/localHospital?&catname=" + Uri.encode(departmentName) + "&appid=guahao114";
        Request request = new Request.Builder().url(url)
                .get().build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any failure leaves no local rows and goes on, on the main thread, with the
                // department request.
                runOnUiThread(() -> {
                    hospitalList.clear();
                    localHospitalList = new ArrayList<>();
                    adapter.localHospitalList = localHospitalList;
                    requestData();
                });
                LogUtil.i(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                LogUtil.i(string);
                LocalHospitalResult data = JSON.parseObject(string, LocalHospitalResult.class);
                // Rows of a status other than 1 are not shown, so they do not count as local rows.
                localHospitalList = data.getStatus() == 1 ? data.getData() : new ArrayList<>();
                // Sorting runs on the callback thread, before the list is handed to the main
                // thread.
                sortHospital(localHospitalList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing here on every refresh also drops the department rows of the
                        // previous load.
                        hospitalList.clear();
                        adapter.localHospitalList = localHospitalList;
                        if (data.getStatus() == 1) {
                            hospitalList.addAll(0, localHospitalList);
                            adapter.notifyDataSetChanged();
                        }
                        requestData();
                    }
                });

            }
        });
    }

    // Sorts by distance from the current position; hospital coordinates are Baidu ones and get converted first
    private void sortHospital(List<Hospital> localHospitalList) {
        // Compares straight-line distances in metres from lat and lon, after converting each
        // hospital's point with one converter set to the Baidu type. The float difference is cut
        // to an int, so 1520.7 m against 1520.2 m gives 0 and the two compare as equal.
        // Coordinates that do not parse as doubles throw out of the sort.
        Collections.sort(localHospitalList, (hospital, t1) -> {
            double lat1 = Double.parseDouble(hospital.getLat());
            double lng1 = Double.parseDouble(hospital.getLng());
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.BAIDU);
            converter.coord(new LatLng(lat1, lng1));
            LatLng desLatLng = converter.convert();
            float d1 = AMapUtils.calculateLineDistance(new LatLng(lat, lon), desLatLng);
            double lat2 = Double.parseDouble(t1.getLat());
            double lng2 = Double.parseDouble(t1.getLng());
            converter.coord(new LatLng(lat2, lng2));
            LatLng desLatLng2 = converter.convert();
            float d2 = AMapUtils.calculateLineDistance(new LatLng(lat, lon), desLatLng2);
            return (int) (d1 - d2);
        });
    }

    /**
     * Flattens hospitals into one row per department they offer. For example, a hospital with 3
     * departments gives 3 rows sharing its id, name and picture, all appended to hospitalList. The
     * level name keeps its first two characters. center is split on a comma into longitude then
     * latitude, and a center without a comma leaves the coordinates unset.
     */
    private void resetDataArr(List<Hospital114> hospitalResult) {

        for (Hospital114 bean : hospitalResult) {
            for (Department depart : bean.getDepartments()) {
                Hospital hos = new Hospital(Hospital.ITEM);
                hos.setHospitalId(bean.getId());
                hos.setName(bean.getName());
                hos.setCountyName(bean.getCountyName());
                hos.setDepartmentId(depart.getId() + "");
                hos.setFhTime(bean.getFhTime());
                hos.setDepartName(depart.getName());
                hos.setLevelName(bean.getHospitalLevelName().substring(0,2));
                hos.setDistance("");
                hos.setStar(bean.getStar());
                String[] gps = bean.getCenter().split(",");
                if (gps.length > 1) {
                    hos.setLat(gps[1]);
                    hos.setLng(gps[0]);
                }
                hos.setPic(bean.getPortrait());
                hospitalList.add(hos);
            }

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the department id with from and to. On a refresh from is 0; on load-more it is the
     * number of department rows already shown. For example, 24 rows with 4 local ones give from =
     * 20 when index is 1. The dialog is shown only while the window has focus.
     */
    private void requestData() {
        int from = 0;
        if (index > 0) {
            from = hospitalList.size() - localHospitalList.size();
        }
        if (hasWindowFocus())
            dialog.show();
        RequestParams params = new RequestParams("https://gh114.dengta120.com/hospital/department");
        params.addBodyParameter("departmentId", sid);
        params.addBodyParameter("from", from + "");
        params.addBodyParameter("to", index+ "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A null or empty response only shows a no-more-data toast and leaves the list as
                // it is.
                retries = 0;
                hospitalResult = JSON.parseObject(result, HospitalResult114.class);
                if (hospitalResult == null || hospitalResult.getPlHospital().size() <= 0) {
                    showToast("没有更多数据了");
                } else {
                    resetDataArr(hospitalResult.getPlHospital());
                }
                // index tells which indicator is open: the load-more footer when it is above 0,
                // the refresh header otherwise.
                if (index > 0) {
                    mRefreshLayout.endLoadingMore();
                } else {
                    mRefreshLayout.endRefreshing();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Retries only on this message, at most 3 times in a row; otherwise ends the
                // indicator and steps back a page that failed.
                if (ex.getLocalizedMessage() != null && ex.getLocalizedMessage().contains("Service Temporarily Unavailable") && retries++ < 3) {
                    // The retry reuses the same index, so it asks for the same page again.
                    requestData();
                } else if (index > 0) {
                    index--;
                    mRefreshLayout.endLoadingMore();
                } else {
                    mRefreshLayout.endRefreshing();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check lets this run once; the client and option are cleared after the client is
        // destroyed.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLocation();
    }

    private void stopLocation() {
        // onStop runs before onDestroy clears locationClient, so the client is still set here.
        locationClient.stopLocation();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Both pull-to-refresh and the beginRefreshing calls end up here.
        onRefresh();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // isEnd on the latest department response decides whether more pages exist. At the end,
        // or with no response yet, loading closes at once and false is returned.
        if (hospitalResult == null || hospitalResult.isEnd()) {
            mRefreshLayout.endLoadingMore();
            showToast("没有更多数据了");
            return false;
        } else {
            onListLoad();
            // Returning true keeps the footer open until requestData's callback ends it.
            return true;
        }
    }
}
