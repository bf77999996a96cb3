/*
 * Shows the user's saved doctor favourites as a paged list with pull-to-refresh and load-more.
 * Every resume calls refresh, which resets page and starts the layout's refresh; its delegate
 * callback then fetches page 1 through requestDoctorLists. Load-more advances page and appends the
 * next page to collectionList, the list the adapter also holds. A tap parses an entry's content as
 * a Doctor and opens the detail screen, while a long press confirms and posts a cancel request
 * whose success refreshes again. The shared page field ties these together: the response and error
 * callbacks read it to decide whether to clear the list and which indicator to end.
 */
package com.melnoza.bj114.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.CollectionAdapter;
import com.melnoza.bj114.bean.CollectionResult;
import com.melnoza.bj114.bean.Doctor;
import com.melnoza.bj114.utils.Constants;
import com.melnoza.bj114.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_collection)
public class CollectionActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {
    @ViewInject(R.id.mListView)
    private ListView listView;
    @ViewInject(R.id.rl_listview_refresh)
    private BGARefreshLayout mRefreshLayout;
    /**
     * The same instance is handed to the adapter and is only assigned once, so clearing and adding
     * in place followed by notifyDataSetChanged is what updates the list view.
     */
    private List<CollectionResult.Collection> collectionList;
    /**
     * One-based page number of the request in flight; comparisons such as page == 1 unbox it to an
     * int.
     */
    private Integer page;
    /** How many favourites the server sent for the last page, skipped entries included. */
    private int lastPageSize;
    private CollectionAdapter collectionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "我的收藏");
        initDataAndViews();

    }

    private void initDataAndViews() {
        page = 1;
        collectionList = new ArrayList<>();
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used directly as an index into collectionList, so the
                // adapter must show the entries in the same order.
                showDialog(collectionList.get(position));
                return true;
            }
        });
        collectionAdapter = new CollectionAdapter(this, collectionList);
        listView.setAdapter(collectionAdapter);
    }

    private void showDialog(final CollectionResult.Collection collection) {
        final MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title("是否确定取消收藏")
                .positiveText("确定")
                .negativeText("否")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        requestSaveOrCancelData(collection);
                    }
                })
                .build();
        materialDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this both loads the first page and reloads
        // after returning from the detail screen or a cancellation.
        refresh();
    }

    /**
     * 方法功能：请求接口，获取相关数据
     * **/
    private void requestDoctorLists() {
        // The progress dialog is only shown while the window has focus; otherwise the refresh
        // indicator alone shows that a request is running.
        if (hasWindowFocus()) {
            dialog.show();
        }
        RequestParams params = new RequestParams("https://api.example/user/collection/list");
        params.addBodyParameter("token", Utils.getToken());
        params.addBodyParameter("page", String.valueOf(page));
        params.addBodyParameter("size", String.valueOf(Constants.SIZE));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                CollectionResult result = JSON.parseObject(s, CollectionResult.class);
                // Page 1 replaces the list and later pages append to it; for example, a refresh
                // that returns 3 entries leaves exactly those 3, and the next page adds after
                // them.
                if (page == 1) {
                    collectionList.clear();
                    mRefreshLayout.endRefreshing();
                } else {
                    mRefreshLayout.endLoadingMore();
                }

                // The raw count is taken before filtering, so a full page of SIZE entries with two
                // skipped still records SIZE and load-more goes on.
                lastPageSize = result.getData().size();
                for (CollectionResult.Collection collection : result.getData()) {
                    // Entries with empty content or the literal text "null" are skipped, because
                    // the content is parsed as Doctor JSON on click.
                    if (!TextUtils.isEmpty(collection.getContent()) && !"null".equals(collection.getContent())) {
                        collectionList.add(collection);
                    }
                }
                collectionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                // The indicator that started the request ends, and a failed page is asked for again
                // by the next load-more.
                if (page == 1) {
                    mRefreshLayout.endRefreshing();
                } else {
                    mRefreshLayout.endLoadingMore();
                    page--;
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
                dialog.dismiss();
                // Cancelling goes through the error path so the indicator still ends and a failed
                // later page is rolled back.
                onError(e, false);
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // A user's pull reaches here without going through refresh, so page must be reset here as
        // well.
        page = 1;
        requestDoctorLists();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // A last page shorter than SIZE means there is no more data, whatever entries were skipped.
        if (lastPageSize < Constants.SIZE) {
            // Returning false tells the layout that no load-more was started.
            mRefreshLayout.endLoadingMore();
            return false;
        } else {
            loadMore();
            return true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The content is parsed again on every tap; entries whose content was empty or "null"
        // never reached the list.
        Doctor doctor = JSON.parseObject(collectionList.get(position).getContent(), Doctor.class);

        Intent intent = new Intent(this, DoctorDetailActivity.class);
        intent.putExtra("yid", doctor.getUserid());
        intent.putExtra("hospitalName", doctor.getHospital());
        intent.putExtra("hospitalId", doctor.getHospitalid());
        intent.putExtra("catname", doctor.getCatname());
        intent.putExtra("cost", doctor.getCost());
        intent.putExtra("cost2", doctor.getCost2());
        intent.putExtra("yibao", doctor.getYibao());
        // The whole Doctor also goes along as an extra, which compiles only because Doctor is
        // Serializable or Parcelable.
        intent.putExtra("doctor", doctor);
        startActivity(intent);
    }

    public void loadMore() {
        // Page is advanced before the request, and the error callback moves it back, so a retry
        // asks for the same page.
        page++;
        requestDoctorLists();
    }

    public void refresh() {
        page = 1;
        // No request is made here; loading starts from the layout's refresh callback.
        mRefreshLayout.beginRefreshing();
    }

    /**
     * 请求网络，取消收藏
     **/
    private void requestSaveOrCancelData(final CollectionResult.Collection collection) {
        // The saved content is parsed only to get the doctor's user id, which is sent as typeId.
        Doctor doctor = JSON.parseObject(collection.getContent(), Doctor.class);
        dialog.show();
        RequestParams params = new RequestParams("https://api.example/user/collection/cancel");
        params.addBodyParameter("token", Utils.getToken());
        params.addBodyParameter("type", Constants.DOCTOR_TYPE);
        params.addBodyParameter("typeId", doctor.getUserid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // On success the list is reloaded from the server rather than having the entry
                // removed locally, and onFinished dismisses the dialog.
                mRefreshLayout.beginRefreshing();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }
}
