/*
 * Shows one department's doctors as a paged list under a header holding a month calendar of duty
 * dates, a title line and a tips banner. When the view is created it reads the department from the
 * fragment arguments and the hospital from the hosting activity's intent, then starts three
 * independent requests: duty sources become calendar events, doctors load page by page through the
 * adapter's load-more hook, and tips fill two header text views. The doctor paging shares
 * pageIndex, retries and doctorList, while dutySourceResult hands the duty response to addEvents.
 * Clicking a calendar day, a doctor row or the tips text opens another activity, with the values
 * it needs put into intent extras.
 */
package com.melnoza.bj114.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.melnoza.bj114.R;
import com.melnoza.bj114.activity.DoctorDetailActivity;
import com.melnoza.bj114.activity.DutySourceDetailActivity;
import com.melnoza.bj114.activity.DutySourcesActivity2;
import com.melnoza.bj114.adapter.RecommendDoctorAdapter;
import com.melnoza.bj114.bean.Doctor;
import com.melnoza.bj114.bean.DoctorResult;
import com.melnoza.bj114.bean.DutySource;
import com.melnoza.bj114.bean.DutySourceResult;
import com.melnoza.bj114.datamodel.TipsResult;
import com.melnoza.bj114.httputils.CallBackUtil;
import com.melnoza.bj114.httputils.OkHttpUtil;
import com.melnoza.bj114.utils.Constants;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TabFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private BGARefreshLayout mRefreshLayout;
    private String hospitalName;
    private RecommendDoctorAdapter doctorAdapter;
    private String departmentName;
    /**
     * One-based page number sent as the "page" query value. Load-more raises it before each
     * request, and a failed page lowers it again but never below 1. While it is 1, a response
     * replaces the whole list instead of appending to it.
     */
    private int pageIndex = 1;
    // Retries in a row on "Service Temporarily Unavailable"; at most 3, reset on success.
    private int retries;
    /**
     * The same list object is handed to the adapter, so adding to it or clearing it, followed by
     * notifyDataSetChanged, is what updates the rows.
     */
    private List<Doctor> doctorList = new ArrayList<>();
    /**
     * These views are looked up in initView before any request starts, because the asynchronous
     * callbacks write straight into them.
     */
    private TextView month_tv, tipsTv, statusTv, titleTv;

    // 自定义日历
    private CompactCalendarView compactCalendarView;
    /**
     * Used as scratch by addEvents, which resets it to today and then to each duty date, so no
     * other code should rely on its value.
     */
    private Calendar currentCalender = Calendar.getInstance(Locale.getDefault());
    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("yyyy-MM", Locale.getDefault());


    //用于创建fragment的方法
    public static TabFragment newInstance(String text) {
        // The department name travels under the key "text", and onViewCreated reads it back with
        // the same key, so the two must stay in step.
        Bundle bundle = new Bundle();
        TabFragment tabFragment = new TabFragment();
        bundle.putString("text", text);
        tabFragment.setArguments(bundle);
        return tabFragment;
    }

    /**
     * Reuses the view's existing LayoutParams and calls setLayoutParams, which requests a new
     * layout, only when the width or the height actually changes. The view must already have
     * layout params, or getLayoutParams returns null.
     */
    public static void setViewLayoutParams(View view, int newWidth, int newHeight) {
        //获取view布局的大小设置
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // 修改宽高不相等才修改
        if (!(params.height == newHeight && params.width == newWidth)) {
            params.width = newWidth;
            params.height = newHeight;
            view.setLayoutParams(params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.recommend_doctor_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the fragment was built through newInstance; otherwise getArguments() is null
        // here.
        departmentName = getArguments().getString("text");
        // Taken from the host activity rather than the arguments, and only used later as an extra
        // when a calendar day is clicked.
        hospitalName = getActivity().getIntent().getStringExtra("hospitalName");
        initView(view);
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRefreshLayout = view.findViewById(R.id.rl_listview_refresh);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        doctorAdapter = new RecommendDoctorAdapter(R.layout.doctor_item, doctorList);
        mRecyclerView.setAdapter(doctorAdapter);
        // 添加自定义日历
        View headerView = getLayoutInflater().inflate(R.layout.calendar_event_view3, null);
        doctorAdapter.addHeaderView(headerView);
        compactCalendarView = headerView.findViewById(R.id.compactcalendar_view);
        compactCalendarView.setUseThreeLetterAbbreviation(true);
        compactCalendarView.setCurrentDayBackgroundColor(Color.WHITE);
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Days without events do nothing. Each event's data is the DutySource attached in
                // addEvents, which is why the cast holds, and only the first event of the day is
                // opened.
                List<Event> events = compactCalendarView.getEvents(dateClicked);
                if (events != null && events.size() > 0) {
                    DutySource dutySource = (DutySource) events.get(0).getData();
                    Intent intent = new Intent(getContext(), DutySourceDetailActivity.class);
                    intent.putExtra("dutySource", dutySource);
                    intent.putExtra("hospitalName", hospitalName);
                    startActivity(intent);
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // Keeps the month label in step with swiping, as a four-digit year, a dash and a
                // two-digit month.
                month_tv.setText(dateFormatForMonth.format(firstDayOfNewMonth));
            }
        });
        month_tv = headerView.findViewById(R.id.month_tv);
        tipsTv = headerView.findViewById(R.id.tv_tips);
        statusTv = headerView.findViewById(R.id.tv_status);
        titleTv = headerView.findViewById(R.id.titleTV);
        TextView showMoreTV = headerView.findViewById(R.id.tv_show_more);
        showMoreTV.setOnClickListener(view1 -> {
            // The label text is the toggle state: "展开" means the calendar is collapsed. Tripling
            // and then dividing by 3 gives back the exact starting height, for example 300 becomes
            // 900 and then 300 again.
            if (showMoreTV.getText().equals("展开")) {
                showMoreTV.setText("收起");
                setViewLayoutParams(compactCalendarView, compactCalendarView.getLayoutParams().width, compactCalendarView.getLayoutParams().height * 3);
            } else {
                showMoreTV.setText("展开");
                setViewLayoutParams(compactCalendarView, compactCalendarView.getLayoutParams().width, compactCalendarView.getLayoutParams().height / 3);
            }
        });
        // The three requests run in parallel and each writes to its own part of the header, so the
        // order in which they finish does not matter.
        requestDutySourceData();
        requestData();
        requestTips();
        doctorAdapter.setOnLoadMoreListener(() -> {
            // The page number is raised before the request. onError lowers it again on failure, so
            // the next load-more asks for the same page.
            pageIndex = pageIndex + 1;
            requestData();
        }, mRecyclerView);
        doctorAdapter.setOnItemClickListener((baseQuickAdapter, view1, i) -> {
            // i is used directly as an index into doctorList, and each field of the chosen doctor
            // is copied into its own extra as well as the whole object.
            Doctor doctor = doctorList.get(i);
            Intent intent = new Intent(getContext(), DoctorDetailActivity.class);
            intent.putExtra("yid", doctor.getUserid());
            intent.putExtra("hospitalName", doctor.getHospital());
            intent.putExtra("hospitalId", doctor.getHospitalid());
            intent.putExtra("departmentName", doctor.getCatname());
            intent.putExtra("cost", doctor.getCost());
            intent.putExtra("cost2", doctor.getCost2());
            intent.putExtra("yibao", doctor.getYibao());
            intent.putExtra("doctor", doctor);
            startActivity(intent);
        });
    }

    private void requestData() {
        String url = "https://www.clinic-portal.example/wap.php?op=getdoc";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("catname", departmentName);
        params.addQueryStringParameter("page", pageIndex + "");
        params.addQueryStringParameter("appid", Constants.APPID);
        // Library retries are switched off, so the only retries are the ones onError makes on the
        // "Service Temporarily Unavailable" message.
        params.setConnectTimeout(60000);
        params.setMaxRetryCount(0);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                retries = 0;
                DoctorResult doctorResult = JSON.parseObject(result, DoctorResult.class);
                if (doctorResult.getStatus() == 1) {
                    // Later pages append to the list, while page 1 clears it first, so a reload
                    // from page 1 never duplicates rows.
                    if (pageIndex > 1) {
                        doctorList.addAll(doctorResult.getData());
                    } else {
                        doctorList.clear();
                        doctorList.addAll(doctorResult.getData());
                    }
                    doctorAdapter.notifyDataSetChanged();
                    // A page with fewer than 10 rows counts as the last one. For example, 7 rows
                    // on page 3 calls loadMoreEnd and stops paging, while exactly 10 rows calls
                    // loadMoreComplete and lets a further scroll ask for page 4.
                    if (doctorResult.getData().size() < 10) {
                        doctorAdapter.loadMoreEnd();
                    } else {
                        doctorAdapter.loadMoreComplete();
                    }
                } else {
                    // Any status other than 1 shows a "no data" toast and stops further load-more.
                    Toast.makeText(getContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                    doctorAdapter.loadMoreEnd();
                }
                // The first header child is the calendar header. When rows arrive, every header
                // after it, such as an empty-state view added earlier, is removed. When nothing
                // arrived and the list is still empty, an empty-state view is appended as an extra
                // header.
                if (doctorResult.getStatus() == 1 && doctorResult.getData().size() >= 1) {
                    doctorAdapter.getHeaderLayout().removeViews(1, doctorAdapter.getHeaderLayout().getChildCount() - 1);
                } else if (doctorList.isEmpty()) {
                    doctorAdapter.addHeaderView(getLayoutInflater().inflate(R.layout.empty_view2, null));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                String message = ex.getLocalizedMessage();
                // The post-increment lets the counts 0, 1 and 2 through, which gives three
                // retries. The counter is left above 3 after the final failure and goes back to 0
                // only in onSuccess, so a later load that meets the same message fails at once
                // until some request succeeds.
                if (message != null && message.contains("Service Temporarily Unavailable") && retries++ < 3) {
                    // Only this server message triggers a retry of the same page, at most 3 times;
                    // any other error ends the load-more, and the next one asks for the page again.
                    requestData();
                } else {
                    doctorAdapter.loadMoreFail();
                    if (pageIndex > 1) pageIndex--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Written only by the duty-source response and read by addEvents through getObj().
     */
    DutySourceResult dutySourceResult;

    // 获取医生排班
    private void requestDutySourceData() {
        String url = "https://booking.clinic-portal.example/get_duty_source";
        Map<String, String> params = new HashMap<>();
        // The hospital and department ids come from the host activity's intent extras and default
        // to an empty string. getExtras() must be non-null.
        params.put("hospitalId", getActivity().getIntent().getExtras().getString("hospitalId", ""));
        params.put("departmentId", getActivity().getIntent().getExtras().getString("departmentId", ""));
        params.put("departmentName", departmentName);
        params.put("appid", Constants.APPID);
        OkHttpUtil.okHttpPost(url, params, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                LogUtil.i(response);
                dutySourceResult = JSON.parseObject(response, DutySourceResult.class);
                // The title shows the server message whatever the result code, so failures are
                // visible too; a network failure shows 网络错误！ there.
                titleTv.setText(dutySourceResult.getMessage());
                if (dutySourceResult.getResult() == 1) {
                    // Existing events are cleared first so that a repeated response does not stack
                    // duplicate markers, and invalidate then redraws the calendar with the new
                    // ones.
                    compactCalendarView.removeAllEvents();
                    addEvents();
                    compactCalendarView.invalidate();
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                titleTv.setText("网络错误！");
            }
        });
    }

    private void addEvents() {
        // The label is first set to the current month, for example calendar month index 2 gives m
        // = 3 and the padded text "03". This label stays when the server returns no duty sources.
        currentCalender.setTime(new Date());
        currentCalender.set(Calendar.DAY_OF_MONTH, 1);
        Date firstDayOfCurrentMonth = currentCalender.getTime();
        List<DutySource> dutySources = dutySourceResult.getObj();


        int m = currentCalender.get(Calendar.MONTH) + 1;
        String month = m < 10 ? "0" + m : "" + m;
        month_tv.setText(currentCalender.get(Calendar.YEAR) + "-" + month);

        if (dutySources == null || dutySources.size() == 0) {
            return;
        }
        DutySource firstSource = dutySources.get(0);
        if (firstSource != null) {
            // Otherwise the label shows the first entry's year and month, the first 7 characters
            // of its dutyDate.
            month_tv.setText(firstSource.getDutyDate().substring(0, 7));
        }
        for (int i = 0; i < dutySources.size(); i++) {
            // Every entry starts again from the 1st of the current month, so setting the year and
            // month never overflows from a day such as the 31st into the next month.
            currentCalender.setTime(firstDayOfCurrentMonth);
            DutySource dutySource = dutySources.get(i);
            // dutyDate is read by fixed positions as year, month and day digits. For example,
            // month digits "05" set MONTH to 4, and day digits "17" add 16 days to the 1st, which
            // lands on the 17th.
            int month1 = Integer.parseInt(dutySource.getDutyDate().substring(5, 7));
            currentCalender.set(Calendar.YEAR, Integer.parseInt(dutySource.getDutyDate().substring(0, 4)));
            if (month1 > -1) {
                currentCalender.set(Calendar.MONTH, month1 - 1);
            }
            int date = Integer.parseInt(dutySource.getDutyDate().substring(8, 10));
            currentCalender.add(Calendar.DATE, date - 1);
            // Clearing the time of day puts every event at the start of its day, the same key that
            // getEvents uses when a day is clicked.
            setToMidnight(currentCalender);
            long timeInMillis = currentCalender.getTimeInMillis();

            // Days with a duty (hasDuty 1) get a blue marker and all other days a grey one. Both
            // keep the DutySource, so clicking either kind of day opens the detail screen.
            if (dutySource.getHasDuty() == 1) {
                List<Event> events = Arrays.asList(
                        new Event(Color.parseColor("#3b83ec"), timeInMillis, dutySource));
                compactCalendarView.addEvents(events);
            } else {
                List<Event> events = Arrays.asList(
                        new Event(Color.rgb(189, 196, 202), timeInMillis, dutySource));
                compactCalendarView.addEvents(events);
            }
        }
    }

    private void setToMidnight(Calendar calendar) {
        // Zeroes every field below the day, leaving the calendar at the first millisecond of its
        // date.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private void requestTips() {
        String url = "https://www.clinic-portal.example/wap.php?op=tip";
        Map<String, String> params = new HashMap<>();
        params.put("appid", Constants.APPID);
        OkHttpUtil.okHttpPost(url, params, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                TipsResult tipsResult = JSON.parseObject(response, TipsResult.class);
                // The two header views are made visible only on status 1. text1 goes to the status
                // line and text2 to the clickable tips line.
                if (tipsResult.getStatus() == 1) {
                    statusTv.setText(tipsResult.getText1());
                    statusTv.setVisibility(View.VISIBLE);
                    tipsTv.setVisibility(View.VISIBLE);
                    tipsTv.setText(tipsResult.getText2());
                    tipsTv.setOnClickListener(view -> {
                        // Opens the duty-source list with the department name as catname, a fixed
                        // local hospital id, empty strings for the other ids and titles, and the
                        // title bar hidden.
                        Intent intent = new Intent(getContext(), DutySourcesActivity2.class);
                        intent.putExtra("localHospitalId", "99123");
                        intent.putExtra("title", "");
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

            @Override
            public void onFailure(Call call, Exception e) {

            }
        });
    }
}
