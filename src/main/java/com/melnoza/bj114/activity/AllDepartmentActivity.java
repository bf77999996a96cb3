/*
 * Shows the standard hospital departments as an expandable list of groups. onCreate builds the
 * adapter over groupList, asks for fine location on API 23 and later, and fetches the grouped
 * departments once. Each onResume refetches a jump type. When a child row is tapped, that jump
 * type picks the next screen: a hospital list when it is "hospital", otherwise a duty-source
 * screen with a fixed hospital id. groupList is the list the adapter reads, so the fetch fills it
 * in place and notifies the adapter.
 */
package com.melnoza.bj114.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.DepartmentAdapter;
import com.melnoza.bj114.adapter.GroupDepartmentAdapter;
import com.melnoza.bj114.adapter.NormalExpandableListAdapter;
import com.melnoza.bj114.adapter.onGroupExpandedListener;
import com.melnoza.bj114.bean.GroupDepartment;
import com.melnoza.bj114.bean.GroupDepartmentResult;
import com.melnoza.bj114.bean.JumpTypeResult;
import com.melnoza.bj114.bean.StandardDepartment;
import com.melnoza.bj114.httputils.CallBackUtil;
import com.melnoza.bj114.httputils.OkHttpUtil;
import com.melnoza.bj114.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_all_department)
public class AllDepartmentActivity extends BaseActivity {
    /**
     * Shared by reference with the adapter; getData appends to this instance instead of replacing
     * it, so the adapter sees the new rows.
     */
    private List<GroupDepartment> groupList = new ArrayList<GroupDepartment>();

    @ViewInject(R.id.group_lv) private ExpandableListView listView;
    private DepartmentAdapter departmentAdapter;
    private GroupDepartmentAdapter groupDepartmentAdapter;
    GroupDepartmentResult datas;
    /**
     * Null until the first jump-type response arrives; while it is null every child tap takes the
     * duty-source branch.
     */
    private JumpTypeResult jumpTypeResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true,"所有科室");
        initViews();
        // The permission request is not awaited: getData runs at once, whatever the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(AllDepartmentActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }
        getData();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume, so a changed type takes effect on the next return to this
        // screen; each response overwrites the previous one.
        requestJumpType();
    }
    private void initViews() {
        // The adapter must exist before getData's callback calls notifyDataSetChanged, which is
        // why initViews runs before getData in onCreate.
        adapter = new NormalExpandableListAdapter(groupList);
        adapter.setOnGroupExpandedListener(new onGroupExpandedListener() {
            @Override
            public void onGroupExpanded(int groupPosition) {
            }
        });
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                LogUtil.d("onGroupClick: groupPosition:" + groupPosition + ", id:" + id);
                // Returning false leaves the ExpandableListView's default expand and collapse
                // behaviour in place.
                return false;
            }
        });
        // Passing null removes the default group arrow.
        listView.setGroupIndicator(null);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition indexes groupList and childPosition indexes that group's standard
                // departments, the same lists the adapter draws from.
                GroupDepartment groupDepartment = groupList.get(groupPosition);
                List<StandardDepartment> standardDepartments = groupDepartment.getStandardDepartments();
                StandardDepartment standardDepartment = standardDepartments.get(childPosition);

                if (jumpTypeResult!=null && jumpTypeResult.getType().equals("hospital")){
                    Intent intent = new Intent(AllDepartmentActivity.this, HospitalListActivity.class);
                    intent.putExtra("catname", standardDepartment.getStandardDepartmentName());
                    // Prefixing "" turns the department id into a String extra.
                    intent.putExtra("sid", "" + standardDepartment.getStandardDepartmentId());
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(AllDepartmentActivity.this, DutySourcesActivity2.class);
                    // The duty-source screen gets a fixed local hospital id, empty hospital and
                    // department ids, and showTitle set to false; only the department name is
                    // passed as title and catname.
                    intent.putExtra("localHospitalId","99123");
                    intent.putExtra("title", standardDepartment.getStandardDepartmentName());
                    intent.putExtra("catname", standardDepartment.getStandardDepartmentName());
                    intent.putExtra("hospitalId", "");
                    intent.putExtra("departmentId", "");
                    intent.putExtra("hospital_url", "");
                    intent.putExtra("hospitalName", "");
                    intent.putExtra("showTitle", false);
                    startActivity(intent);
                }
                // Returning true marks the child click as handled.
                return true;
            }
        });

    }
    private void requestJumpType(){
        OkHttpUtil.okHttpGet("https://www.booking.example/wap.php?op=listtype&appid=" + Constants.APPID, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                jumpTypeResult = JSON.parseObject(response,JumpTypeResult.class);
            }
        });
    }
    NormalExpandableListAdapter adapter;
    // Collapses every expanded group except the given one
    private boolean expandOnlyOne(ExpandableListView expandableListView,int group,int groupCount){
        // Each collapseGroup result is ANDed in, so this returns true only if every collapse
        // reported true, or if none was needed. Example: group 1 of 4, with groups 0 and 2 open,
        // collapses 0 and 2.
        boolean flag = true ;
        for (int i = 0; i < groupCount; i++) {
            if (i!=group && expandableListView.isGroupExpanded(i)){
                flag &=  expandableListView.collapseGroup(i);
            }
        }
        return flag ;
    }
    private void getData(){
        // The loading dialog from BaseActivity is dismissed in both the failure and the success
        // callbacks.
        dialog.show();
        OkHttpUtil.okHttpGet("https://www.booking.example/wap.php?op=departments", new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                dialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                datas = JSON.parseObject(response,GroupDepartmentResult.class);
                // addAll appends, so the list stays free of repeated groups only because getData
                // runs once, from onCreate.
                groupList.addAll(datas.getObj());
                adapter.notifyDataSetChanged();
            }
        });
    }
    private void initData() {
    }
}
