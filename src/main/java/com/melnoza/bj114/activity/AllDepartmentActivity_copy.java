/*
 * Two-pane department picker built from the bundled departments.json asset: a left list of groups
 * and a right list of the selected group's departments. initData parses the asset before initViews
 * builds the adapters over the parsed lists. Tapping a group records its index and swaps the right
 * list to that group's departments. Tapping a department opens HospitalsActivity with the
 * department's name and id.
 */
package com.melnoza.bj114.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.DepartmentAdapter;
import com.melnoza.bj114.adapter.GroupDepartmentAdapter;
import com.melnoza.bj114.bean.DepartmentsResult;
import com.melnoza.bj114.bean.DepartmentsVO;
import com.melnoza.bj114.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_all_department_copy)
public class AllDepartmentActivity_copy extends BaseActivity {
    @ViewInject(R.id.group_lv)
    private ListView group_lv;
    @ViewInject(R.id.member_lv)
    private ListView member_lv;
    private List groupList = new ArrayList();
    private List departmentList = new ArrayList();
    private DepartmentAdapter departmentAdapter;
    private GroupDepartmentAdapter groupDepartmentAdapter;
    DepartmentsResult datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true,"所有科室");
        initData();
        initViews();
    }

    private void initData() {
        // Parses the asset read through Utils.getJson; datas is kept so later group taps can look
        // up other groups.
        datas = JSON.parseObject(Utils.getJson(this,"departments.json"),DepartmentsResult.class);
        groupList = datas.getData();
        // The right pane starts with the first group's departments, so the asset must contain at
        // least one group.
        departmentList = datas.getData().get(0).getDepartments();
    }

    private void initViews() {
        groupDepartmentAdapter = new GroupDepartmentAdapter(this,groupList);
        group_lv.setAdapter(groupDepartmentAdapter);
        groupDepartmentAdapter.notifyDataSetChanged();
        // This listener refers to departmentAdapter, which is only created below; that works
        // because the listener runs on a later tap, after initViews has finished.
        group_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped index on the group adapter and redraws the list.
                groupDepartmentAdapter.selectedPosition = position;
                groupDepartmentAdapter.notifyDataSetChanged();
                // The field is reassigned and the same list is given to the adapter, so the
                // department click handler and the adapter read one list.
                departmentList = datas.getData().get(position).getDepartments();
                departmentAdapter.mList = departmentList;
                departmentAdapter.notifyDataSetChanged();
            }
        });
        departmentAdapter = new DepartmentAdapter(this,departmentList);
        member_lv.setAdapter(departmentAdapter);
        departmentAdapter.notifyDataSetChanged();
        member_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw list holds DepartmentsVO.Department items, so the cast relies on the
                // asset's parsed department type.
                DepartmentsVO.Department department = (DepartmentsVO.Department) departmentList.get(position);
                Intent intent = new Intent(AllDepartmentActivity_copy.this,HospitalsActivity.class);
                intent.putExtra("departmentName", department.getDepartmentName());
                // Prefixing "" turns the id into a String extra.
                intent.putExtra("sid", "" + department.getDepartmentId());
                AllDepartmentActivity_copy.this.startActivity(intent);
            }
        });
    }
}
