/*
 * Shows one hospital's or department's doctors in a pull-to-refresh, paged list, with a header
 * chosen by the "localHospitalId" extra. If the extra is set and is not "99123", the header is a
 * duty-source calendar with a rating summary and the user's login is checked. If it is empty, the
 * header shows hospital details and an address. If it is "99123", no header is added. refresh()
 * resets both page counters and starts the getdoc, comments and duty-source requests, and their
 * callbacks fill shared fields and header views. A successful login from the dialog calls
 * refresh() again.
 */
package com.melnoza.bj114.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.liuzhuang.rcimageview.RoundCornerImageView;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.CommentAdapter;
import com.melnoza.bj114.adapter.RecommendDoctorAdapter;
import com.melnoza.bj114.bean.CommentVO;
import com.melnoza.bj114.bean.Doctor;
import com.melnoza.bj114.bean.DoctorResult;
import com.melnoza.bj114.bean.DutySource;
import com.melnoza.bj114.bean.DutySourceResult;
import com.melnoza.bj114.bean.HospitalDTO;
import com.melnoza.bj114.bean.LoginResult;
import com.melnoza.bj114.bean.OrderCommentDO;
import com.melnoza.bj114.bean.OtherResult;
import com.melnoza.bj114.bean.VCodeResult;
import com.melnoza.bj114.datamodel.TipsResult;
import com.melnoza.bj114.httputils.CallBackUtil;
import com.melnoza.bj114.httputils.OkHttpUtil;
import com.melnoza.bj114.utils.Constants;
import com.melnoza.bj114.utils.LoggingInterceptor;
import com.melnoza.bj114.utils.Utils;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acting as the refresh layout's delegate, pull-down runs refresh() and pull-up goes through
 * onBGARefreshLayoutBeginLoadingMore to loadMore().
 */
@ContentView(R.layout.activity_duty_sources)
public class DutySourcesActivity3 extends BaseActivity implements AdapterView.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private LinearLayout detailLL, dutySourceLL;
    private RoundCornerImageView hospital_iv;
    private TextView hospitalTv, department_tv, levelTv, month_tv;
    private TextView tipsTv;
    private TextView statusTv;
    private CompactCalendarView compactCalendarView;
    private TextView hospitalNameTV;
    private TextView dingdian_tv;
    private TextView env_tv;
    private TextView fuwu_tv;
    private TextView youshi_tv;
    private TextView desc_tv;
    private TextView rongyu_tv;
    private ImageView hospitalLogoIV;
    private ImageView ghIv;
    private ImageView introIv;
    @ViewInject(R.id.rl_listview_refresh)
    private BGARefreshLayout mRefreshLayout;
    /**
     * A 1-based page of the getdoc doctor list. loadMore raises it, refresh resets it, and
     * endRefresh reads it to choose which spinner to stop.
     */
    private int pageIndex = 1;
    // Re-sends in a row of getdoc and get_duty_source after "Service Temporarily Unavailable", at most 3 each; reset on success.
    private int retries, dutyRetries;
    private List<Doctor> doctorList = new ArrayList<>();
    private RecommendDoctorAdapter doctorAdapter;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    private String hospitalId;
    private String departmentId;
    /**
     * Selects the screen mode: empty for the hospital header, "99123" for no header, and any other
     * value for the calendar header.
     */
    private String localHospitalId;
    private String lineTitle;
    private String departmentName;
    private Boolean showTitle;
    /**
     * Strips div wrappers and empty "<p><br/></p>" paragraphs and turns the curly-quote entities
     * into plain double quotes before the text is shown. Only these exact strings are matched, and
     * a null origin throws NullPointerException.
     */
    public static String replaceString(String origin) {
        return origin.replaceAll("<div>", "")
                .replaceAll("</div>", "")
                .replaceAll("&ldquo;","\"")
                .replaceAll("&rdquo;","\"")
                .replaceAll("<p><br/></p>","");
    }

    private TextView descTv;
    private CommentAdapter commentAdapter;
    private TextView commentNumberTv;
    private TextView goodPositiveTv;
    private MaterialRatingBar ratingBar;
    private TextView ratingBarTV;
    private RecyclerView commentRecyclerView;
    private List<OrderCommentDO> comments = new ArrayList<>();

    /**
     * A scratch calendar that addEvents reuses for every duty source. Each event first resets it
     * to the first day of the current month.
     */
    private Calendar currentCalender = Calendar.getInstance(Locale.getDefault());

    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

    /**
     * The comments page, separate from pageIndex. requestHospitalData fills the rating views only
     * when it is 1.
     */
    private Integer page = 1;
    private TextView hosAddress;
    private String hospitalName;
    private String levelName;
    private String hospital_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any extra that was not passed stays null here. Only departmentName is normalised below.
        hospitalId = getIntent().getStringExtra("hospitalId");
        departmentId = getIntent().getStringExtra("departmentId");
        departmentName = getIntent().getStringExtra("departmentName");
        localHospitalId = getIntent().getStringExtra("localHospitalId");
        hospital_url = getIntent().getStringExtra("hospital_url");
        hospitalName = getIntent().getStringExtra("hospitalName");
        levelName = getIntent().getStringExtra("levelName");
        // departmentName becomes "" so that it can go into the catname query and the duty-source
        // form.
        departmentName = TextUtils.isEmpty(departmentName) ? "" : departmentName;
        String title = getIntent().getStringExtra("title");
        // Title choice: a non-empty "title" extra wins. Otherwise an empty departmentName shows
        // hospitalName, and a non-empty one shows departmentName.
        if (title != null && !TextUtils.isEmpty(title)) {
            initTitleBar(true, title);
        } else {
            if (TextUtils.isEmpty(departmentName)) {
                initTitleBar(true, hospitalName);
            } else {
                initTitleBar(true, departmentName);
            }
        }
        showTitle = getIntent().getBooleanExtra("showTitle", true);
        // initViews must run first, because it creates doctorAdapter, and both header builders
        // below add their views to that adapter.
        initViews();
        // Mode split: the calendar mode also checks the login and builds the calendar header. The
        // empty mode builds the hospital header and fetches the address. "99123" adds nothing.
        if (!TextUtils.isEmpty(localHospitalId)) {
            if (!localHospitalId.equals("99123")) {
                checkUserStatus();
                initHeaderView();
            }
        } else {
            lineTitle = "热门推荐医生";
            initHospitalHeaderView();
            getHosAddress();
        }
        // Set again after the headers have been added, so the list is bound with its final header
        // views.
        recyclerView.setAdapter(doctorAdapter);
    }

    /**
     * Posts the saved token to checkLogin. Any reply whose code is not 1 opens the login dialog.
     * The progress dialog is dismissed in onFinished as well as on error or cancel.
     */
    private void checkUserStatus() {
        dialog.show();
        RequestParams params = new RequestParams("https://gh.clinic.example/checkLogin");
        params.addBodyParameter("token", Utils.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                OtherResult otherResult = JSON.parseObject(result, OtherResult.class);
                if (otherResult.getCode() != 1) {
                    showDialog();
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

    /**
     * Fetches the banner texts. On status 1 it shows text1 and text2 in the calendar header.
     * Failures are ignored, so the two views stay as the layout left them.
     */
    private void requestTips() {
        Map<String, String> params = new HashMap<>();
        params.put("appid", Constants.APPID);
        OkHttpUtil.okHttpPost("https://www.clinic.example/wap.php?op=tip", params, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                TipsResult tipsResult = JSON.parseObject(response, TipsResult.class);
                if (tipsResult.getStatus() == 1) {
                    statusTv.setText(tipsResult.getText1());
                    statusTv.setVisibility(View.VISIBLE);
                    tipsTv.setVisibility(View.VISIBLE);
                    tipsTv.setText(tipsResult.getText2());
                    // The tip opens DutySourcesActivity2 in "99123" mode for the same department
                    // name, with empty hospital fields and showTitle false.
                    tipsTv.setOnClickListener(view -> {
                        Intent intent = new Intent(DutySourcesActivity3.this, DutySourcesActivity2.class);
                        intent.putExtra("localHospitalId", "99123");
                        intent.putExtra("title", departmentName);
                        intent.putExtra("catname", departmentName);
                        intent.putExtra("hospitalId", "");
                        intent.putExtra("departmentId", "");
                        intent.putExtra("hospital_url", "");
                        intent.putExtra("hospitalName", "");
                        intent.putExtra("showTitle", false);
                        startActivity(intent);
                    });
                }
            }
        });
    }

    /**
     * Loads hospital comments for the current page. The result is kept in commentVO, and on page 1
     * it drives the rating header.
     */
    private void requestHospitalData() {
        // The progress dialog is shown only when the window has focus.
        if (hasWindowFocus()) {
            dialog.show();
        }
        RequestParams params = new RequestParams("https://gh.clinic.example/hospital/comments");
        params.addBodyParameter("hospitalId", hospitalId);
        params.addBodyParameter("page", String.valueOf(page));
        params.addBodyParameter("size", String.valueOf(Constants.HOSPITAL_SIZE));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Stored in a field because initData, called from initRatingViewData, reads
                // commentVO rather than taking it as a parameter.
                commentVO = JSON.parseObject(result, CommentVO.class);
                if (page == 1) {
                    initRatingViewData(commentVO);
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

     private void initRatingViewData(CommentVO commentVO) {
         // The rating is truncated, not rounded. For example, 0.956 × 100 = 95.6, which becomes 95
         // and shows "好评率：95%".
         String goodRate = (int) (commentVO.getData().getPositiveRating() * 100) + "%";
         goodRate = "好评率：" + goodRate;
         goodPositiveTv.setText(goodRate);
         commentNumberTv.setText("（共" + commentVO.getData().getCount() + "位）");
         ratingBar.setRating(commentVO.getData().getAgv());
         descTv.setText(Html.fromHtml(replaceString(commentVO.getData().getDesc())));
         // initData reads the commentVO field, which onSuccess assigns before this method is
         // called.
         initData();
         // 重新联网的时候清除数据。
         comments.clear();
         comments.addAll(commentVO.getData().getComments());
         commentAdapter.notifyDataSetChanged();
         // 点击简介在收起和展开之间切换
         descTv.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // 4 lines counts as collapsed and 1000 as expanded, so each tap flips between the
                 // two.
                 if (descTv.getMaxLines() == 4) {
                     descTv.setMaxLines(1000);
                 } else {
                     descTv.setMaxLines(4);
                 }
             }
         });
     }

    /**
     * The last parsed getdoc response. Load-more reads its data size to decide whether another
     * page exists.
     */
    DoctorResult doctorResult;

    /**
     * Fetches one page of doctors for pageIndex. The host and the hospitalid parameter depend on
     * the mode, and catname, page and appid are always sent.
     */
    private void requestData() {
        dialog.show();
        RequestParams requestParams = new RequestParams("https://gh.clinic.example/hospital/getdoc");
        // A non-empty localHospitalId uses the gh getdoc endpoint, which gets an empty hospitalid
        // only in "99123" mode. An empty one switches to the wap.php endpoint with the real
        // hospitalId.
        if (!TextUtils.isEmpty(localHospitalId)) {
            if (localHospitalId.equals("99123")) {
                // In "99123" mode the duty sources are requested here on every doctor request,
                // load-more included, and not from refresh.
                requestDutySourceData();
                requestParams.addQueryStringParameter("hospitalid", "");
            }
        } else {
            requestParams = new RequestParams("https://www.clinic.example/wap.php?op=getdoc");
            requestParams.addQueryStringParameter("hospitalid", hospitalId);
        }
        requestParams.addQueryStringParameter("catname", departmentName);
        requestParams.addQueryStringParameter("page", pageIndex + "");
        requestParams.addQueryStringParameter("appid", Constants.APPID);
        requestParams.setConnectTimeout(60000); // 设置连接超时时间
        // The library's own retries are off. The only retry is the one in onError, which
        // re-requests the same page, up to 3 times in a row, when the error text contains
        // "Service Temporarily Unavailable".
        requestParams.setMaxRetryCount(0);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                doctorResult = JSON.parseObject(result, DoctorResult.class);
                retries = 0;
                // The hospital header is filled before the status check. A null hospital is
                // skipped inside the method.
                initHospitalHeaderView(doctorResult.getHospital());
                if (doctorResult.getStatus() == 1) {
                    // Page 1 replaces the list, so a pull-down drops old rows, and later pages
                    // append to it.
                    if (pageIndex > 1) {
                        doctorList.addAll(doctorResult.getData());
                    } else {
                        doctorList.clear();
                        doctorList.addAll(doctorResult.getData());
                    }
                    if (doctorResult.getData().size() < 1) {
                        showToast("没有找到医生，请换个方式再试试！");
                    }
                    doctorAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(DutySourcesActivity3.this, "暂无数据", Toast.LENGTH_SHORT).show();
                }
                endRefresh();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Because of the post-increment, the check sees 0, 1 and 2 as the counter rises,
                // which allows three re-sends. The fourth matching failure sees 3 and stops.
                boolean retry = ex.getLocalizedMessage() != null
                        && ex.getLocalizedMessage().contains("Service Temporarily Unavailable") && retries++ < 3;
                if (retry) {
                    requestData();
                }
                dialog.dismiss();
                endRefresh();
                // A failed load-more steps back, so the next one asks for the same page again.
                if (!retry && pageIndex > 1) pageIndex--;
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dialog.dismiss();
                endRefresh();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
                endRefresh();
            }
        });
    }
    /**
     * Builds the hospital-info header used when localHospitalId is empty and adds it to
     * doctorAdapter. It keeps the header's view references for the overload below.
     */
    private void initHospitalHeaderView() {
        LinearLayout head = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hospital_head_vew, null);
        doctorAdapter.addHeaderView(head);
        hospitalNameTV = head.findViewById(R.id.hospitalNameTV);
        levelTv = head.findViewById(R.id.levelTv);
        dingdian_tv = head.findViewById(R.id.dingdian_tv);
        env_tv = head.findViewById(R.id.env_tv);
        fuwu_tv = head.findViewById(R.id.fuwu_tv);
        youshi_tv = head.findViewById(R.id.youshi_tv);
        desc_tv = head.findViewById(R.id.desc_tv);
        rongyu_tv = head.findViewById(R.id.rongyu_tv);
        hosAddress=head.findViewById(R.id.tv_hos_address);
        hospitalLogoIV=head.findViewById(R.id.hospitalLogoIV);
    }
    /**
     * Copies the hospital fields from a getdoc response into the header views. The score lines
     * wrap the raw values, for example 4.5 becomes "医院环境 4.5分".
     */
    private void initHospitalHeaderView(HospitalDTO hospitalDTO) {
        if (hospitalDTO != null) {
            hospitalNameTV.setText(hospitalDTO.getYyname());
            levelTv.setText(hospitalDTO.getLevelName());
            dingdian_tv.setText(hospitalDTO.getYibao());
            env_tv.setText("医院环境 "+hospitalDTO.getEnv()+"分");
            fuwu_tv.setText("医疗服务 "+hospitalDTO.getService()+"分");
            desc_tv.setText(Html.fromHtml(replaceString(hospitalDTO.getIntro())));
            rongyu_tv.setText(replaceString(hospitalDTO.getHonor()));
            youshi_tv.setText(replaceString(hospitalDTO.getFeature()));
            // 创建 Options 对象
            ImageOptions options = new ImageOptions.Builder()
                    .setIgnoreGif(false) // 保留 Gif 图
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP) // 缩放图片
                    .build();
            // 加载图片
            x.image().bind(hospitalLogoIV, hospitalDTO.getImg(), options);
        }
    }

    /**
     * Looks up the address by sending hospitalName as the "id" parameter, and writes data.address
     * into the header when the status is 1.
     */
    private void getHosAddress() {
        dialog.show();
        RequestParams params = new RequestParams("https://www.clinic.example/wap.php?op=get_hospital_address");
        params.addQueryStringParameter("id", hospitalName);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                JSONObject resultJson= JSON.parseObject(result);
                // Any exception while reading the reply, such as a missing data object, is
                // swallowed and the address stays unchanged.
                try {

                    if (resultJson.getIntValue("status")==1){
                        JSONObject jsonObject=resultJson.getJSONObject("data");
                        hosAddress.setText(jsonObject.getString("address"));
                    }
                }catch (Exception e){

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

    /**
     * Creates the doctor adapter over the shared doctorList, wires this activity as the refresh
     * delegate, and starts the first refresh.
     */
    private void initViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        doctorAdapter = new RecommendDoctorAdapter(R.layout.doctor_item, doctorList);
        recyclerView.setAdapter(doctorAdapter);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        if (TextUtils.isEmpty(localHospitalId)) {
            lineTitle = "热门推荐医生";
        }
        // Starting the refresh animation is what leads to onBGARefreshLayoutBeginRefreshing and so
        // to refresh(). No data request is made directly in onCreate.
        mRefreshLayout.beginRefreshing();
    }
    private void evaluateActivity() {
        Intent intent = new Intent(DutySourcesActivity3.this, EvaluationActivity.class);
        intent.putExtra("hospitalId", hospitalId);
        startActivity(intent);
    }
    View calendar_event_view;

    /**
     * Builds the calendar header for the calendar mode. It holds the hospital info, the tips views
     * and the comment summary, and "more" opens EvaluationActivity for this hospitalId.
     */
    private void initHeaderView() {
        calendar_event_view = LayoutInflater.from(this).inflate(R.layout.calendar_event_view, null);
        detailLL = calendar_event_view.findViewById(R.id.detailLL);
        dutySourceLL = calendar_event_view.findViewById(R.id.dutySourceLL);
        TextView moreTv = calendar_event_view.findViewById(R.id.moreTv);
        moreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluateActivity();
            }
        });
        hospital_iv = calendar_event_view.findViewById(R.id.hospital_iv);
        hospitalTv = calendar_event_view.findViewById(R.id.hospitalTv);
        department_tv = calendar_event_view.findViewById(R.id.department_tv);
        levelTv = calendar_event_view.findViewById(R.id.levelTv);
        month_tv = calendar_event_view.findViewById(R.id.month_tv);
        tipsTv = calendar_event_view.findViewById(R.id.tv_tips);
        statusTv = calendar_event_view.findViewById(R.id.tv_status);
        compactCalendarView = calendar_event_view.findViewById(R.id.compactcalendar_view);
        doctorAdapter.addHeaderView(calendar_event_view);
        compactCalendarView.setUseThreeLetterAbbreviation(true);
        compactCalendarView.setCurrentDayBackgroundColor(getResources().getColor(android.R.color.white));
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // A day holds the events that addEvents placed on it. Only the first event's
                // DutySource is opened, and a day with no events does nothing.
                List<Event> events = compactCalendarView.getEvents(dateClicked);
                if (events != null && events.size() > 0) {
                    DutySource dutySource = (DutySource) events.get(0).getData();
                    Intent intent = new Intent(DutySourcesActivity3.this, DutySourceDetailActivity.class);
                    intent.putExtra("dutySource", dutySource);
                    intent.putExtra("hospitalName", hospitalName);
                    startActivity(intent);
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // Shows the scrolled-to month as yyyy-MM.
                month_tv.setText(dateFormatForMonth.format(firstDayOfNewMonth));
            }
        });
        initRatingView();
        requestTips();
    }

    /**
     * Looks up the rating views inside the calendar header and creates the comment adapter over
     * the shared comments list, which initRatingViewData refills.
     */
    private void initRatingView() {
        descTv = calendar_event_view.findViewById(R.id.descTv);
        commentNumberTv = calendar_event_view.findViewById(R.id.numberTv);
        goodPositiveTv = calendar_event_view.findViewById(R.id.goodPositiveTv);
        ratingBar = calendar_event_view.findViewById(R.id.ratingbar);
        ratingBarTV = calendar_event_view.findViewById(R.id.positiveRatingTv);
        commentAdapter = new CommentAdapter(R.layout.comment_item, comments);
    }
    CommentVO commentVO;
    /**
     * Fills the calendar header's hospital name, department and level, and loads the hospital logo
     * from the last comments response.
     */
    private void initData() {
        hospitalTv.setText(hospitalName);
        department_tv.setText(departmentName);
        levelTv.setText(commentVO.getData().getLevelName());
        String hospitalImgUrl = commentVO.getData().getHospitalLogo();
        // A relative logo path is made absolute by prefixing Constants.HOST114. For example,
        // "/img/a.png" becomes HOST114 + "/img/a.png".
        if (!hospitalImgUrl.contains("http")) {
            hospitalImgUrl = Constants.HOST114 + hospitalImgUrl;
        }
        // 创建 Options 对象
        ImageOptions options = new ImageOptions.Builder()
                .setIgnoreGif(false) // 保留 Gif 图
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP) // 缩放图片
                .build();
        // 加载图片
        x.image().bind(hospital_iv, hospitalImgUrl, options);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        refresh();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // No getdoc response yet, or a page with fewer than 10 doctors, is taken as the last one,
        // and returning false stops the load-more.
        if (doctorResult == null || doctorResult.getData() == null || doctorResult.getData().size() < 10) {
            mRefreshLayout.endLoadingMore();
            showToast("没有更多数据了");
            return false;
        }
        loadMore();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With showTitle true, row 0 is the header and is ignored, so tapping row 3 opens item 2.
        // With showTitle false the +1 and −1 cancel, so tapping row 3 opens item 3.
        if (showTitle) {
            if (position - 1 < 0) {
                return;
            }
        } else {
            position = position + 1;
        }
        // Any failure while looking up or casting the item is swallowed, and nothing opens.
        try {
            Doctor doctor = (Doctor) parent.getAdapter().getItem(position - 1);
            Intent intent = new Intent(DutySourcesActivity3.this, DoctorDetailActivity.class);
            intent.putExtra("yid", doctor.getUserid());
            intent.putExtra("hospitalName", doctor.getHospital());
            intent.putExtra("hospitalId", doctor.getHospitalid());
            intent.putExtra("departmentName", doctor.getCatname());
            intent.putExtra("cost", doctor.getCost());
            intent.putExtra("cost2", doctor.getCost2());
            intent.putExtra("yibao", doctor.getYibao());
            intent.putExtra("doctor", doctor);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * The page is raised before the request. If the request fails and is not retried, onError
     * steps it back.
     */
    public void loadMore() {
        pageIndex++;
        requestData();
    }

    /**
     * Both page counters go back to 1 before the requests start. The doctor and comment requests
     * always run, and the duty sources are requested here only in the calendar mode.
     */
    public void refresh() {
        pageIndex = 1;
        page = 1;
        requestData();
        requestHospitalData();
        if (!TextUtils.isEmpty(localHospitalId)) {
            if (!localHospitalId.equals("99123")) {
                requestDutySourceData();
            }
        }
    }

    DutySourceResult dutySourceResult;

    private void requestDutySourceData() {
        // A new client is built on every call, with 60 s connect, write and read timeouts and the
        // logging interceptor.
        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).addInterceptor(new LoggingInterceptor()).build();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("hospitalId", hospitalId);
        builder.add("departmentId", departmentId);
        builder.add("departmentName", departmentName);
        builder.add("appid", Constants.APPID);
        Request request = new Request.Builder().
                url("https://gh.clinic.example/get_duty_source").
                post(builder.build()).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.i(e.toString());
                if (e.getLocalizedMessage() != null
                        && e.getLocalizedMessage().contains("Service Temporarily Unavailable") && dutyRetries++ < 3) {
                    // The same request is re-sent, up to 3 times in a row, when the failure text
                    // contains "Service Temporarily Unavailable". Other failures are only logged.
                    requestDutySourceData();
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // OkHttp calls this off the main thread, so only parsing happens here and view
                // updates go through runOnUiThread.
                String result = response.body().string();
                LogUtil.i(result);
                dutySourceResult = JSON.parseObject(result, DutySourceResult.class);
                dutyRetries = 0;
                // The response message replaces lineTitle, overwriting the "热门推荐医生" text set in
                // onCreate and initViews.
                lineTitle = dutySourceResult.getMessage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the calendar header (not 99123) has a calendar to mark.
                        if (dutySourceResult.getResult() == 1 && compactCalendarView != null) {
                            compactCalendarView.removeAllEvents();
                            addEvents();
                            compactCalendarView.invalidate();
                        }
                    }
                });
            }
        });
    }

    /**
     * pageIndex above 1 means a load-more is active, so that footer is stopped. Otherwise the
     * pull-down header is stopped.
     */
    private void endRefresh() {
        if (pageIndex > 1) {
            mRefreshLayout.endLoadingMore();
        } else {
            mRefreshLayout.endRefreshing();
        }
    }

    /**
     * Marks each duty source on the calendar and sets the month label. It starts from the first
     * day of the current month, and then the first duty date's yyyy-MM overrides the label.
     */
    private void addEvents() {
        currentCalender.setTime(new Date());
        currentCalender.set(Calendar.DAY_OF_MONTH, 1);
        Date firstDayOfMonth = currentCalender.getTime();
        List<DutySource> dutySources = dutySourceResult.getObj();
        // Calendar.MONTH is zero-based, so 1 is added for display and single digits are padded.
        // For example, month 3 shows as "03".
        int month = currentCalender.get(Calendar.MONTH) + 1;
        String monthStr = month < 10 ? "0" + month : month + "";
        month_tv.setText(currentCalender.get(Calendar.YEAR) + "-" + monthStr);
        // With no duty sources, the label keeps the current month and no events are added.
        if (dutySources == null || dutySources.size() == 0) {
            return;
        }
        DutySource first = dutySources.get(0);
        if (first != null) {
            // The first seven characters of dutyDate, the year and month, become the label, so the
            // list's first entry decides the month that is shown.
            month_tv.setText(first.getDutyDate().substring(0, 7));
        }
        for (int i = 0; i < dutySources.size(); i++) {
            // Each source starts again from the first of the month. Otherwise the day offset below
            // would pile onto the previous event's date.
            currentCalender.setTime(firstDayOfMonth);
            DutySource dutySource = dutySources.get(i);
            // dutyDate is read as year at characters 0–3, month at 5–6 and day at 8–9. The month
            // is set back to zero-based below.
            int monthOfDuty = Integer.parseInt(dutySource.getDutyDate().substring(5, 7));
            String year = dutySource.getDutyDate().substring(0, 4);
            int yearOfDuty = Integer.parseInt(year);
            currentCalender.set(Calendar.YEAR, yearOfDuty);
            if (monthOfDuty > -1) {
                currentCalender.set(Calendar.MONTH, monthOfDuty - 1);
            }
            int day = Integer.parseInt(dutySource.getDutyDate().substring(8, 10));
            // Moving from day 1 by day − 1 lands on the duty day. For example, day 15 adds 14
            // days.
            currentCalender.add(Calendar.DAY_OF_MONTH, day - 1);
            setToMidnight(currentCalender);
            long timeInMillis = currentCalender.getTimeInMillis();
            // hasDuty 1 gives a blue dot and any other value a grey one. Both dots carry the
            // DutySource that onDayClick opens.
            if (dutySource.getHasDuty() == 1) {
                List<Event> events = Arrays.asList(new Event(Color.parseColor("#3b83ec"), timeInMillis, dutySource));
                compactCalendarView.addEvents(events);
            } else {
                List<Event> events1 = Arrays.asList(new Event(Color.rgb(189, 196, 202), timeInMillis, dutySource));
                compactCalendarView.addEvents(events1);
            }
        }

    }

    /**
     * These references belong to the most recently shown login dialog. The text watchers read
     * them, so each new dialog replaces them.
     */
    EditText phoneInput, passwordInput;
    View positiveAction;

    /**
     * Builds a login dialog with a phone field and an SMS code field. The confirm button passes
     * the trimmed values to login, and the "get code" view asks for an SMS through getCode.
     */
    private void showDialog() {
        MaterialDialog loginDialog = new MaterialDialog.Builder(this)
                .title("请输入114账号")
                .customView(R.layout.dialog_input_alert, true)
                .positiveText("确定")
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String phone = phoneInput.getText().toString().trim();
                        String pass = passwordInput.getText().toString().trim();
                        login(phone, pass);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                })
                .canceledOnTouchOutside(false)
                .build();
        // Kept so that both text watchers can toggle it.
        positiveAction = loginDialog.getActionButton(DialogAction.POSITIVE);
        passwordInput = (EditText) loginDialog.getCustomView().findViewById(R.id.password);
        phoneInput = (EditText) loginDialog.getCustomView().findViewById(R.id.phone);
        TextView msgTv = loginDialog.getCustomView().findViewById(R.id.msgTv);
        msgTv.setText("登录查看号源情况。");
        TextView resetBtn = loginDialog.getCustomView().findViewById(R.id.get_code_tv);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode(phoneInput.getText().toString(), resetBtn);
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Confirm is enabled only while both fields are non-empty after trimming. The
                // other watcher applies the same rule from the phone side.
                positiveAction.setEnabled(charSequence.toString().trim().length() > 0 && phoneInput.getText().toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                positiveAction.setEnabled(charSequence.toString().trim().length() > 0 && passwordInput.getText().toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        loginDialog.show();
        // Confirm starts disabled, because the watchers run only once text has been typed.
        positiveAction.setEnabled(false);
    }

    private void initResetBtn(TextView resetBtn) {
        // Runs for 59999 ms with 1 s ticks, and l / 1000 is integer division, so the first tick
        // shows "59秒后获取". The button stays disabled until onFinish restores its label and enables
        // it.
        new CountDownTimer(59999, 1000) {
            @Override
            public void onTick(long l) {
                resetBtn.setText(l / 1000 + "秒后获取");
                resetBtn.setEnabled(false);
            }

            @Override
            public void onFinish() {
                resetBtn.setText("获取验证码");
                resetBtn.setEnabled(true);
            }
        }.start();
    }

    /**
     * Requests a LOGIN SMS code for the typed phone, sending the current token. No retries are
     * made. Code 1 starts the countdown, and any other code shows the server message.
     */
    private void getCode(String phone, final TextView resetBtn) {
        dialog.show();
        String token = Utils.getToken();
        RequestParams requestParams = new RequestParams("https://gh.clinic.example/getCode");
        requestParams.addBodyParameter("smsKey", "LOGIN");
        requestParams.addBodyParameter("mobile", phone);
        requestParams.addBodyParameter("token", token);
        requestParams.setConnectTimeout(60000); // 设置连接超时时间
        requestParams.setMaxRetryCount(0);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                VCodeResult vCodeResult = JSON.parseObject(result, VCodeResult.class);
                if (vCodeResult.getCode() == 1) {
                    initResetBtn(resetBtn);
                } else {
                    showToast(vCodeResult.getMsg());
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

    /**
     * A phone number that fails Utils.isMobileNO, or an empty code, shows a toast and opens a
     * fresh login dialog instead of sending.
     */
    private void login(String phone, String pass) {
        if (!Utils.isMobileNO(phone)) {
            showToast("请输入正确的手机号");
            showDialog();
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            showToast("密码不能为空");
            showDialog();
            return;
        }
        loginRequest(phone, pass);
    }

    /**
     * The text from the password field is posted as "code", together with the mobile number and an
     * "app" tag built from the app name plus "-Android".
     */
    private void loginRequest(String phone, String pass) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).build();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("mobile", phone);
        builder.add("code", pass);
        builder.add("app", getString(R.string.app_name) + "-Android");
        Request request = new Request.Builder().
                url("https://gh.clinic.example/login114").
                post(builder.build()).build();
        // Both callbacks move to the UI thread before touching the dialog or showing toasts.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.i(e.toString());
                runOnUiThread(() -> {
                    dialog.dismiss();
                    showToast("网络错误！");
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String result = response.body().string();
                final LoginResult loginResult = JSON.parseObject(result, LoginResult.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (loginResult.getStatus() == 1) {
                            Utils.saveToken(loginResult.getData().getToken());
                            // The new token is saved before refresh(), so the reloaded requests
                            // can use it.
                            refresh();
                        } else {
                            showToast(loginResult.getMsg());
                            showDialog();
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears the time of day so that each event sits at the start of its date, the same instant
     * onDayClick's lookup uses for that day.
     */
    private void setToMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
