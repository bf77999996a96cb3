/*
 * Shows a paged list of news items for one hospital, fetched with a fixed category and the nodoc
 * flag and parsed with fastjson. initView wires the list, requests page 1, and then each load-more
 * raises pageIndex before asking again. The callback replaces the list on page 1 or appends to it,
 * and updates both the refresh layout and the adapter's load-more state. Tapping an item opens a
 * web view on a URL built from the item's catid and id.
 */
package com.melnoza.bj114.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.melnoza.bj114.R;
import com.melnoza.bj114.activity.WebViewActivity;
import com.melnoza.bj114.adapter.News2Adapter;
import com.melnoza.bj114.bean.News;
import com.melnoza.bj114.bean.NewsResult;
import com.melnoza.bj114.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NewsFragment extends Fragment {


    private String hosName;
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private News2Adapter news2Adapter;
    private List<News> newsList = new ArrayList<>();
    private int pageIndex = 1;
    /**
     * Holds the last parsed response. Only onSuccess reads it, right after parsing.
     */
    private NewsResult newsResult;

    public static NewsFragment newInstance(String hosName) {
        Bundle args = new Bundle();
        NewsFragment fragment = new NewsFragment();
        // Stored under "text", and read back in onViewCreated as hosName, the hospital query
        // value.
        args.putString("text", hosName);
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
        hosName = getArguments().getString("text");
        initView(view);
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        // The refresh layout is looked up in the same recommend_doctor_view layout that
        // onCreateView inflates.
        mRefreshLayout = view.findViewById(R.id.rl_listview_refresh);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        news2Adapter = new News2Adapter(R.layout.news, newsList);
        mRecyclerView.setAdapter(news2Adapter);

        // Page 1 is requested before the load-more listener is set.
        requestData();

        news2Adapter.setOnLoadMoreListener(() -> {
            // The increment comes before the request, and onError steps it back when the page
            // fails.
            pageIndex++;
            requestData();
        }, mRecyclerView);


        news2Adapter.setOnItemClickListener((adapter, view1, position) -> {
            // The tapped position indexes newsList directly.
            News news = newsList.get(position);
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("title", news.getTitle());
            // For example, catid 142 and id 5 give a URL ending in "catid=142&id=5".
            intent.putExtra("url", "https://www.medportal.example/index.php?m=wap&a=appshows&catid=" + news.getCatid() + "&id=" + news.getId());
            startActivity(intent);
        });
    }

    /**
     * 获取新闻数据
     */
    private void requestData() {
        RequestParams requestParams = new RequestParams("https://www.medportal.example/wap.php?op=get_news");
        requestParams.addQueryStringParameter("page", pageIndex + "");
        requestParams.addQueryStringParameter("appid", Constants.APPID);
        requestParams.addQueryStringParameter("catid", "142");
        requestParams.addQueryStringParameter("nodoc", "1");
        // hosName filters the news to this hospital. catid and nodoc are the same on every page.
        requestParams.addQueryStringParameter("hospital", hosName);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                newsResult = JSON.parseObject(result, NewsResult.class);
                if (newsResult.getStatus() == 1) {
                    // Page 1 replaces the list and ends the pull-to-refresh state. Later pages
                    // append and end the load-more state instead.
                    if (pageIndex == 1) {
                        newsList.clear();
                        newsList.addAll(newsResult.getData());
                        mRefreshLayout.endRefreshing();
                    } else {
                        newsList.addAll(newsResult.getData());
                        mRefreshLayout.endLoadingMore();
                    }
                    news2Adapter.notifyDataSetChanged();
                } else {
                    // A non-1 status ends both states, so neither spinner keeps running.
                    mRefreshLayout.endRefreshing();
                    mRefreshLayout.endLoadingMore();
                }

                // This check runs whatever the status. For example, 4 items call loadMoreEnd and
                // stop paging, while 10 or more call loadMoreComplete so the next page can be
                // requested.
                if (newsResult.getData().size() < 10) {
                    news2Adapter.loadMoreEnd();
                } else {
                    news2Adapter.loadMoreComplete();
                }

                // A successful, non-empty page removes all headers; otherwise the empty view is
                // added as a header while the list has no news.
                if (newsResult.getStatus() == 1 && newsResult.getData().size() >= 1) {
                    news2Adapter.removeAllHeaderView();
                } else if (newsList.isEmpty()) {
                    news2Adapter.addHeaderView(getLayoutInflater().inflate(R.layout.empty_view, null));
                }
            }

            // On an error load-more can start again, and a failed page is asked for again.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (pageIndex > 1) pageIndex--;
                news2Adapter.loadMoreFail();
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
