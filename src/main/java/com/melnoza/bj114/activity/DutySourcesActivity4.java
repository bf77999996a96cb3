/*
 * Shows a hospital or department header with rating figures and a three-page ViewPager, all filled
 * from one hospital-comments request. onCreate binds views through initViews and initHeaderView
 * before requestHospitalData starts the POST. On success the parsed commentVO is stored and passed
 * to initRatingViewData, which fills the rating views, then initData for the header and initData2
 * for the pager. initData and initFragments read that stored field, so the header and pages are
 * set only after a successful response.
 */
package com.melnoza.bj114.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.liuzhuang.rcimageview.RoundCornerImageView;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.BaseFragmentItemAdapter;
import com.melnoza.bj114.bean.CommentVO;
import com.melnoza.bj114.fragment.IntroFragment;
import com.melnoza.bj114.fragment.TabFragment;
import com.melnoza.bj114.utils.Constants;
import com.melnoza.bj114.utils.StickyNavLayout;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_duty_sources3)
public class DutySourcesActivity4 extends BaseActivity {
    private String hospitalId, departmentName, hospitalName;
    private StickyNavLayout mStickyNavLayout;
    private RoundCornerImageView hospital_iv;
    private ViewPager mViewPager;
    private LinearLayout mTabLayout;
    private TextView hospitalTv, department_tv, goodPositiveTv, levelTv;
    /**
     * Set only in onSuccess; the header and fragment builders read it afterwards.
     */
    private CommentVO commentVO;
    private MaterialRatingBar ratingBar;

    /**
     * Strips div wrappers and empty paragraphs, and turns curly-quote entities into straight
     * quotes. For example, "<div>&ldquo;A&rdquo;</div>" becomes "\"A\"". A null argument throws.
     */
    public static String replaceString(String s) {
        s = s.replaceAll("<div>", "");
        s = s.replaceAll("</div>", "");
        s = s.replaceAll("&ldquo;", "\"");
        s = s.replaceAll("&rdquo;", "\"");
        s = s.replaceAll("<p><br/></p>", "");
        return s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hospitalId = getIntent().getStringExtra("hospitalId");
        departmentName = getIntent().getStringExtra("departmentName");
        hospitalName = getIntent().getStringExtra("hospitalName");
        departmentName = TextUtils.isEmpty(departmentName) ? "" : departmentName;
        String title = getIntent().getStringExtra("title");
        // Title precedence: the title extra, else the department name, else the hospital name.
        if (title == null || TextUtils.isEmpty(title))
            if (TextUtils.isEmpty(departmentName))
                initTitleBar(true, hospitalName);
            else
                initTitleBar(true, departmentName);
        else
            initTitleBar(true, title);
        initViews();
        initHeaderView();
        requestHospitalData();
    }

    private void requestHospitalData() {
        dialog.show();
        // Always asks for page 1 with Constants.HOSPITAL_SIZE items, sent as body parameters.
        RequestParams params = new RequestParams("https://booking.clinic-api.example/hospital/comments");
        params.addBodyParameter("hospitalId", hospitalId);
        params.addBodyParameter("page", String.valueOf(1));
        params.addBodyParameter("size", String.valueOf(Constants.HOSPITAL_SIZE));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                commentVO = JSON.parseObject(result, CommentVO.class);
                initRatingViewData(commentVO);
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

    private void initRatingViewData(CommentVO commentVO) {
        // The rating fraction times 100, truncated by the int cast: 0.957 shows as 95%.
        String goodPositive = "好评率：" + ((int) (commentVO.getData().getPositiveRating() * 100.0)) + "%";
        goodPositiveTv.setText(goodPositive);
        // The average from the response drives the star bar.
        ratingBar.setRating(commentVO.getData().getAgv());
        initData();
        initData2();
    }


    private void initViews() {
        mTabLayout = (LinearLayout) findViewById(R.id.sl_tab);
        mViewPager = (ViewPager) findViewById(R.id.sl_viewpager);
        mStickyNavLayout = (StickyNavLayout) findViewById(R.id.sick_layout);
        mStickyNavLayout.setScrollChangeListener(new StickyNavLayout.ScrollChangeListener() {
            @Override
            public void onScroll(float progress) {
            }
        });
    }

    private void initData2() {
        mViewPager.setAdapter(new BaseFragmentItemAdapter(getSupportFragmentManager(), initFragments()));
        // Opens on the middle page, index 1, the TabFragment.
        mViewPager.setCurrentItem(1);
        // A limit of 3 exceeds the two neighbours of the middle page, so all three fragments stay
        // alive.
        mViewPager.setOffscreenPageLimit(3);
    }

    private List<Fragment> initFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // The first and third pages both show the response's description text.
        fragments.add(IntroFragment.newInstance(commentVO.getData().getDesc()));
        fragments.add(TabFragment.newInstance("NestedScrolling2Demo"));
        fragments.add(IntroFragment.newInstance(commentVO.getData().getDesc()));
        return fragments;
    }

    /**
     * Three labels, the same count as the pages built by initFragments.
     */
    private List<String> initTitles() {
        List<String> titles = new ArrayList<>();
        titles.add("首页");
        titles.add("全部");
        titles.add("作者");
        return titles;
    }

    private void initHeaderView() {
        hospital_iv = (RoundCornerImageView) findViewById(R.id.hospital_iv);
        hospitalTv = (TextView) findViewById(R.id.hospitalTv);
        department_tv = (TextView) findViewById(R.id.department_tv);
        levelTv = (TextView) findViewById(R.id.levelTv);

        initRatingView();
    }

    private void initRatingView() {
        goodPositiveTv = (TextView) findViewById(R.id.goodPositiveTv);
        ratingBar = (MaterialRatingBar) findViewById(R.id.ratingbar);
    }

    private void initData() {
        hospitalTv.setText(hospitalName);
        department_tv.setText(departmentName);
        levelTv.setText(commentVO.getData().getLevelName());
        //设置图片来源
        String url = commentVO.getData().getHospitalLogo();
        // A logo path without "http" anywhere in it is taken as relative and prefixed with
        // HOST114; absolute URLs are kept.
        if (!url.contains("http")) {
            url = Constants.HOST114 + url;
        }
        // GIFs are not ignored and the logo is centre-cropped into the rounded image view.
        ImageOptions options = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        x.image().bind(hospital_iv, url, options);
    }

}
