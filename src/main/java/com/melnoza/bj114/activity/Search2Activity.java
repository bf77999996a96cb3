/*
 * Searches hospitals by name and lists the matches. A search starts from the search icon, the
 * keyboard's search or Enter key, or a pull-down refresh. Each one sends the typed text to the
 * server and, on a status-1 reply, replaces hospitalBeans, the list the adapter was built on.
 * Tapping a result copies the distance shown in its row into the Hospital, then opens one of three
 * screens chosen by its isGuaHao value. All results come in one reply, so load-more is turned off.
 */
package com.melnoza.bj114.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.SearchHosAdapter;
import com.melnoza.bj114.bean.Hospital;
import com.melnoza.bj114.bean.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search)
public class Search2Activity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    @ViewInject(R.id.rl_listview_refresh)
    private BGARefreshLayout mRefreshLayout;

    @ViewInject(R.id.search_text)
    private EditText searchText;

    /**
     * The annotation binds this method to clicks on the search icon.
     */
    @Event(R.id.search_img)
    private void onSearchAction(View view){
        startSearch();
    }

    @ViewInject(R.id.noDataTipTv)
    private TextView noDataTv;

    /**
     * The text is trimmed first, so input of only spaces counts as empty and shows a prompt
     * instead of sending a request.
     */
    private void startSearch() {
        String content = searchText.getText().toString().trim();
        if (content.length() > 0) {
            requestData(content);
        } else {
            showToast("请输入医院名称");
        }
    }

    @ViewInject(R.id.mListView)
    private RecyclerView mListView;

    private SearchHosAdapter searchHosAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        initTitleBar(true,"搜索医院");
        searchText.setHint("请输入想要搜索的医院");
        searchHosAdapter = new SearchHosAdapter(R.layout.hospital_item, hospitalBeans);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setAdapter(searchHosAdapter);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        searchHosAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {                                //点击事件
                startActivity(view, hospitalBeans.get(position));
            }
        });

        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEARCH);
        // Handles both the IME search action and a hardware Enter key. event can be null when the
        // action comes from the IME, so it is checked before its key code is read. Returning true
        // consumes the action.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
                startSearch();
                return true;
            }
            return false;
        });
    }

    /**
     * Shared with the adapter. It is cleared and refilled in place, so the adapter keeps seeing
     * the same list object.
     */
    List<Hospital> hospitalBeans = new ArrayList<>();

    private void requestData(String keyword) {
        if (hasWindowFocus()) {
            dialog.show();
        }
        RequestParams params = new RequestParams("https://www.portal.example/wap.php?op=gethospitalbyname");
        params.addQueryStringParameter("name", keyword);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SearchResult searchResult = JSON.parseObject(s, SearchResult.class);
                // A null parse or a status other than 1 leaves the previous results on screen. In
                // every case the refresh indicator ends and the list is redrawn.
                if (searchResult != null && searchResult.getStatus() == 1L) {
                    hospitalBeans.clear();
                    hospitalBeans.addAll(searchResult.getData());
                }
                mRefreshLayout.endRefreshing();
                searchHosAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                mRefreshLayout.endRefreshing();
                showToast("网络错误！");
            }

            @Override
            public void onCancelled(CancelledException e) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                // In xUtils, onFinished follows success, error and cancellation alike, so this is
                // where a successful search closes its dialog.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A pull-down repeats the search with the current trimmed text, without the empty-text
        // prompt that startSearch gives.
        requestData(searchText.getText().toString().trim());
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false declines load-more, since all matches arrive in one reply.
        return false;
    }

    /**
     * The distance is read from the tapped row's distance_tv with the "距您" prefix removed, so
     * "距您2.3km" becomes "2.3km" before the Hospital is passed on.
     */
    private void startActivity(View view, Hospital hospital) {
        hospital.setDistance(((TextView) view.findViewById(R.id.distance_tv)).getText().toString()
                .replace("距您", ""));

        // A null isGuaHao is tested first because == 1 unboxes the value. Null and 1 open the
        // duty-source screen with an empty localHospitalId and a title. 0 opens the hospital
        // detail page, and any other value opens the other duty-source screen.
        if (hospital.getIsGuaHao() == null || hospital.getIsGuaHao() == 1) {

            Intent intent = new Intent(Search2Activity.this, DutySourcesActivityLL.class);
	    intent.putExtra("localHospitalId", "");
            intent.putExtra("hospitalId", hospital.getHospitalId() + "");
            // Prefers departName and falls back to departmentName when departName is null.
            intent.putExtra("departmentName", hospital.getDepartName() == null ? hospital.getDepartmentName() : hospital.getDepartName());
            intent.putExtra("departmentId", hospital.getDepartmentId());
            intent.putExtra("hospital_url", hospital.getPic());
            intent.putExtra("hospitalName", hospital.getName());
            intent.putExtra("levelName", hospital.getLevelName());
            intent.putExtra("title","医院详情");
            startActivity(intent);

        } else if (hospital.getIsGuaHao() == 0) {
            //展示医院详细信息,跳转医院详情页
            Intent intent = new Intent(this, HospitalDetailActivity.class);
            // The whole Hospital goes as an extra, including the distance just set on it.
            intent.putExtra("hospital", hospital);
            startActivity(intent);

        } else {
            Intent intent = new Intent(Search2Activity.this, DutySourcesActivity.class);
            // Here localHospitalId repeats the hospital id instead of being left empty.
            intent.putExtra("localHospitalId", hospital.getHospitalId() + "");
            intent.putExtra("hospitalId", hospital.getHospitalId() + "");
            intent.putExtra("departmentName", hospital.getDepartName() == null ? hospital.getDepartmentName() : hospital.getDepartName());
            intent.putExtra("departmentId", hospital.getDepartmentId());
            intent.putExtra("hospital_url", hospital.getPic());
            intent.putExtra("hospitalName", hospital.getName());
            intent.putExtra("levelName", hospital.getLevelName());
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
