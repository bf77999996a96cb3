/*
 * Lists health news page by page, with pull-to-refresh and load-more. pageIndex is the shared
 * cursor: refresh sets it to 1, load-more advances it, and requestData sends it. On success,
 * requestData replaces newsList for page 1 or appends to it for later pages. The adapter is built
 * on that same newsList, so changes appear after notifyDataSetChanged, and newsResult keeps the
 * latest reply so load-more can decide whether another page exists. Tapping a row opens the
 * article in a web view.
 */
package com.melnoza.bj114.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.NewsAdapter;
import com.melnoza.bj114.bean.News;
import com.melnoza.bj114.bean.NewsResult;
import com.melnoza.bj114.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_news)
public class NewsActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {
    /**
     * The latest parsed reply. Its item count decides, in the load-more callback, whether another
     * page is requested.
     */
    private NewsResult newsResult;

    @ViewInject(R.id.mListView)
    private ListView mListView;
    private NewsAdapter adapter;
    private List<News> newsList = new ArrayList<>();

    @ViewInject(R.id.rl_listview_refresh)
    private BGARefreshLayout mRefreshLayout;
    /**
     * 1-based page number, sent as the "page" query value.
     */
    private Integer pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "健康快讯");
        titleBar.setImmersive(false);
        initViews();
    }

    /**
     * No request is sent directly here; the first page loads through the refresh delegate once
     * refreshing begins. The adapter wraps newsList itself, so later clear and addAll calls reach
     * the list view.
     */
    private void initViews() {
        pageIndex = 1;
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        mRefreshLayout.beginRefreshing();
        adapter = new NewsAdapter(this, newsList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    private void requestData() {
        RequestParams params = new RequestParams("https://www.portal.example/wap.php?op=get_news");
        // page, appid and a fixed catid are sent as query-string parameters on a POST request.
        params.addQueryStringParameter("page", pageIndex + "");
        params.addQueryStringParameter("appid", Constants.APPID);
        params.addQueryStringParameter("catid", "142");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.i(s);
                newsResult = JSON.parseObject(s, NewsResult.class);
                if (newsResult.getStatus() == 1) {
                    // Page 1 replaces the list and ends the pull-down indicator; later pages
                    // append and end the load-more indicator. For example, a refresh that returns
                    // 10 items replaces the list, then a load-more for page 2 appends 10 more, for
                    // 20 in all.
                    if (pageIndex == 1) {
                        newsList.clear();
                        newsList.addAll(newsResult.getData());
                        mRefreshLayout.endRefreshing();
                    } else {
                        newsList.addAll(newsResult.getData());
                        mRefreshLayout.endLoadingMore();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A status other than 1 ends both indicators, since either one could have
                    // started the request. It leaves the list and pageIndex unchanged.
                    mRefreshLayout.endRefreshing();
                    mRefreshLayout.endLoadingMore();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The indicator that started the request ends, and a failed page is asked for again
                // by the next load-more.
                showToast("网络错误！");
                if (pageIndex == 1) {
                    mRefreshLayout.endRefreshing();
                } else {
                    mRefreshLayout.endLoadingMore();
                    pageIndex--;
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Refresh always restarts from page 1, so pulling down after several pages replaces them
        // all with page 1's items.
        pageIndex = 1;
        requestData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // A response with fewer than 10 items counts as the last page. For example, 7 items stops
        // further loads. Only the most recent response is checked; none yet, or one without data,
        // counts as the last page.
        if (newsResult == null || newsResult.getData() == null || newsResult.getData().size() < 10) {
            showToast("数据加载完成！");
            mRefreshLayout.endLoadingMore();
            return false;
        } else {
            pageIndex++;
            requestData();
            // Returning true keeps the load-more indicator running until the request's callback
            // ends it.
            return true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes newsList directly, because the adapter was built on that list.
        News news = newsList.get(position);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", news.getTitle());
        intent.putExtra("url", "https://www.portal.example/index.php?m=wap&a=appshows&catid=" + news.getCatid() + "&id=" + news.getId());
        startActivity(intent);
    }

}
