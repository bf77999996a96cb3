/*
 * Shows a hospital's comments in a paged list with pull-to-refresh and load-more. The refresh
 * layout's delegate callbacks drive a page counter: pulling down resets it to 1, reaching the end
 * increments it, and both then post the same request. On success, page 1 replaces the shared
 * comments list and later pages append to it; the adapter displays that same list. endRefresh
 * reads the page counter to close whichever indicator started the request, so on failure it must
 * run before page is stepped back.
 */
package com.melnoza.bj114.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.CommentAdapter;
import com.melnoza.bj114.bean.CommentVO;
import com.melnoza.bj114.bean.OrderCommentDO;
import com.melnoza.bj114.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_evaluation)
public class EvaluationActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    @ViewInject(R.id.rl_listview_refresh)
    private BGARefreshLayout mRefreshLayout;

    private CommentVO commentVO;
    /**
     * One-based page counter, shared by the request parameters, the success branch and endRefresh.
     */
    private Integer page = 1;
    private String hospitalId;

    /**
     * Owned here and handed to the adapter by reference. It is only changed in place, so
     * notifyDataSetChanged is enough for the list to show new rows.
     */
    private List<OrderCommentDO> comments;
    private CommentAdapter commentAdapter;

    @ViewInject(R.id.evaluationRV)
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "医院评价");

        hospitalId = getIntent().getStringExtra("hospitalId");

        initView();
    }

    private void initView() {
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        // Starts the first load through the delegate, which calls refresh(). The response arrives
        // asynchronously, after comments and the adapter below are set.
        mRefreshLayout.beginRefreshing();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        comments = new ArrayList<>();
        commentAdapter = new CommentAdapter(R.layout.comment_item, comments);
        recyclerView.setAdapter(commentAdapter);
    }

    /**
     * 获取医院评价数据
     */
    private void requestHospitalData() {
        // When the window has no focus, the dialog is skipped and only the refresh indicator shows
        // progress.
        if (hasWindowFocus()) {
            dialog.show();
        }
        RequestParams requestParams = new RequestParams("https://api.hospital-app.example/hospital/comments");
        requestParams.addBodyParameter("hospitalId", hospitalId);
        requestParams.addBodyParameter("page", String.valueOf(page));
        requestParams.addBodyParameter("size", String.valueOf(Constants.SIZE));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                commentVO = JSON.parseObject(result, CommentVO.class);
                // Integer compared with an int literal unboxes, so this is a value comparison.
                if (page == 1) {
                    initRatingViewData(commentVO);
                } else {
                    // 加载第2页开始的数据
                    comments.addAll(commentVO.getData().getComments());
                    commentAdapter.notifyDataSetChanged();
                }
                endRefresh();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                // Ends the indicator that started the request, then steps back so the failed page
                // is asked for again.
                endRefresh();
                if (page > 1) page--;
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

    /**
     * Clearing first makes a pull-to-refresh replace the rows instead of duplicating them.
     */
    private void initRatingViewData(CommentVO commentVO) {
        comments.clear();
        comments.addAll(commentVO.getData().getComments());
        commentAdapter.notifyDataSetChanged();
    }

    public void loadMore() {
        page += 1;
        requestHospitalData();
    }

    public void refresh() {
        page = 1;
        requestHospitalData();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        refresh();
    }

    /**
     * 结束刷新与加载子控件
     */
    private void endRefresh() {
        // A page above 1 means the request came from load-more, so the footer indicator is closed;
        // otherwise the pull-down header is closed.
        if (page > 1) {
            mRefreshLayout.endLoadingMore();
        } else {
            mRefreshLayout.endRefreshing();
        }
    }


    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // A short last page ends paging. For example, with a size of 10 at page 2, 17 comments
        // means page 2 was partial, so no request is made and false is returned. With 20 comments,
        // page 3 is requested.
        if (comments.size() < Constants.SIZE * page) {
            mRefreshLayout.endLoadingMore();
            return false;
        }
        loadMore();
        return true;
    }
}
