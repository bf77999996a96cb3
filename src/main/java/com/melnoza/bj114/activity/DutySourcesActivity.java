/*
 * Shows a hospital or department header, with rating, level, logo and address, above a three-page
 * ViewPager (intro, department tabs, news). The pages can be swiped or picked with three header
 * buttons. onCreate reads the ids and names from the intent, chooses a title and binds the views.
 * It then sends two independent requests. The comments request fills the rating and then the
 * header. The detail request fills the address and intro text, then builds the pager, because
 * IntroFragment receives the intro when it is created. setState keeps the buttons' icons and
 * colours in step with the current page.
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
import com.android.liuzhuang.rcimageview.RoundCornerImageView;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.BaseFragmentItemAdapter;
import com.melnoza.bj114.bean.CommentVO;
import com.melnoza.bj114.fragment.IntroFragment;
import com.melnoza.bj114.fragment.NewsFragment;
import com.melnoza.bj114.fragment.TabFragment;
import com.melnoza.bj114.httputils.CallBackUtil;
import com.melnoza.bj114.httputils.OkHttpUtil;
import com.melnoza.bj114.utils.Constants;
import com.melnoza.bj114.utils.StickyNavLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import okhttp3.Call;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_duty_sources4)
public class DutySourcesActivity extends BaseActivity implements View.OnClickListener {
    private String hospitalId;
    private String departmentName;
    private String hospitalName;
    private StickyNavLayout mStickyNavLayout;
    private LinearLayout mTabLayout;
    private CommentVO commentVO;
    private ViewPager mViewPager;
    /**
     * Holds the detail response's instruction text when its code is 1. Otherwise it keeps its
     * initial value when the pager is built.
     */
    private String intro = "";

    /**
     * Removes div tags and empty paragraphs that contain only a line break, and turns curly-quote
     * entities into plain double quotes. Example: "<div>&ldquo;Hi&rdquo;</div>" becomes "\"Hi\"".
     * replaceAll treats its argument as a regex, but none of these patterns contain
     * metacharacters, so they match literally.
     */
    public static String replaceString(String content) {
        content = content.replaceAll("<div>", "");
        content = content.replaceAll("</div>", "");
        content = content.replaceAll("&ldquo;", "\"");
        content = content.replaceAll("&rdquo;", "\"");
        content = content.replaceAll("<p><br/></p>", "");
        return content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hospitalId = getIntent().getStringExtra("hospitalId");
        departmentName = getIntent().getStringExtra("departmentName");
        hospitalName = getIntent().getStringExtra("hospitalName");
        // A missing department name becomes an empty string, which the title choice below relies
        // on and which TabFragment and department_tv then receive.
        departmentName = TextUtils.isEmpty(departmentName) ? "" : departmentName;
        String title = getIntent().getStringExtra("title");
        // Title precedence: an explicit title extra, then the hospital name when there is no
        // department, then the department name.
        if (null != title && !TextUtils.isEmpty(title)) {
            initTitleBar(true, title);
        } else {
            if (TextUtils.isEmpty(departmentName)) {
                initTitleBar(true, hospitalName);
            } else {
                initTitleBar(true, departmentName);
            }
        }
        // Views are bound before the requests are sent, because both callbacks write into them.
        initViews();
        initHeaderView();
        requestHospitalData();
        getHosDetail();
    }

    private void requestHospitalData() {

            // The callbacks dismiss the progress dialog.
            dialog.show();
            RequestParams params = new RequestParams("https://api.example/hospital/comments");
            params.addBodyParameter("hospitalId", hospitalId);
            // Only the first page is requested. initRatingViewData uses just the aggregate fields
            // of the response.
            params.addBodyParameter("page", String.valueOf(1));
            params.addBodyParameter("size", String.valueOf(Constants.HOSPITAL_SIZE));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    commentVO = JSON.parseObject(result, CommentVO.class);
                    // This goes on to call initData, so the header's level and logo appear only
                    // after this response.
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

    private void getHosDetail() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("hospitalId", hospitalId);
        // Posts the hospital id as a form map through OkHttpUtil. Both outcomes end in initData2,
        // so the pager is built exactly once per screen.
        OkHttpUtil.okHttpPost("https://api.example/hospital/detail", map, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                // Without the detail the pager still gets its pages, with an empty intro.
                initData2();
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = JSON.parseObject(response);
                // Code 1 means success. The pager adapter is created here once IntroFragment has
                // the instruction text, or without it on any other code and in onFailure.
                if (jsonObject.getInteger("code") == 1) {
                    String address = jsonObject.getJSONObject("data").getString("address");
                    tv_hos_address.setText(address);
                    intro = jsonObject.getJSONObject("data").getString("instruction");
                }
                initData2();
            }
        });
    }

    private ImageView ivGh, ivJJ, ivKp;
    private LinearLayout llGh, llJJ, llKp;
    private TextView tvGh, tvJJ, tvKp;
    private TextView tv_hos_address;

    private void initRatingViewData(CommentVO commentVO) {

        // The rating is truncated, not rounded. Example: 0.876 × 100 = 87.6, cast to 87, shown as
        // "好评率：87%".
        String positiveRating = "好评率：" + (int) (commentVO.getData().getPositiveRating() * 100) + "%";
        goodPositiveTv.setText(positiveRating);
        ratingBar.setRating(commentVO.getData().getAgv());
        initData();
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        tv_hos_address = (TextView) findViewById(R.id.tv_hos_address);
        llGh = (LinearLayout) findViewById(R.id.llGh);
        llJJ = (LinearLayout) findViewById(R.id.llIntro);
        llKp = (LinearLayout) findViewById(R.id.llKepu);
        llGh.setOnClickListener(this);
        llJJ.setOnClickListener(this);
        llKp.setOnClickListener(this);
        ivGh = (ImageView) findViewById(R.id.iv_gh);
        ivJJ = (ImageView) findViewById(R.id.iv_jj);
        ivKp = (ImageView) findViewById(R.id.iv_kp);
        tvGh = (TextView) findViewById(R.id.tv_gh);
        tvJJ = (TextView) findViewById(R.id.tv_jj);
        tvKp = (TextView) findViewById(R.id.tv_kp);
        // Highlights the department-tabs button first, matching the page initData2 opens on.
        setState(1);

    }

    private void initData2() {
        // The adapter gets the fragments from initFragments, so intro must already hold its final
        // value when this runs.
        mViewPager.setAdapter(new BaseFragmentItemAdapter(getSupportFragmentManager(), initFragments()));
        // Opens on the department tabs, which are page 1, not the intro.
        mViewPager.setCurrentItem(1);
        // A limit of 3 is more than the other two pages, so all three fragments stay alive while
        // the user switches between them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the buttons in step when the user swipes instead of tapping.
                setState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The selected button gets the up icon and the custom colour, and the other two get the down
     * icon and black. Position 0 is the intro button, 1 the registration button and 2 the news
     * button. Any other value changes nothing.
     */
    private void setState(int position) {
        switch (position) {
            case 0:
                ivGh.setImageDrawable(getResources().getDrawable(R.mipmap.down));
                ivJJ.setImageDrawable(getResources().getDrawable(R.mipmap.up));
                ivKp.setImageDrawable(getResources().getDrawable(R.mipmap.down));
                tvGh.setTextColor(getResources().getColor(R.color.black));
                tvJJ.setTextColor(getResources().getColor(R.color.custom_color));
                tvKp.setTextColor(getResources().getColor(R.color.black));
                break;
            case 1:
                ivGh.setImageDrawable(getResources().getDrawable(R.mipmap.up));
                tvGh.setTextColor(getResources().getColor(R.color.custom_color));
                tvJJ.setTextColor(getResources().getColor(R.color.black));
                tvKp.setTextColor(getResources().getColor(R.color.black));
                ivJJ.setImageDrawable(getResources().getDrawable(R.mipmap.down));
                ivKp.setImageDrawable(getResources().getDrawable(R.mipmap.down));
                break;
            case 2:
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
        // This order defines the page indexes and must match setState and onClick: 0 intro, 1
        // department tabs, 2 news.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(IntroFragment.newInstance(intro));
        fragments.add(TabFragment.newInstance(departmentName));
        fragments.add(NewsFragment.newInstance(hospitalName));
        return fragments;
    }

    /**
     * Returns three fixed labels in page order.
     */
    private List<String> initTitles() {
        List<String> titles = new ArrayList<>();
        titles.add("首页");
        titles.add("全部");
        titles.add("作者");
        return titles;
    }

    private RoundCornerImageView hospital_iv;
    private TextView hospitalTv;
    private TextView department_tv;
    private TextView levelTv;

    private void initHeaderView() {
        hospital_iv = (RoundCornerImageView) findViewById(R.id.hospital_iv);
        hospitalTv = (TextView) findViewById(R.id.hospitalTv);
        department_tv = (TextView) findViewById(R.id.department_tv);
        levelTv = (TextView) findViewById(R.id.levelTv);
        initRatingView();
    }

    private TextView goodPositiveTv;
    private MaterialRatingBar ratingBar;

    private void initRatingView() {
        goodPositiveTv = (TextView) findViewById(R.id.goodPositiveTv);
        ratingBar = (MaterialRatingBar) findViewById(R.id.ratingbar);
    }

    private void initData() {
        hospitalTv.setText(hospitalName);
        department_tv.setText(departmentName);
        levelTv.setText(commentVO.getData().getLevelName());
        String hospitalLogo = commentVO.getData().getHospitalLogo();
        // A logo value containing "http" is used as it is. Any other value is treated as relative
        // and prefixed with Constants.HOST114; for example "/img/a.png" becomes HOST114 +
        // "/img/a.png".
        if (hospitalLogo.contains("http")) {
            hospitalLogo = commentVO.getData().getHospitalLogo();
        } else {
            hospitalLogo = Constants.HOST114 + commentVO.getData().getHospitalLogo();
        }
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)//是否忽略gif图。false表示不忽略
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        // xUtils loads the image asynchronously and binds it to the view, applying the centre
        // crop.
        x.image().bind(hospital_iv, hospitalLogo, imageOptions);
    }


    @Override
    public void onClick(View v) {
        // Maps each button to its page index from initFragments. setState is also called directly
        // here, so the highlight changes even before the pager adapter exists.
        switch (v.getId()) {
            case R.id.llGh:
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
            default:
                break;

        }
    }
}
