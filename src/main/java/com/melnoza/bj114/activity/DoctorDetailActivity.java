/*
 * Shows one doctor's profile screen: a pull-to-refresh posts the doctor id (yid) to a detail
 * endpoint, requestValuation fills a list header from the parsed profile, and requestData then
 * starts three more requests: the duty schedule for a horizontal RecyclerView, one page of
 * evaluations for the ListView, and whether the doctor is in the user's collection. The parsed
 * profile, kept in doctorDetailsInfo, is read later by the collection requests, the duty adapter
 * and the click handlers. pageIndex and history_list drive paging, collectVO drives the collect
 * toggle, and the retries count is shared by the duty and evaluation requests. Tapping a duty day
 * first checks the user's patients with the token, then opens the booking screen with that date.
 */
package com.melnoza.bj114.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.liuzhuang.rcimageview.RoundCornerImageView;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.BigDoctorDetailsEvaluateListAdapter;
import com.melnoza.bj114.adapter.DoctorDutyAdapter;
import com.melnoza.bj114.app.BaseApplication;
import com.melnoza.bj114.bean.BigDoctorDetailsEvaluateListInfo;
import com.melnoza.bj114.bean.BigDoctorDetailsInfo;
import com.melnoza.bj114.bean.Doctor;
import com.melnoza.bj114.bean.DoctorDutyDTO;
import com.melnoza.bj114.bean.DoctorDutyResultDTO;
import com.melnoza.bj114.bean.PatientsResultData;
import com.melnoza.bj114.bean.ResultVO;
import com.melnoza.bj114.utils.Constants;
import com.melnoza.bj114.utils.StatusBarUtils;
import com.melnoza.bj114.utils.TitleBar;
import com.melnoza.bj114.utils.Utils;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The activity is its own click listener, list item listener, refresh and load-more delegate, and
 * duty item listener, so every callback below lands on this one object and shares its fields.
 */
public class DoctorDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, DoctorDutyAdapter.OnDutyItemClickListener {
    /**
     * Null until the first detail response is parsed in requestValuation; requestExitsData,
     * requestSaveOrCancelData, createDoctor and the hospital-row click read its getters without a
     * null check, while the consult click checks it first.
     */
    BigDoctorDetailsInfo   doctorDetailsInfo;
    TextView               tvDoctor, tvDoctorname, tvPraise, tvDoctortitle, tvHospitalOne,tvHospitalTwo, tvNoteDetails, tvNoteData, tvDoctorGood;
    TextView               tvEvaluateMore;
              TextView               goodTV;
              TextView               acceptNumberTV;
              TextView               atHospitalTV;
              TextView               tvEvaluateNub;
    BigDoctorDetailsEvaluateListAdapter mAdapter;
    /**
     * Backing list for mAdapter; requestCommentData clears or extends it in place and then
     * notifies the adapter.
     */
    List<BigDoctorDetailsEvaluateListInfo>    mList;
    View                   headview;
    IndicatorSeekBar       seekBar;
              RoundCornerImageView ivHead;
    TextView               tvConsult;
    /**
     * True while the introduction is collapsed; each tap on the note views flips it.
     */
    Boolean flag     = true;
    private BGARefreshLayout             mRefreshLayout;
    private ListView                     mListView;
    /**
     * The most recent page of evaluations; a size under 10 makes load-more stop, and a failed
     * status replaces it with an empty list.
     */
    List<BigDoctorDetailsEvaluateListInfo>history_list = new ArrayList<>();
              /**
               * One-based page sent to the evaluation endpoint: reset to 1 by each detail load,
               * raised by load-more, lowered again when a later page fails, and read by endRefresh
               * to choose which spinner to stop.
               */
              int                        pageIndex = 1;
              // Retries in a row on "Service Temporarily Unavailable"; at most 3, reset on success.
              private int retries;

    TextView tvRegistration;

    /**
     * yid comes from the intent and is posted to the detail, duty and evaluation endpoints and
     * passed on to the booking screen.
     */
    String yid, doctorJob, doctorName;

              private ImageView mCollectView;
              /**
               * Last collection response; its code decides whether the next tap cancels or saves.
               */
              private ResultVO  collectVO;
              /**
               * Doctor passed in the intent; when present, createDoctor returns it as is instead
               * of building one from the profile.
               */
              private Doctor doctor;
              /**
               * catname holds the intent's category name; onClick prefers it over the profile's
               * category when it is not empty.
               */
              String photo, chuzhen = "", catid, catname;
              private TextView   atHospital2;
              private LinearLayout rlHos2;
              private LinearLayout     llView;
              private RecyclerView     recycler_view;
              private List<DoctorDutyDTO> doctorDutyDTOs = new ArrayList<>();
              private DoctorDutyAdapter  doctorDutyAdapter;
              /**
               * Rebuilt on each successful duty response and set on recycler_view.
               */
              private DoctorDutyAdapter  adapter;
              private RelativeLayout rlHos1;
              /**
               * cost and hospitalName, taken from the intent, are handed to the duty adapter
               * together with the profile and yid.
               */
              private String cost;
              private String cost2;
              private String hospitalId;
              private String yibao;
              private String hospitalName;

              /**
               * Intent extras are read and headview is inflated before initView, because initView
               * looks up the header's views and ends by starting a refresh whose request posts
               * yid. initCollectionIV runs first so mCollectView exists before any collection
               * response sets its icon.
               */
              @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);
        initTitleBar(true, "医生详情", false);
        titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.custom_color));
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(ContextCompat.getColor(this, R.color.custom_color));
        titleBar.setLeftImageResource(R.drawable.leftbtn);
        StatusBarUtils.setStatusBarColor(this,R.color.custom_color);
        // Inflated with no parent; initView attaches it to the ListView as a header.
        headview = LayoutInflater.from(this).inflate(R.layout.activity_doctor_details_headview, null);
        yid = getIntent().getStringExtra("yid");

        hospitalId = getIntent().getStringExtra("hospitalId");
        hospitalName = getIntent().getStringExtra("hospitalName");
        // Uses the "catname" extra when the intent has it and otherwise "departmentName"; with
        // neither, catname is null.
        catname = getIntent().getStringExtra(getIntent().hasExtra("catname") ? "catname" : "departmentName");
        cost = getIntent().getStringExtra("cost");
        cost2 = getIntent().getStringExtra("cost2");
        yibao = getIntent().getStringExtra("yibao");

        doctor = (Doctor) getIntent().getSerializableExtra("doctor");
        titleBar.setImmersive(false);
        initCollectionIV();
        initView();
    }

    /**
     * The collect action reads collectVO, which is set only when requestExitsData or
     * requestSaveOrCancelData gets a response; until then a tap does nothing.
     */
    private void initCollectionIV() {
        mCollectView = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.collection_normal) {
            @Override
            public void performAction(View view) {
                if (collectVO != null) {
                    requestSaveOrCancelData(collectVO.getCode());
                }
            }
        });
    }

    private void requestExitsData() {
        // The progress dialog is shown only while the window has focus; the callbacks dismiss it
        // in every outcome.
        if (hasWindowFocus()) {
            dialog.show();
        }
        RequestParams params = new RequestParams("https://booking.example/user/collection/exits");
        params.addBodyParameter("token", Utils.getToken());
        params.addBodyParameter("type", Constants.DOCTOR_TYPE);
        // Needs doctorDetailsInfo, so this runs only from requestData after requestValuation has
        // stored the profile.
        params.addBodyParameter("typeId", doctorDetailsInfo.getUserid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                collectVO = JSON.parseObject(result, ResultVO.class);
                // A code of 1 shows the pressed icon and anything else the normal one; collectVO
                // keeps the code, so the next tap cancels when it is 1 and saves when it is 0 or
                // below.
                if (collectVO.getCode().equals(1)) {
                    mCollectView.setImageResource(R.drawable.collection_pressed);
                } else {
                    mCollectView.setImageResource(R.drawable.collection_normal);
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
     * Builds the payload saved with a collection entry from the loaded profile, unless the intent
     * already supplied a doctor.
     */
    private Doctor createDoctor() {
        if (doctor != null) {
            return doctor;
        }
        Doctor doctor = new Doctor();
        doctor.setOldhospital(doctorDetailsInfo.getPrevioushosname());
        doctor.setHospitalid(doctorDetailsInfo.getHospitalid());
        doctor.setCatname(doctorDetailsInfo.getCatname());
        doctor.setAdept(doctorDetailsInfo.getYsadept());
        doctor.setAvatar(doctorDetailsInfo.getPhoto());
        doctor.setUsername(doctorDetailsInfo.getUsername());
        doctor.setYibao(doctorDetailsInfo.getYibao());
        // The title is set twice; the second call, with the clinical title or an empty string when
        // that is null, is the value kept.
        doctor.setTitle(doctorDetailsInfo.getCatname());
        doctor.setHospital(doctorDetailsInfo.getYyname());
        doctor.setNum(doctorDetailsInfo.getYsadmissionsnum());
        doctor.setCost(doctorDetailsInfo.getCost());
        doctor.setCost2(doctorDetailsInfo.getCost2());
        doctor.setUserid(doctorDetailsInfo.getUserid());
        doctor.setTitle(doctorDetailsInfo.getYsclinicaltitles() != null ? doctorDetailsInfo.getYsclinicaltitles() : "");
        return doctor;
    }

    /**
     * type is the last collection code: above zero cancels, zero or below saves and sends the
     * doctor as JSON content. A response code equal to the sent type shows the normal icon and
     * resets the code to 0, so the next tap saves; any other code shows the pressed one.
     */
    private void requestSaveOrCancelData(final Integer type) {
        // checkLogin only opens the login screen; the request below is still sent, with whatever
        // token Utils returns.
        checkLogin();
        if (hasWindowFocus()) {
            dialog.show();
        }
        // Stores the result in the doctor field, so later taps reuse the same object without
        // building it again.
        doctor = createDoctor();
        RequestParams params = null;
        if (type > 0) {
            params = new RequestParams("https://booking.example/user/collection/cancel");
        } else {
            params = new RequestParams("https://booking.example/user/collection/save");
            params.addBodyParameter("title", doctorDetailsInfo.getUsername());
            params.addBodyParameter("content", JSON.toJSONString(doctor));
        }
        params.addBodyParameter("token", Utils.getToken());
        params.addBodyParameter("type", Constants.DOCTOR_TYPE);
        params.addBodyParameter("typeId", doctorDetailsInfo.getUserid());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                collectVO = JSON.parseObject(result, ResultVO.class);
                // Worked case: a collected doctor has code 1, a tap cancels with type 1, a reply
                // of 1 shows the normal icon and stores 0; the next tap then saves with type 0,
                // and any reply other than 0 shows the pressed icon.
                if (collectVO.getCode().equals(type)) {
                    mCollectView.setImageResource(R.drawable.collection_normal);
                    collectVO.setCode(0);
                } else {
                    mCollectView.setImageResource(R.drawable.collection_pressed);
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

    private void checkLogin() {
        if (TextUtils.isEmpty(Utils.getToken())) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Wires the refresh layout with this activity as delegate, looks up the header's views in
     * headview, attaches header and adapter to the ListView, and ends by starting a refresh, which
     * calls onBGARefreshLayoutBeginRefreshing and so requestData.
     */
    private void initView() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_listview_refresh);
        mListView = (ListView) findViewById(R.id.mListView);
        mRefreshLayout.setDelegate(this);
        // The second argument of BGANormalRefreshViewHolder turns on load-more, so scrolling to
        // the end reaches onBGARefreshLayoutBeginLoadingMore.
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        mListView.setOnItemClickListener(this);


        recycler_view = headview.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal, so the duty days scroll sideways inside the header.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_view.setLayoutManager(linearLayoutManager);



        atHospital2 = headview.findViewById(R.id.atHospitalTV2);
        rlHos2 = headview.findViewById(R.id.rlAtHos2);
        ivHead = (RoundCornerImageView) headview.findViewById(R.id.iv_doctor_details_head);
        tvDoctorname = (TextView) headview.findViewById(R.id.tv_doctor_details_doctorname);
        tvPraise = (TextView) headview.findViewById(R.id.tv_doctor_details_praise);
        tvDoctortitle = (TextView) headview.findViewById(R.id.tv_doctor_details_doctortitle);
        tvHospitalOne = (TextView) headview.findViewById(R.id.tv_doctor_details_hospital_one);
        tvHospitalTwo = (TextView) headview.findViewById(R.id.tv_doctor_details_hospital_two);
        tvDoctor = (TextView) headview.findViewById(R.id.tv_activity_doctor_details_doctor_note);
        tvNoteDetails = (TextView) headview.findViewById(R.id.tv_activity_doctor_details_doctor_note_details);
        tvNoteData = (TextView) headview.findViewById(R.id.tv_activity_doctor_details_doctor_note_data);
        tvDoctorGood = (TextView) headview.findViewById(R.id.tv_activity_doctor_details_doctor_good);
        tvEvaluateNub = (TextView) headview.findViewById(R.id.tv_activity_doctor_details_evaluate_nub);
        tvEvaluateMore = (TextView) headview.findViewById(R.id.tv_activity_doctor_details_evaluate_more);
        goodTV = (TextView) headview.findViewById(R.id.goodTV);
        acceptNumberTV = (TextView) headview.findViewById(R.id.acceptNumberTV);
        atHospitalTV = (TextView) headview.findViewById(R.id.atHospitalTV);
        atHospitalTV.setOnClickListener(this);
        llView = headview.findViewById(R.id.llGlView);
        atHospital2  = headview.findViewById(R.id.atHospitalTV2);
        rlHos2 = headview.findViewById(R.id.rlAtHos2);
         rlHos1 = headview.findViewById(R.id.rlAtHos);
                // Tapping the second hospital row toggles llView between gone and visible.
                rlHos2.setOnClickListener(view -> {
                    if (llView.getVisibility() == View.GONE){
                        llView.setVisibility(View.VISIBLE);
                    }else {
                        llView.setVisibility(View.GONE);
                    }
                });
        // Looked up in the activity layout rather than in headview, so this view is not part of
        // the scrolling header.
        tvRegistration = (TextView) findViewById(R.id.tv_activity_doctor_details_consult);
        seekBar = (IndicatorSeekBar) headview.findViewById(R.id.seekBar);
        // The header is added before setAdapter, an order older Android versions require for
        // ListView headers.
        mListView.addHeaderView(headview);
        mList = new ArrayList<BigDoctorDetailsEvaluateListInfo>();
        mAdapter = new BigDoctorDetailsEvaluateListAdapter(this, mList);

        // These lines replace the list and adapter built just above; the ListView gets this second
        // pair, and mList refers to the list inside it.
        mList = new ArrayList<BigDoctorDetailsEvaluateListInfo>();
        mAdapter = new BigDoctorDetailsEvaluateListAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        tvDoctor.setOnClickListener(this);
        tvNoteDetails.setOnClickListener(this);
        tvRegistration.setOnClickListener(this);
        tvDoctortitle.setOnClickListener(this);
        mRefreshLayout.beginRefreshing();

    }

    /**
     * Posts yid for the doctor's schedule; status 1 builds a fresh adapter with the returned days,
     * this activity as listener, the cost, profile, hospital name and yid. Any other status leaves
     * the RecyclerView as it was.
     */
    private void requestDoctorDutyData() {
        RequestParams params = new RequestParams("https://www.portal.example/wap.php?op=getdoctimexx");
        params.addBodyParameter("yid", yid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // retries is shared with requestCommentData, so a success of either request resets
                // the count for both.
                retries = 0;
                DoctorDutyResultDTO  doctorDutyResultDTO = JSON.parseObject(result, DoctorDutyResultDTO.class);
                if (doctorDutyResultDTO.getStatus()==1){
                    doctorDutyDTOs = doctorDutyResultDTO.getData();
                    adapter = new DoctorDutyAdapter(DoctorDetailActivity.this,doctorDutyDTOs);
                    adapter.setOnDutyItemClickListener(DoctorDetailActivity.this);
                    adapter.setCost(cost);
                    adapter.setDoctorDetailsInfo(doctorDetailsInfo);
                    adapter.setHospitalName(hospitalName);
                    adapter.setYid(yid);
                    recycler_view.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // retry, at most 3 times, while the server reports it is temporarily unavailable
                if (ex.getLocalizedMessage() != null && ex.getLocalizedMessage().contains("Service Temporarily Unavailable") && retries++ < 3){
                    // Short-circuiting means only matching errors raise retries, and the
                    // post-increment lets the values 0, 1 and 2 through: three re-sends, after
                    // which a further such error falls through.
                    requestDoctorDutyData();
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
     * Entry point of every pull-to-refresh: shows the dialog, posts yid, and on success fills the
     * header and starts the duty, evaluation and collection requests.
     */
    private void requestData() {
        dialog.show();
        final RequestParams params = new RequestParams("https://www.portal.example/wap.php?op=docshow");
        params.addBodyParameter("yid", yid);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {

                    BigDoctorDetailsInfo doctordetailsinfo = JSON.parseObject(result, BigDoctorDetailsInfo.class);
                    requestValuation(doctordetailsinfo);
                    // pageIndex is reset before requestCommentData sends it, so a refresh always
                    // reloads the first page of evaluations.
                    pageIndex= 1;
                    requestDoctorDutyData();
                    requestCommentData();
                    requestExitsData();
                }catch (Exception e){
                    showToast("该医生已停诊，请查看其他医生。");
                    BaseApplication.getInstance().finish(DoctorDetailActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                endRefresh();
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
     * Posts yid and pageIndex for one page of evaluations; page 1 replaces the list and later
     * pages append to it.
     */
    private void requestCommentData() {
        RequestParams params = new RequestParams("https://booking.example/hospital/doceval");
        params.addBodyParameter("yid", yid + "");
        params.addBodyParameter("page", pageIndex + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                retries = 0;
                BigDoctorDetailsEvaluateListInfo mEvaluate = BigDoctorDetailsEvaluateListInfo.parse(result);
                if (mEvaluate.getStatus().equals("1")){
                    // a reply without an evaluation list counts as an empty page
                    history_list = mEvaluate.getmEvaluateList() != null ? mEvaluate.getmEvaluateList() : new ArrayList<>();
                    // An empty page changes nothing, so a refresh that returns no evaluations
                    // keeps the items already shown.
                    if (history_list != null && !history_list.isEmpty()) {
                        mAdapter.notifyDataSetChanged();
                        // Example: page 1 with 10 items shows 10; page 2 with 4 items appends them
                        // for 14, and since 4 is under 10, load-more stops after that.
                        if (pageIndex>1){
                            mList.addAll(history_list);
                        }else {
                            mList.clear();
                            mList.addAll(history_list);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }else {
                    // A status other than "1" empties history_list, which makes the next load-more
                    // request return false.
                    history_list = new ArrayList<>();
                }
                endRefresh();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // retry, at most 3 times, while the server reports it is temporarily unavailable; a
                // failed later page is asked for again by the next load-more
                if (ex.getLocalizedMessage() != null && ex.getLocalizedMessage().contains("Service Temporarily Unavailable") && retries++ < 3){
                    requestCommentData();
                } else if (pageIndex > 1) {
                    // Example: page 2 fails, the footer stops and pageIndex drops back to 1, so
                    // endRefresh below then calls endRefreshing.
                    mRefreshLayout.endLoadingMore();
                    pageIndex--;
                }
                dialog.dismiss();
                endRefresh();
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
     * Page 1 came from a pull-to-refresh, so the header spinner stops; later pages came from
     * load-more, so the footer stops.
     */
    private void endRefresh() {
        if (pageIndex > 1) {
            mRefreshLayout.endLoadingMore();
        } else {
            mRefreshLayout.endRefreshing();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        requestData();
    }

    /**
     * Returning false ends load-more at once; true keeps the footer spinning until endRefresh. A
     * last page under 10 items counts as the end, e.g. 7 items stops here, while 10 items moves to
     * page 2. Before any evaluations arrive history_list is empty, so this also returns false.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                        if (history_list.size() < 10) {
                            mRefreshLayout.endLoadingMore();
                            return false;
                        }
                        pageIndex++;
                        requestCommentData();

                        return true;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * A null profile returns at once and keeps any earlier profile; otherwise the profile is
     * stored and every header view is filled from it.
     */
    private void requestValuation(BigDoctorDetailsInfo doctordetailsinfo) {
        if (doctordetailsinfo == null) {
            return;
        }
        this.doctorDetailsInfo  = doctordetailsinfo;
        if (TextUtils.isEmpty(doctordetailsinfo.getGl_hospital())){
            rlHos2.setVisibility(View.GONE);
        }else {
            atHospital2.setText(doctordetailsinfo.getGl_hospital());
        }
        atHospitalTV.setText(doctordetailsinfo.getYyname());
        // No photo shows the default drawable; otherwise xUtils loads the URL into ivHead,
        // center-cropped and with GIFs allowed.
        this.photo = doctordetailsinfo.getPhoto() != null ? doctordetailsinfo.getPhoto() : "";
        if ("".equals(this.photo)) {
            ivHead.setImageDrawable(getResources().getDrawable(R.drawable.ic_doctor_one));
        } else {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setIgnoreGif(false)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .build();
            x.image().bind(ivHead, this.photo, imageOptions);
        }

        this.doctorName = doctordetailsinfo.getUsername() != null ? doctordetailsinfo.getUsername() : "";
        this.doctorJob = doctordetailsinfo.getYsclinicaltitles() != null ? doctordetailsinfo.getYsclinicaltitles() : "";
        tvDoctorname.setText(this.doctorName);
        // Any yibao value other than "1" hides tvPraise, and INVISIBLE keeps its space in the
        // layout.
        if (!doctordetailsinfo.getYibao().equals("1")) {
            tvPraise.setVisibility(View.INVISIBLE);
        }
        tvDoctortitle.setText(doctordetailsinfo.getYsclinicaltitles() != null ? doctordetailsinfo.getYsclinicaltitles() : "");
        String YsteachingtitlesStr = doctordetailsinfo.getYsteachingtitles() != null ? doctordetailsinfo.getYsteachingtitles() : "";
        // Each asterisk becomes a line break, so "A*B" shows as two lines.
        String Ysteachingtitles = YsteachingtitlesStr.replace("*", "\n");
        tvHospitalOne.setText(Ysteachingtitles);
        tvHospitalTwo.setVisibility(View.GONE);

        // Admissions stay text; effect and attitude default to "0" when absent and are parsed as
        // integers, so a non-numeric value throws and reaches the catch in requestData.
        String Ysadmissionsnum = doctordetailsinfo.getYsadmissionsnum() != null ? doctordetailsinfo.getYsadmissionsnum() : "0";
        String Yseffectstr = doctordetailsinfo.getYseffect() != null ? doctordetailsinfo.getYseffect() : "0";
        int Yseffect = Integer.parseInt(Yseffectstr);

        String Ysattitudestr = doctordetailsinfo.getYsattitude() != null ? doctordetailsinfo.getYsattitude() : "0";
        int Ysattitude = Integer.parseInt(Ysattitudestr);
        acceptNumberTV.setText(Ysadmissionsnum);
        // The attitude percentage drives goodTV, the seek bar and the rating label; the seek bar
        // is made read-only, so it only displays the value.
        goodTV.setText(Ysattitude + "%");
        seekBar.setProgress(Ysattitude);
        seekBar.forbidUserToSeek(true);
        tvEvaluateMore.setText("好评率：" + Ysattitude + "%");


        String Ysintroduction = doctordetailsinfo.getYsintroduction() != null ? doctordetailsinfo.getYsintroduction() : "";
        // The first five characters are dropped before rendering as HTML, e.g. "abcdefg" becomes
        // "fg"; a shorter text leaves nothing.
        Ysintroduction = Ysintroduction.substring(Math.min(5, Ysintroduction.length()));
        tvDoctor.setText(Html.fromHtml(Ysintroduction));

        String Ysadept = doctordetailsinfo.getYsadept() != null ? doctordetailsinfo.getYsadept() : "";
        // Drops the first two characters before adding the fixed prefix, e.g. "abcdef" becomes
        // "cdef"; a shorter text leaves only the prefix.
        Ysadept = Ysadept.substring(Math.min(2, Ysadept.length()));
        tvDoctorGood.setText(Html.fromHtml("擅长" + Ysadept));

        catid = doctordetailsinfo.getCatid();

        String evaluate_nub = doctordetailsinfo.getNum() != null ? doctordetailsinfo.getNum() : "";
        // An empty or "0" count hides the label; a count of "12" shows it with 12 inside the fixed
        // text.
        if ("".equals(evaluate_nub) || "0".equals(evaluate_nub)) {
            tvEvaluateNub.setVisibility(View.INVISIBLE);
        } else {
            tvEvaluateNub.setText("(共" + evaluate_nub + "位)");
            tvEvaluateNub.setVisibility(View.VISIBLE);
        }
        // A value of "1" shows the previous hospital name in the second row and hides the first
        // row; the block below leaves that case as set here.
        if ("1".equals(doctorDetailsInfo.getGl_hospital())){
            atHospital2.setText(doctorDetailsInfo.getPrevioushosname());
            rlHos1.setVisibility(View.GONE);
        }else if (TextUtils.isEmpty(doctorDetailsInfo.getGl_hospital())){
            rlHos2.setVisibility(View.GONE);
        }else {
            atHospital2.setText(doctorDetailsInfo.getGl_hospital());
        }

        // Runs after the block above and sets the row visibility and label texts again, so its
        // values are the ones shown, except for the value "1". With two hospitals both rows get
        // numbered labels.
        if (TextUtils.isEmpty(doctorDetailsInfo.getGl_hospital())){
            rlHos2.setVisibility(View.GONE);
            llView.setVisibility(View.GONE);
            atHospitalTV.setText(doctorDetailsInfo.getYyname());
        }else if (!"1".equals(doctorDetailsInfo.getGl_hospital())) {
            rlHos2.setVisibility(View.VISIBLE);
            atHospital2 .setText("出诊医院1："+doctorDetailsInfo.getGl_hospital());
            atHospitalTV.setText("出诊医院2："+doctorDetailsInfo.getYyname());
        }
    }

    /**
     * Dispatches taps on the introduction, the consult button and the hospital row by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_activity_doctor_details_doctor_note:
            case R.id.tv_activity_doctor_details_doctor_note_details:
                // While collapsed, a tap clears the ellipsis and passes false to setSingleLine so
                // the full text wraps; the next tap caps it at four lines again.
                if (flag) {
                    flag = false;
                    tvDoctor.setEllipsize(null);
                    tvDoctor.setSingleLine(flag);
                    tvNoteDetails.setText("收起详情<<<");

                } else {
                    flag = true;
                    tvDoctor.setLines(4);
                    tvNoteDetails.setText("展开详情>>>");

                }
                break;
            case R.id.tv_activity_doctor_details_consult:
                // Without a token the login screen opens; otherwise booking needs the loaded
                // profile, and the intent's category is preferred over the profile's.
                if (TextUtils.isEmpty(Utils.getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else if (doctorDetailsInfo != null) {
                    Intent intent = new Intent(this, GhActivity.class);
                    String catname = TextUtils.isEmpty(this.catname) ? doctorDetailsInfo.getCatname() : this.catname;
                    intent.putExtra("doctor", doctorDetailsInfo);
                    intent.putExtra("yid", yid);
                    intent.putExtra("hospitalName", doctorDetailsInfo.getYyname());
                    intent.putExtra("catname", catname);
                    intent.putExtra("cost", doctorDetailsInfo.getCost());
                    startActivity(intent);
                }
                break;
            case R.id.atHospitalTV:
                // putExtra with a repeated key keeps the last value, so catname ends as categories
                // and hosId as the profile's hospital id.
                Intent intent = new Intent(this, GlHospitalActivity.class);
                String categories = TextUtils.isEmpty(this.catname)?doctorDetailsInfo.getCatname():catname;
                intent.putExtra("hosId", doctorDetailsInfo.getHospitalid());
                intent.putExtra("catname", categories);
                intent.putExtra("hospitalName",doctorDetailsInfo.getYyname());
                intent.putExtra("hosName", doctorDetailsInfo.getYyname());
                intent.putExtra("hosId",doctorDetailsInfo.getHospitalid());
                intent.putExtra("catname",doctorDetailsInfo.getCatname());
                intent.putExtra("catname", categories);
                startActivity(intent);
                break;
        }
    }

    /**
     * Booking here takes the category from the profile, not from the intent, and adds the chosen
     * duty date; logined false goes to the login screen instead.
     */
    private void pushGhActivity(boolean logined, String dutyDate){
        if (!logined) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Intent intent = new Intent(this, GhActivity.class);
            intent.putExtra("doctor", doctorDetailsInfo);
            intent.putExtra("yid", yid);
            intent.putExtra("hospitalName", doctorDetailsInfo.getYyname());
            intent.putExtra("catname", doctorDetailsInfo.getCatname());
            intent.putExtra("cost", doctorDetailsInfo.getCost());
            intent.putExtra("dutyDate",dutyDate);
            startActivity(intent);
        }
    }

    /**
     * Posts the token to the patients endpoint as a check before booking; result 1 opens booking
     * with the date, and any other result shows the server message, opening login when that
     * message contains 登录.
     */
    private void requestPatientData(String dutyDate) {
        dialog.show();
        final RequestParams params = new RequestParams("https://booking.example/patients");
        params.addBodyParameter("token", Utils.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                PatientsResultData patientsResultData = JSON.parseObject(result, PatientsResultData.class);
                if (patientsResultData.getResult() != 1) {
                    showToast(patientsResultData.getMessage());
                    if (patientsResultData.getMessage().contains("登录")) {
                        pushGhActivity(false, "");
                    }
                    return;
                } else {
                    pushGhActivity(true, dutyDate);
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
     * Called by DoctorDutyAdapter with the tapped day's date, which goes through the patient check
     * before booking.
     */
    @Override
    public void OnItemClick(String dutyDate) {
        requestPatientData(dutyDate);
    }
}
