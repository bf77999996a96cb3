/*
 * Shows the user's orders in a pull-to-refresh list and opens an order's details on tap. onStart
 * starts a refresh, the refresh delegate calls requestData, and requestData posts the token and
 * filters with xUtils. On success it replaces the contents of orderList, the same list
 * OrderAdapter reads, and notifies the adapter. Loading more makes no request, so each refresh
 * fetches the whole list again.
 */
package com.melnoza.bj114.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.OrderAdapter;
import com.melnoza.bj114.bean.Order;
import com.melnoza.bj114.bean.OrderResult;
import com.melnoza.bj114.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_yuyue)
public class YuyueActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {


    @ViewInject(R.id.rl_listview_refresh)
    private BGARefreshLayout mRefreshLayout;
    
    @ViewInject(R.id.mGHListView)
    private ListView mGHListView;
    
    /**
     * Shared with OrderAdapter by reference, so it has to be changed in place; assigning a new
     * list would leave the adapter showing the old one.
     */
    private List<Order> orderList = new ArrayList<>();
    private OrderAdapter adapter;
    private String url = "orderList.htm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "我的预约");
        // The delegate and header holder are set here so that beginRefreshing in onStart finds
        // them when it fires the refresh callback.
        mRefreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder bgaNormalRefreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(bgaNormalRefreshViewHolder);
        mGHListView.setOnItemClickListener(this);
        adapter = new OrderAdapter(this, orderList);
        mGHListView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen comes to the foreground, so coming back from
        // OrderDetailActivity reloads the orders.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        requestData();

    }


    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Ends load-more at once without a request, so paging never fetches anything.
        mRefreshLayout.endLoadingMore();
        return false;
    }

    public void requestData() {
        // Shown for each request and closed in onError, onCancelled and onFinished.
        dialog.show();
        RequestParams params = new RequestParams("https://booking.example/userOrders");
        params.addBodyParameter("token", Utils.getToken());
        params.addBodyParameter("orderStatus", "0");
        params.addBodyParameter("url", url);

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                final OrderResult orderR = JSON.parseObject(result, OrderResult.class);
                // Only result 1 counts as success; any other code leaves the current rows as they
                // are and shows the server's message.
                if (orderR.getResult() == 1) {
                    // Clearing first makes a refresh replace rather than append: 3 old orders and
                    // 2 returned give 2 rows.
                    orderList.clear();
                    orderList.addAll(orderR.getObj().getUserOrders());
                    adapter.notifyDataSetChanged();
                    mRefreshLayout.endRefreshing();
                } else {
                    mRefreshLayout.endRefreshing();
                    Toast.makeText(YuyueActivity.this, orderR.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mRefreshLayout.endRefreshing();
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                mRefreshLayout.endRefreshing();
                dialog.dismiss();
            }

            // xUtils calls this after success, error or cancel alike, so it is where the dialog
            // closes after a successful load.
            @Override
            public void onFinished() {
                mRefreshLayout.endRefreshing();
                dialog.dismiss();
            }


        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Order order= orderList.get(position);

        Intent intent = new Intent(this, OrderDetailActivity.class);
        // The Order travels inside the Intent, so it has to be Serializable or Parcelable.
        intent.putExtra("order",order);
        intent.putExtra("hidden","");
        startActivity(intent);
    }
}
