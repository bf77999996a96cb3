/*
 * Shows one hospital's header and a three-page pager (intro, doctors, news) with three tab strips
 * above it. onCreate reads hospitalId, departmentName and hospitalName from the intent, picks the
 * title, then starts two independent GET requests that share the base class's progress dialog.
 * requestData fetches the hospital and doctor data; on success it fills the header and only then
 * builds the pager, because the intro page needs the parsed hospital. getHosAddress fills the
 * address line. setState keeps tab icons and colours in step with the visible page, and both page
 * swipes and tab taps drive it.
 */
package com.melnoza.bj114.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.BaseFragmentItemAdapter;
import com.melnoza.bj114.bean.DoctorResult;
import com.melnoza.bj114.bean.HospitalDTO;
import com.melnoza.bj114.fragment.DoctorFragment;
import com.melnoza.bj114.fragment.IntroFragment2;
import com.melnoza.bj114.fragment.NewsFragment;
import com.melnoza.bj114.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_duty_sources_ll)
public class DutySourcesActivityLL extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private DoctorResult doctorResult;
    // Re-sends in a row after "Service Temporarily Unavailable", at most 3; reset on success.
    private int retries;
    private TextView hospitalNameTV;
    private TextView levelTv;
    private String hospitalId;
    private TextView dingdian_tv;
    private TextView env_tv;// 医院环境
    private TextView fuwu_tv;// 医疗服务
    private ImageView hospitalLogoIV;// 医院logo
    private String departmentName;
    private String hospitalName;
    private ImageView ivGh;
    private TextView tvGh;
    private ImageView ivJJ;
    private TextView tvJJ;
    private ImageView ivKp;
    private TextView tvKp;
    private LinearLayout llGh, llJJ, llKp;
    private TextView hosAddress;

    /**
     * Removes div tags and empty-paragraph markup and turns curly-quote entities into plain double
     * quotes. For example, "<div>&ldquo;hi&rdquo;</div>" becomes "\"hi\"". A null source throws,
     * because a method is called on it.
     */
    public static String replaceString(String source) {
        return source.replaceAll("<div>", "")
                .replaceAll("</div>", "")
                .replaceAll("&ldquo;", "\"")
                .replaceAll("&rdquo;", "\"")
                .replaceAll("<p><br/></p>", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hospitalId = getIntent().getStringExtra("hospitalId");
        departmentName = getIntent().getStringExtra("departmentName");
        hospitalName = getIntent().getStringExtra("hospitalName");
        // A missing department becomes "", so it can be sent as the catname query value and tested
        // below.
        departmentName = TextUtils.isEmpty(departmentName) ? "" : departmentName;
        String titleStr = getIntent().getStringExtra("title");
        // The title comes from the explicit title extra first, then the department, then the
        // hospital name. TextUtils.isEmpty already treats null as empty.
        if (titleStr != null && !TextUtils.isEmpty(titleStr)) {
            initTitleBar(true, titleStr);
        } else {
            if (TextUtils.isEmpty(departmentName)) {
                initTitleBar(true, hospitalName);
            } else {
                initTitleBar(true, departmentName);
            }
        }
        // Views must be looked up before the requests start, because both callbacks write into
        // them.
        initViews();
        initHeaderView();
        requestData();
        getHosAddress();
    }

    private void getHosAddress() {
        dialog.show();
        RequestParams requestParams = new RequestParams("https://www.hospital-app.example/wap.php?op=get_hospital_address");
        // The hospital name, not hospitalId, is sent as the id parameter of the address lookup.
        requestParams.addQueryStringParameter("id", hospitalName);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Parsing sits outside the try. Inside it, a missing data object or address is
                // swallowed, and the address text stays unchanged.
                JSONObject object = JSON.parseObject(result);
                try {
                    // Only status 1 fills the address. Any other status leaves the view as it is.
                    if (object.getIntValue("status") == 1) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        hosAddress.setText(jsonObject.getString("address"));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
        mViewPager = findViewById(R.id.view_pager);

        llGh = findViewById(R.id.llGh);
        llJJ = findViewById(R.id.llIntro);
        llKp = findViewById(R.id.llKepu);

        llGh.setOnClickListener(this);
        llJJ.setOnClickListener(this);
        llKp.setOnClickListener(this);

        ivGh = findViewById(R.id.iv_gh);
        ivJJ = findViewById(R.id.iv_jj);
        ivKp = findViewById(R.id.iv_kp);

        tvGh = findViewById(R.id.tv_gh);
        tvJJ = findViewById(R.id.tv_jj);
        tvKp = findViewById(R.id.tv_kp);

        // Highlights the doctor tab before the pager exists. This matches the page initData2 opens
        // later, whose setCurrentItem runs before the page listener is attached and so triggers no
        // setState.
        setState(1);


        hospitalNameTV = findViewById(R.id.hospitalNameTV);
        levelTv = findViewById(R.id.levelTv);
        dingdian_tv = (TextView) findViewById(R.id.dingdian_tv);
        env_tv = (TextView) findViewById(R.id.env_tv);
        fuwu_tv = (TextView) findViewById(R.id.fuwu_tv);
        hosAddress = findViewById(R.id.tv_hos_address);
        hospitalLogoIV = (ImageView) findViewById(R.id.hospitalLogoIV);
    }

    /**
     * Runs only from initHospitalHeaderView, after the doctor request has succeeded and
     * doctorResult is set.
     */
    private void initData2() {
        BaseFragmentItemAdapter baseFragmentItemAdapter = new BaseFragmentItemAdapter(
                getSupportFragmentManager(), initFragments());
        mViewPager.setAdapter(baseFragmentItemAdapter);
        mViewPager.setCurrentItem(1);
        // With three pages and a limit of 3, every page stays alive, so switching tabs does not
        // rebuild fragments.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The page index maps directly onto setState's cases 0, 1 and 2.
                setState(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    /**
     * 获取医院及医生数据
     */
    private void requestData() {
        dialog.show();
        RequestParams requestParams = new RequestParams("https://www.hospital-app.example/wap.php?op=getdoc");
        requestParams.addQueryStringParameter("hospitalid", hospitalId);
        requestParams.addQueryStringParameter("catname", departmentName);
        requestParams.addQueryStringParameter("page", "1");
        requestParams.addQueryStringParameter("appid", Constants.APPID);
        // Allows 60000 ms, that is 60 seconds, to connect.
        requestParams.setConnectTimeout(60000);
        requestParams.setMaxRetryCount(0);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Kept in a field because initFragments reads it later, when the intro page is
                // built.
                doctorResult = JSON.parseObject(result, DoctorResult.class);
                retries = 0;
                initHospitalHeaderView(doctorResult.getHospital());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                String message = ex.getLocalizedMessage();
                // The counter is compared before it is incremented, so values 0, 1 and 2 pass.
                // After the third re-send it reads 3, the next matching failure stops the retries,
                // and it is left at 4 until a success resets it.
                if (message != null && message.contains("Service Temporarily Unavailable") && retries++ < 3) {
                    // The library is set to zero retries, so a failure whose message contains
                    // "Service Temporarily Unavailable" is retried here by issuing the whole
                    // request again, up to 3 times in a row.
                    requestData();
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

    /**
     * 根据数据初始化界面内容
     *
     * @param hospitalDTO 含有医院信息的数据对象
     */
    private void initHospitalHeaderView(HospitalDTO hospitalDTO) {
        // A null hospital skips the header fill, but the pager is still built below.
        if (hospitalDTO != null) {
            hospitalNameTV.setText(hospitalDTO.getYyname());
            if (TextUtils.isEmpty(hospitalDTO.getLevelName())) {
                // INVISIBLE hides the label but keeps its layout space, so neighbouring views do
                // not shift.
                levelTv.setVisibility(View.INVISIBLE);
            } else {
                levelTv.setText(hospitalDTO.getLevelName());
            }
            if (TextUtils.isEmpty(hospitalDTO.getYibao())) {
                dingdian_tv.setVisibility(View.INVISIBLE);
            } else {
                dingdian_tv.setText(hospitalDTO.getYibao());
            }

            // The score is inserted exactly as the bean returns it, between the label and the unit
            // 分.
            env_tv.setText("医院环境 " + hospitalDTO.getEnv() + "分");
            fuwu_tv.setText("医疗服务 " + hospitalDTO.getService() + "分");

            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setIgnoreGif(false)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .build();
            // xUtils loads the logo URL asynchronously and centre-crops it. setIgnoreGif(false)
            // lets animated images load as GIFs.
            x.image().bind(hospitalLogoIV, hospitalDTO.getImg(), imageOptions);

        }
        initData2();
    }


    private void initHeaderView() {


    }

    /**
     * Index 0 is the intro tab, 1 the registration (doctor) tab and 2 the popular-science (news)
     * tab. The selected tab gets the up icon and custom_color, the others the down icon and black.
     * Any other index changes nothing.
     */
    private void setState(int i) {
        switch (i) {
            case 0: //介绍
                ivGh.setImageDrawable(getResources().getDrawable(R.mipmap.down));
                ivJJ.setImageDrawable(getResources().getDrawable(R.mipmap.up));
                ivKp.setImageDrawable(getResources().getDrawable(R.mipmap.down));
                tvGh.setTextColor(getResources().getColor(R.color.black));
                tvJJ.setTextColor(getResources().getColor(R.color.custom_color));
                tvKp.setTextColor(getResources().getColor(R.color.black));
                break;
            case 1: //挂号
                ivGh.setImageDrawable(getResources().getDrawable(R.mipmap.up));
                tvGh.setTextColor(getResources().getColor(R.color.custom_color));
                tvJJ.setTextColor(getResources().getColor(R.color.black));
                tvKp.setTextColor(getResources().getColor(R.color.black));
                ivJJ.setImageDrawable(getResources().getDrawable(R.mipmap.down));
                ivKp.setImageDrawable(getResources().getDrawable(R.mipmap.down));
                break;
            case 2: //科普
                ivGh.setImageDrawable(getResources().getDrawable(R.mipmap.down));
                ivJJ.setImageDrawable(getResources().getDrawable(R.mipmap.down));
                ivKp.setImageDrawable(getResources().getDrawable(R.mipmap.up));
                tvGh.setTextColor(getResources().getColor(R.color.black));
                tvJJ.setTextColor(getResources().getColor(R.color.black));
                tvKp.setTextColor(getResources().getColor(R.color.custom_color));
                break;
        }
    }

    private List<Fragment> initFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        // The list order fixes the page indices used by setState and onClick: 0 intro, 1 doctors, 2
        // news. doctorResult must already be set, which is why this runs only from the success
        // path.
        fragmentList.add(IntroFragment2.newInstance(doctorResult.getHospital()));
        // The doctor page gets the id and department rather than the parsed result, so it is not
        // tied to doctorResult.
        fragmentList.add(DoctorFragment.newInstance(hospitalId, departmentName));
        fragmentList.add(NewsFragment.newInstance(hospitalName));
        return fragmentList;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llGh:
                // onPageSelected also calls setState when the page changes. The explicit call
                // covers tapping the tab already shown, which fires no page change.
                mViewPager.setCurrentItem(1, true);
                setState(1);
                break;
            case R.id.llIntro:
                mViewPager.setCurrentItem(0, true);
                setState(0);
                break;
            case R.id.llKepu:
                mViewPager.setCurrentItem(2, true);
                setState(2);
                break;
        }
    }
}
