/*
 * Shows a hospital passed in the intent, together with its departments in two linked lists:
 * department groups on the left and the selected group's departments on the right. onCreate reads
 * the extra, fills the header through initData and calls requestData. requestData posts the
 * hospital id, and on success initViews builds both adapters with the first group selected.
 * Tapping a group swaps the right-hand list, and tapping a department opens DutySourcesActivity
 * with the hospital and department details.
 */
package com.melnoza.bj114.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.DepartmentAdapter;
import com.melnoza.bj114.adapter.GroupDepartmentAdapter;
import com.melnoza.bj114.bean.DepartmentsResult;
import com.melnoza.bj114.bean.DepartmentsVO;
import com.melnoza.bj114.bean.Hospital;
import com.melnoza.bj114.utils.Constants;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 医院详细信息
 */
@ContentView(R.layout.activity_hospital_detail)
public class HospitalDetailActivity extends BaseActivity {


    @ViewInject(R.id.group_lv)
    private ListView group_lv;  //分科
    @ViewInject(R.id.member_lv)
    private ListView member_lv;  //科室列表
    @ViewInject(R.id.hospital_iv)
    private ImageView hospitalIv;
    @ViewInject(R.id.hospitalTv)
    private TextView hopistalTv;  //医院名称
    @ViewInject(R.id.department_tv)
    private TextView departmentTv;  //医院等级
    @ViewInject(R.id.distanceTV)
    private TextView distanceTv;   //距离
    @ViewInject(R.id.department_labels)
    private TextView labels;  //其他信息
    private Hospital hospital;  //医院
    private GroupDepartmentAdapter groupDepartmentAdapter;
    private DepartmentAdapter departmentAdapter;
    private List<DepartmentsVO> groupDepartments;
    private List<DepartmentsVO.Department> seDepartments;


    /**
     * The header is filled and the departments requested only when the "hospital" extra is
     * present, since requestData reads that object's id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hospital = (Hospital) getIntent().getSerializableExtra("hospital");
        if (hospital != null) {
            initTitleBar(true, hospital.getName());
            initData();
            requestData();
        }
    }

    //初始化顶部信息
    private void initData() {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        // A pic that is already a full URL is used as is; a relative path gets HOST114 in front.
        x.image().bind(hospitalIv, (hospital.getPic().contains("http") ? "" : Constants.HOST114) + hospital.getPic(), imageOptions);
        hopistalTv.setText(hospital.getName());
        departmentTv.setText(hospital.getLevelName());
        distanceTv.setText(hospital.getDistance());
        labels.setText("每天" + hospital.getFhTime() + "放号");
    }

    //请求科室列表
    private void requestData() {
        // The dialog is shown only if the window already has focus; an activity gains focus after
        // it resumes, so the first call from onCreate shows no dialog.
        if (this.hasWindowFocus()) {
            dialog.show();
        }
        RequestParams requestParams = new RequestParams("https://api.hospital-app.example/hospital/depts");
        requestParams.addBodyParameter("hospitalId", "" + hospital.getHospitalId());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                DepartmentsResult departmentsResult = JSON.parseObject(result, DepartmentsResult.class);
                groupDepartments = departmentsResult.getData();
                // With no groups, seDepartments is left as it was (null on the first load), and
                // initViews still builds both lists.
                if (groupDepartments.size() > 0) {
                    seDepartments = groupDepartments.get(0).getDepartments();
                }
                initViews();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("网络错误！");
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

    private void initViews() {
        groupDepartmentAdapter = new GroupDepartmentAdapter(this, groupDepartments);
        group_lv.setAdapter(groupDepartmentAdapter);
        groupDepartmentAdapter.notifyDataSetChanged();
        group_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // selectedPosition lets the group adapter mark the tapped row. Both mList and
                // seDepartments are set to the same group list so that a department tap indexes
                // into exactly what the right-hand list shows.
                groupDepartmentAdapter.selectedPosition = i;
                groupDepartmentAdapter.notifyDataSetChanged();
                seDepartments = groupDepartments.get(i).getDepartments();
                departmentAdapter.mList = seDepartments;
                departmentAdapter.notifyDataSetChanged();
            }
        });

        // Created after the group listener is set, but that listener can only run on a tap, by
        // which time this adapter exists.
        departmentAdapter = new DepartmentAdapter(this, seDepartments);
        member_lv.setAdapter(departmentAdapter);
        departmentAdapter.notifyDataSetChanged();
        member_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                DepartmentsVO.Department department = seDepartments.get(i);
                Intent intent = new Intent(HospitalDetailActivity.this, DutySourcesActivity.class);
                // hospitalId and localHospitalId carry the same id.
                intent.putExtra("hospitalId", "" + hospital.getHospitalId());
                intent.putExtra("localHospitalId", "" + hospital.getHospitalId());
                intent.putExtra("departmentName", department.getDepartmentName());
                intent.putExtra("departmentId", "" + department.getDepartmentId());
                // Uses the same rule as the header: a pic containing "http" is sent as is,
                // otherwise HOST114 is put in front.
                intent.putExtra("hospital_url", (hospital.getPic().contains("http") ? "" : Constants.HOST114) + hospital.getPic());
                intent.putExtra("hospitalName", hospital.getName());
                intent.putExtra("levelName", hospital.getLevelName());


                startActivity(intent);
            }
        });
    }


}
