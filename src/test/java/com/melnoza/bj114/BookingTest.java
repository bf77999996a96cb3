/*
 * Robolectric tests with native graphics, so text is laid out and images are decoded as on a
 * device, drive the booking screens against the test backend: hospital and department pages with
 * their tabs and calendar, doctor lists with sorting and paging, a day's slots, the doctor page
 * with its week strip and favourite icon, and both booking flows. Each test builds the intent the
 * calling screen would send (intent, doctor1001, doctorsWithSlots, daySlots), launches the screen
 * and waits for text that comes from background requests. setUp restores the backend and clears
 * the token, so tests that need a session call login and save its token first. Backend.fail makes
 * a route fail for the paging and error checks, and Screens.backend() ends that.
 */
package com.melnoza.bj114;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.melnoza.bj114.activity.CollectionActivity;
import com.melnoza.bj114.activity.DoctorDetailActivity;
import com.melnoza.bj114.activity.DutySourceDetailActivity;
import com.melnoza.bj114.activity.DutySourcesActivity;
import com.melnoza.bj114.activity.DutySourcesActivity2;
import com.melnoza.bj114.activity.DutySourcesActivity3;
import com.melnoza.bj114.activity.DutySourcesActivityLL;
import com.melnoza.bj114.activity.Gh114Activity;
import com.melnoza.bj114.activity.GhActivity;
import com.melnoza.bj114.activity.GlHospitalActivity;
import com.melnoza.bj114.activity.LoginActivity;
import com.melnoza.bj114.activity.OrderDetailActivity;
import com.melnoza.bj114.activity.YuyueActivity;
import com.melnoza.bj114.bean.Doctor;
import com.melnoza.bj114.bean.DutySourceResult;
import com.melnoza.bj114.fragment.IntroFragment;
import com.melnoza.bj114.fragment.TabFragment;
import com.melnoza.bj114.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hospital and department pages, doctors with slots, a day's slots, the doctor page and both bookings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookingTest {
    private static final String PHONE = "13800138000";
    /**
     * Hospital 1's name; several screens get it through extras and must show it back.
     */
    private static final String H1 = "北京东城中心医院";

    /**
     * Utils.getToken returns "" for an empty saved token, so saving "" starts every test logged
     * out.
     */
    @Before
    public void setUp() {
        Screens.backend();
        Utils.saveToken("");
    }

    // ------------------------------------------------------------------ hospital and department pages

    @Test
    public void departmentPageShowsTheHospitalAndSwitchesTabs() {
        // OrderAdapter's 再约 of a 114 booking
        Intent i = intent(DutySourcesActivity.class, "localHospitalId", "1", "hospitalId", "1", "departmentName", "骨科",
                "departmentId", "1222", "hospitalName", H1);
        Activity a = Screens.launch(DutySourcesActivity.class, i);
        // The level, address and praise rate arrive with the hospital detail request, so the test
        // waits for them before reading the texts.
        waitText(a, "好评率：");
        waitText(a, "北京市东城区东单北大街27号");
        List<String> t = Screens.texts(a);
        assertTrue(t.toString(), t.contains(H1) && t.contains("骨科") && t.contains("三级甲等"));
        // The praise rate is shown as a whole percent, such as 好评率：96%.
        assertTrue(t.toString(), t.stream().anyMatch(s -> s.matches("好评率：\\d+%")));
        assertTrue(((RatingBar) a.findViewById(R.id.ratingbar)).getRating() > 0);
        ImageView logo = a.findViewById(R.id.hospital_iv);
        // The logo loads in the background and counts as loaded once the ImageView holds a
        // BitmapDrawable.
        assertTrue(Screens.waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable));
        ViewPager pager = a.findViewById(R.id.view_pager);
        // The pager opens on the middle tab (1), not on the intro at 0.
        assertEquals(1, pager.getCurrentItem());

        // Tapping the intro title moves the pager to 0 and colours that title with custom_color.
        tap(a, "医院简介");
        assertEquals(0, pager.getCurrentItem());
        assertEquals(a.getResources().getColor(R.color.custom_color), ((TextView) a.findViewById(R.id.tv_jj)).getCurrentTextColor());
        waitText(a, "开放床位1800张");
        View intro = ((FragmentActivity) a).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof IntroFragment).findFirst().get().getView().findViewById(R.id.descTv);
        assertEquals(pager.getWidth(), ((View) intro.getParent()).getWidth()); // the intro header fills the width

        // Each fake drag of 60% of the width moves one page, so two drags go from 0 to 2.
        swipeLeft(pager);
        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(a.getResources().getColor(R.color.custom_color), ((TextView) a.findViewById(R.id.tv_kp)).getCurrentTextColor());
        // The fragment at index 2 of the manager holds the news tab, whose text loads after the
        // swipe.
        View news = ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(2).getView();
        assertTrue(Screens.waitUntil(() -> has(news, "东城中心医院")));
        TextView summary = news.findViewById(R.id.news_content_tv);
        // getEllipsisCount on the last line is 0 when nothing was cut off, so the whole summary
        // fits its lines.
        assertEquals(0, summary.getLayout().getEllipsisCount(summary.getLineCount() - 1)); // a complete summary, no "…"
    }

    @Test
    public void calendarOfThePagesDepartmentOpensADayAndTheDoctorsWithSlots() throws Exception {
        // HospitalDetailActivity's department row
        Intent i = intent(DutySourcesActivity.class, "hospitalId", "1", "localHospitalId", "1", "departmentName", "骨科",
                "departmentId", "1222", "hospital_url", "", "hospitalName", H1, "levelName", "三级甲等");
        Activity a = Screens.launch(DutySourcesActivity.class, i);
        // the calendar of this page's own hospital and department
        waitText(a, H1 + " 骨科：近7日号源");
        waitText(a, "查看今日有号医生 >");
        // every doctor of the department, none dropped
        for (String name : new String[]{"孙立军", "刘强", "曹磊"}) waitText(a, name);

        CompactCalendarView cal = a.findViewById(R.id.compactcalendar_view);
        Date day1 = day(1), day2 = day(2);
        // Tomorrow's event is drawn in #3b83ec; the day after's event has another colour.
        assertEquals(Color.parseColor("#3b83ec"), cal.getEvents(day1).get(0).getColor());
        assertTrue(cal.getEvents(day2).get(0).getColor() != Color.parseColor("#3b83ec"));
        // Tapping tomorrow opens that day's slots and passes the hospital name on.
        tapDay(cal, day1);
        Intent next = Screens.next(a);
        assertEquals(DutySourceDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(H1, next.getStringExtra("hospitalName"));

        // The tips line opens the department's doctors with slots today; a doctor with no slot
        // that day must not appear there.
        tap(a, "查看今日有号医生 >");
        next = Screens.next(a);
        assertEquals(DutySourcesActivity2.class.getName(), next.getComponent().getClassName());
        Activity list = Screens.launch(DutySourcesActivity2.class, next);
        waitText(list, "刘强");
        assertFalse(Screens.texts(list).contains("王建国"));
    }

    /**
     * A short 640dp screen, so ten rows overflow and scrolling can reach the list's end.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void departmentsDoctorsLoadAFailedPageWhenTheEndIsReachedAgain() {
        // HospitalDetailActivity's department row
        Intent i = intent(DutySourcesActivity.class, "hospitalId", "1", "localHospitalId", "1", "departmentName", "心血管内科",
                "departmentId", "1211", "hospital_url", "", "hospitalName", H1, "levelName", "三级甲等");
        Activity a = Screens.launch(DutySourcesActivity.class, i);
        // page 1 of 11 doctors; the list's end is reached while the network is down, then again
        // (scrolled to the top and back) once it is up: the failed page 2 comes
        Fragment f = ((FragmentActivity) a).getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof TabFragment).findFirst().get();
        // The list lives in the TabFragment; its adapter's data list is read directly to count the
        // doctors.
        RecyclerView list = f.getView().findViewById(R.id.recyclerView);
        List<?> doctors = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        // Page 1 holds ten of the department's eleven doctors.
        assertTrue(Screens.waitUntil(() -> doctors.size() == 10));
        Backend.fail("op:getdoc");
        // Thirty scrolls of 300 px, 9000 px in all, go past the end, so the list asks for page 2,
        // which fails.
        for (int k = 0; k < 30; k++) list.scrollBy(0, 300);
        Screens.settle(500);
        // The failed page adds nothing.
        assertEquals(10, doctors.size());
        Screens.backend();
        // Scrolling up and back down reaches the end afresh, which must ask for page 2 again now
        // that the route answers.
        for (int dy : new int[]{-300, 300}) {
            for (int k = 0; k < 30; k++) list.scrollBy(0, dy);
        }
        assertTrue(Screens.waitUntil(() -> doctors.size() == 11));
    }

    @Test
    public void localHospitalPageShowsTheRecordAndItsDoctors() {
        // HospitalsActivity's local row
        Intent i = intent(DutySourcesActivityLL.class, "localHospitalId", "", "hospitalId", "2", "departmentName", "心血管内科",
                "departmentId", "1211", "hospital_url", "", "hospitalName", "北京朝阳第一医院", "levelName", "三级甲等");
        // A local hospital record: localHospitalId is empty and hospitalId is 2.
        Activity a = Screens.launch(DutySourcesActivityLL.class, i);
        waitText(a, "医院环境 8.9分");
        List<String> t = Screens.texts(a);
        assertTrue(t.toString(), t.contains("北京朝阳第一医院") && t.contains("三级甲等") && t.contains("医保定点")
                && t.contains("医疗服务 9.1分") && t.contains("北京市朝阳区工体南路8号"));
        ImageView logo = a.findViewById(R.id.hospitalLogoIV);
        assertTrue(Screens.waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable));
        waitText(a, "郑国华");
        // Tapping a doctor opens the doctor page with the doctor's id as yid.
        tap(a, "郑国华");
        Intent next = Screens.next(a);
        assertEquals(DoctorDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1007", next.getStringExtra("yid"));

        tap(a, "医院简介");
        waitText(a, "急诊与创伤救治能力突出");
        waitText(a, "北京市创伤救治中心");
        waitText(a, "消化内科、产科");
    }

    @Test
    public void doctorsWithSlotsReloadAndLoadMoreInTheChosenOrder() {
        Activity a = Screens.launch(DutySourcesActivity2.class, doctorsWithSlots());
        waitText(a, "许文博");
        // The default order is the backend's own: ten doctors, page 1.
        assertEquals(List.of("王建国", "李淑芬", "郑国华", "许文博", "唐振宇", "宋雅琴", "于洪涛", "董丽华", "袁志刚", "潘晓燕"), names(a));

        // The filter sits in the title bar; choosing 好评 and confirming reloads the list sorted by
        // praise.
        clickFilter(a);
        tap(a, "好评");
        tap(a, "确定");
        List<String> byPraise = List.of("王建国", "郑国华", "李淑芬", "许文博", "于洪涛", "唐振宇", "潘晓燕", "董丽华", "宋雅琴", "田伟");
        // Not asserted, so if the wait times out the assertEquals below reports the order actually
        // shown.
        Screens.waitUntil(() -> names(a).equals(byPraise));
        assertEquals(byPraise, names(a));

        // The row passes the doctor's id and the department name (catname) on to the doctor page.
        tap(a, "郑国华");
        Intent next = Screens.next(a);
        assertEquals("1007", next.getStringExtra("yid"));
        assertEquals("心血管内科", next.getStringExtra("catname"));

        // 11 doctors: pulling up at the end adds page 2 in the same order, then there is no more
        RecyclerView list = a.findViewById(R.id.recyclerView);
        BGARefreshLayout layout = a.findViewById(R.id.rl_listview_refresh);
        // A pull-up at the end asks for page 2 in the same sort and adds the eleventh doctor at
        // index 10.
        pullUp(list, layout);
        assertTrue(Screens.waitUntil(() -> names(a).size() == 11));
        assertEquals("袁志刚", names(a).get(10));
        // Row 10 is scrolled into view to check it is drawn with its name, not only held in the
        // data.
        list.scrollToPosition(10);
        Screens.settle(100);
        assertNotNull(Screens.find(list.findViewHolderForAdapterPosition(10).itemView, "袁志刚"));
        // A further pull-up finds no more pages: a toast, and the list stays at eleven rows.
        pullUp(list, layout);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        Screens.settle(300);
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void departmentPageWithoutTheHospitalDetailStillShowsItsTabs() {
        // With the hospital detail route failing, the tabs and the tips line still appear.
        Backend.fail("hospital/detail");
        Activity a = Screens.launch(DutySourcesActivity.class, intent(DutySourcesActivity.class, "hospitalId", "1",
                "localHospitalId", "1", "departmentName", "骨科", "departmentId", "1222", "hospitalName", H1));
        waitText(a, "查看今日有号医生 >");
    }

    @Test
    public void doctorsWithSlotsStayUsableAfterFailedRequests() {
        Activity a = Screens.launch(DutySourcesActivity2.class, doctorsWithSlots());
        waitText(a, "许文博");
        RecyclerView list = a.findViewById(R.id.recyclerView);
        BGARefreshLayout layout = a.findViewById(R.id.rl_listview_refresh);
        failedLoadMoreIsAskedAgain(a, list, layout, "op:getdoc");

        // a refresh that fails leaves no row of the emptied list on screen
        Backend.fail("op:getdoc");
        // A failing refresh empties the list, and no row of the old list stays drawn.
        layout.beginRefreshing();
        Screens.settle(300);
        assertNull(Screens.find(list, "郑国华"));
    }

    @Test
    public void departmentScreenFillsTheHeaderOfItsModeAndSurvivesFailedPages() {
        // with the calendar header: rating and comments, and the description opens with a tap
        Activity cal = Screens.launch(DutySourcesActivity3.class, intent(DutySourcesActivity3.class, "localHospitalId", "1",
                "hospitalId", "1", "departmentId", "1222", "departmentName", "骨科", "hospitalName", H1));
        waitText(cal, "好评率：");
        TextView desc = cal.findViewById(R.id.descTv);
        // Tapping the description lifts its line limit to 1000, so all of it shows.
        desc.performClick();
        assertEquals(1000, desc.getMaxLines());
        // the tips line opens the department's doctors with slots
        waitText(cal, "查看今日有号医生 >");
        tap(cal, "查看今日有号医生 >");
        // The department name travels on as catname.
        assertEquals("骨科", Screens.next(cal).getStringExtra("catname"));
        // doctors with slots (99123): no calendar to mark; pulling up after the first page failed
        Backend.fail("hospital/getdoc");
        Activity a = Screens.launch(DutySourcesActivity3.class, intent(DutySourcesActivity3.class, "localHospitalId", "99123",
                "hospitalId", "1", "departmentId", "1211", "departmentName", "心血管内科", "hospitalName", H1));
        // Half a second for the failed first page to come back.
        Screens.settle(500);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        BGARefreshLayout layout = a.findViewById(R.id.rl_listview_refresh);
        // With no page loaded, load-more has nothing to continue and shows the no-more toast.
        layout.beginLoadingMore();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        Screens.backend();
        // With the route back, a refresh fetches page 1 of ten doctors.
        layout.beginRefreshing();
        assertTrue(Screens.waitUntil(() -> names(a).size() == 10));
        failedLoadMoreIsAskedAgain(a, list, layout, "hospital/getdoc");
    }

    // ------------------------------------------------------------------ a day's slots and the 114 booking

    @Test
    public void daysSlotsOpenTheBookingAndTheDoctors() throws Exception {
        // The first day of the department's calendar as the backend serves it.
        Activity a = Screens.launch(DutySourceDetailActivity.class, daySlots("1222", "骨科"));
        waitText(a, "科室医生");
        waitText(a, "曹磊");
        List<String> t = Screens.texts(a);
        // A slot row shows the doctor, the places left and the fee.
        assertTrue(t.toString(), t.contains("孙立军") && t.contains("剩余2") && t.contains("￥30"));

        // Tapping a slot row opens the 114 booking with the slot as sourceDetail.
        itemClick(a, "剩余2");
        Intent next = Screens.next(a);
        assertEquals(Gh114Activity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("sourceDetail"));
        // Tapping a row of the department's doctors opens the doctor page with that doctor's id as
        // yid.
        itemClick(a, "曹磊");
        next = Screens.next(a);
        assertEquals(DoctorDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1019", next.getStringExtra("yid"));
    }

    @Test
    public void daysSlotsLoadMoreDoctorsOnlyAfterTheyCameAndAskForAFailedPageAgain() throws Exception {
        Intent i = daySlots("1211", "心血管内科");
        Backend.fail("hospital/getdoc");
        Activity a = Screens.launch(DutySourceDetailActivity.class, i);
        BGARefreshLayout layout = a.findViewById(R.id.rl_listview_refresh);
        ListView list = a.findViewById(R.id.mListView);
        // The doctors request fails on launch; the refresh still ends at IDLE.
        assertTrue(Screens.waitUntil(() -> layout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE));
        // With no doctors loaded, load-more shows the no-more toast instead of asking for page 2.
        layout.beginLoadingMore(); // no doctors came
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        Screens.backend();
        // none counts the rows that are not doctors, so the doctors are measured as the growth
        // beyond it.
        int none = list.getAdapter().getCount();
        layout.beginRefreshing();
        // A refresh brings page 1: ten doctors.
        assertTrue(Screens.waitUntil(() -> list.getAdapter().getCount() == none + 10));
        Backend.fail("hospital/getdoc");
        layout.beginLoadingMore();
        // Lets the failed page 2 request come back before the looper is advanced.
        Screens.settle(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the layout ends loading more 300 ms later
        Screens.backend();
        layout.beginLoadingMore(); // the failed page 2 again: the 11th doctor
        assertTrue(Screens.waitUntil(() -> list.getAdapter().getCount() == none + 11));
    }

    @Test
    public void a114SlotIsBookedWithAnSmsCodeAndShowsInMyBookings() throws Exception {
        Activity slots = Screens.launch(DutySourceDetailActivity.class, daySlots("1222", "骨科"));
        waitText(slots, "剩余2");
        itemClick(slots, "剩余2");
        // A controller, so the screen can be paused and resumed around the login screen as a real
        // return would.
        ActivityController<Gh114Activity> c = Robolectric.buildActivity(Gh114Activity.class, Screens.next(slots)).setup();
        Gh114Activity a = c.get();
        // With no token the screen sends the user to login first.
        assertEquals(LoginActivity.class.getName(), Screens.next(a).getComponent().getClassName());
        Utils.saveToken(login());
        c.pause().stop().restart().start().resume(); // back from the login screen
        List<String> t = Screens.texts(a);
        // The visit time is tomorrow's ISO date followed by 上午.
        assertTrue(t.toString(), t.contains("就诊医院：" + H1) && t.contains("就诊科室：骨科") && t.contains("医生姓名：孙立军")
                && t.contains("就诊时间：" + LocalDate.now().plusDays(1) + " 上午") && t.contains("医事服务费：￥30"));

        // open retries the tap until the patient list, loaded in the background, shows the seeded
        // patient, then picks that patient.
        open(a, "请选择就诊人", "李明");
        tap(a, "获取验证码");
        // The code button turns disabled once the code request has gone out.
        Screens.waitUntil(() -> !((TextView) a.findViewById(R.id.get_code_tv)).isEnabled());
        ((EditText) a.findViewById(R.id.code_et)).setText("000000");
        tap(a, "确定");
        // Not asserted, so on a time-out the assert below reports the toast actually shown.
        Screens.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.code_et)).setText(Screens.smsCode(PHONE));
        tap(a, "确定");
        // The success dialog carries the order number.
        Screens.waitUntil(() -> Screens.dialog() != null && has(Screens.dialog().getWindow().getDecorView(), "订单号："));
        assertTrue(has(Screens.dialog().getWindow().getDecorView(), "预约成功"));

        // My bookings lists the new booking: the date followed by four spaces, and the department
        // on the row right after the hospital's name.
        Activity mine = Screens.launch(YuyueActivity.class, new Intent());
        waitText(mine, LocalDate.now().plusDays(1) + "    ");
        List<String> rows = Screens.texts(mine);
        assertEquals("骨科", rows.get(rows.indexOf(H1) + 1));
    }

    // ------------------------------------------------------------------ the doctor's page

    @Test
    public void doctorPageShowsProfileScheduleAndEvaluations() {
        // TabFragment's doctor row
        Activity a = Screens.launch(DoctorDetailActivity.class, doctor1001());
        // The evaluations header shows the total, 13, which arrives with the first page.
        waitText(a, "(共13位)");
        List<String> t = Screens.texts(a);
        // The doctor's two titles are joined by a newline.
        assertTrue(t.toString(), t.contains("王建国") && t.contains("主任医师") && t.contains("教授\n博士生导师")
                && t.contains("98%") && t.contains("擅长：冠心病、高血压、心力衰竭的诊治"));
        ImageView photo = a.findViewById(R.id.iv_doctor_details_head);
        // The photo counts as loaded once it is a BitmapDrawable.
        assertTrue(Screens.waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable));
        TextView intro = a.findViewById(R.id.tv_activity_doctor_details_doctor_note);
        assertEquals("从事心血管内科临床工作三十年，擅长冠心病介入治疗。", intro.getText().toString());
        // The intro is shown collapsed first; the expand link turns into the collapse link.
        tap(a, "展开详情>>>");
        assertTrue(Screens.texts(a).contains("收起详情<<<"));

        // tomorrow: 剩余3 in the morning, full in the afternoon; the day after: no clinic in the morning
        TextView am = cell(a, 0, R.id.duty_am_tv), pm = cell(a, 0, R.id.duty_pm_tv), stop = cell(a, 1, R.id.duty_am_tv);
        // A cell with places left is blue and takes taps.
        assertEquals("剩余3", am.getText().toString());
        assertEquals(Color.parseColor("#FF3897FD"), am.getCurrentTextColor());
        assertTrue(am.hasOnClickListeners());
        // A full cell is grey and takes no taps.
        assertEquals("约满", pm.getText().toString());
        assertEquals(Color.parseColor("#999999"), pm.getCurrentTextColor());
        assertFalse(pm.hasOnClickListeners());
        // A closed session shows 停诊 and takes no taps.
        assertEquals("停诊", stop.getText().toString());
        assertFalse(stop.hasOnClickListeners());

        ListView list = a.findViewById(R.id.mListView);
        // One header row plus ten evaluations on the first page.
        assertEquals(1 + 10, list.getAdapter().getCount());
        ((BGARefreshLayout) a.findViewById(R.id.rl_listview_refresh)).beginLoadingMore();
        // Load-more adds the last three, 13 evaluations in all.
        Screens.waitUntil(() -> list.getAdapter().getCount() == 1 + 13);
        assertEquals(1 + 13, list.getAdapter().getCount());

        // The second clinic hospital line opens that hospital's page with hosId and the
        // department.
        tap(a, "出诊医院2：" + H1);
        Intent next = Screens.next(a);
        assertEquals(GlHospitalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("hosId"));
        assertEquals("心血管内科", next.getStringExtra("catname"));
    }

    @Test
    public void doctorWithoutIntroductionExpertiseOrEvaluationsIsShown() {
        // 田伟: no introduction, no expertise and no evaluations (a reply without a list)
        Activity a = Screens.launch(DoctorDetailActivity.class, intent(DoctorDetailActivity.class, "yid", "1031",
                "hospitalName", "", "hospitalId", "12", "departmentName", "心血管内科"));
        // A slot shows even though the doctor has no introduction, expertise or evaluations.
        waitText(a, "剩余2");
        Screens.settle(500);
        // The missing fields do not close the screen.
        assertFalse(a.isFinishing());
        // The expertise label stays even with no expertise text.
        assertTrue(Screens.texts(a).toString(), Screens.texts(a).contains("擅长"));
        ((BGARefreshLayout) a.findViewById(R.id.rl_listview_refresh)).beginLoadingMore();
        Screens.settle(300);
        // Only the header row: an evaluations reply without a list adds nothing.
        assertEquals(1, ((ListView) a.findViewById(R.id.mListView)).getAdapter().getCount());
    }

    @Test
    public void tapsBeforeTheCollectionStateOrTheDoctorCameDoNothing() throws Exception {
        Utils.saveToken(login());
        // The collection-state route fails, so the icon never learns a state.
        Backend.fail("user/collection/exits");
        Activity a = Screens.launch(DoctorDetailActivity.class, doctor1001());
        waitText(a, "(共13位)");
        Screens.settle(300);
        ImageView icon = (ImageView) field(a, "mCollectView");
        // With no state known, the tap changes nothing and the icon stays collection_normal.
        icon.performClick(); // the collection state never came
        Screens.settle(300);
        assertEquals(R.drawable.collection_normal, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // With the doctor details failing, booking has no doctor to book and starts no screen.
        Backend.fail("op:docshow");
        Activity b = Screens.launch(DoctorDetailActivity.class, doctor1001());
        Screens.settle(300);
        tap(b, "预约挂号"); // the doctor never came
        assertNull(shadowOf(b).peekNextStartedActivity());
    }

    @Test
    public void collectUncollectCollectKeepsIconAndCollectionsRight() throws Exception {
        Utils.saveToken(login());
        Activity a = Screens.launch(DoctorDetailActivity.class, doctor1001());
        // collectVO appears once the collection state came, after which taps act on the icon.
        assertTrue(Screens.waitUntil(() -> field(a, "collectVO") != null));
        ImageView icon = (ImageView) field(a, "mCollectView");
        // Collect, uncollect, collect: each tap flips the icon, and the favourites list follows.
        int[] expected = {R.drawable.collection_pressed, R.drawable.collection_normal, R.drawable.collection_pressed};
        for (int want : expected) {
            icon.performClick();
            assertTrue(Screens.waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == want));
            // Each round opens the favourites screen and waits for its refresh to end; the doctor
            // is listed only while collected.
            Activity mine = Screens.launch(CollectionActivity.class, new Intent());
            BGARefreshLayout refresh = mine.findViewById(R.id.rl_listview_refresh);
            assertTrue(Screens.waitUntil(() -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE));
            assertEquals(want == R.drawable.collection_pressed, has(mine.getWindow().getDecorView(), "王建国"));
        }
    }

    // ------------------------------------------------------------------ booking with a doctor

    @Test
    public void bookingASlotCellClosesEveryScreenAndOpensTheOrder() throws Exception {
        Utils.saveToken(login());
        Activity doc = Screens.launch(DoctorDetailActivity.class, doctor1001());
        waitText(doc, "剩余3");
        // Tapping tomorrow's morning cell starts the booking with dutyDate as the date plus 上午.
        cell(doc, 0, R.id.duty_am_tv).performClick();
        Screens.waitUntil(() -> shadowOf(doc).peekNextStartedActivity() != null);
        Intent next = Screens.next(doc);
        String when = LocalDate.now().plusDays(1) + " 上午";
        assertEquals(when, next.getStringExtra("dutyDate"));
        GhActivity a = Screens.launch(GhActivity.class, next);
        waitText(a, "医院地址：北京市东城区东单北大街27号");
        assertTrue(Screens.texts(a).contains(when));
        // Tapping the address copies it to the clipboard.
        tap(a, "医院地址：北京市东城区东单北大街27号");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("北京市东城区东单北大街27号", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // Choosing a patient fills the ID field from that patient's record.
        open(a, "选择就诊人 >", "李明");
        assertEquals("110101198501011235", ((EditText) a.findViewById(R.id.patient_id_et)).getText().toString());
        // A confirmed booking opens the order and closes both the booking form and the doctor
        // page.
        tap(a, "确认挂号");
        Screens.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        next = Screens.next(a);
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing() && doc.isFinishing());
        Activity order = Screens.launch(OrderDetailActivity.class, next);
        // The order screen's back button, the first child of the title bar's first child, is
        // hidden.
        View back = ((ViewGroup) ((ViewGroup) order.findViewById(R.id.title_bar)).getChildAt(0)).getChildAt(0);
        assertEquals(View.GONE, back.getVisibility());

        Activity mine = Screens.launch(YuyueActivity.class, new Intent());
        waitText(mine, LocalDate.now().plusDays(1) + "    ");
        List<String> rows = Screens.texts(mine);
        assertEquals("心血管内科", rows.get(rows.indexOf(H1) + 1));
        // The doctor page, opened again, shows one place fewer: 剩余3 becomes 剩余2.
        Activity again = Screens.launch(DoctorDetailActivity.class, doctor1001());
        waitText(again, "(共13位)");
        Screens.waitUntil(() -> "剩余2".contentEquals(cell(again, 0, R.id.duty_am_tv).getText()));
        assertEquals("剩余2", cell(again, 0, R.id.duty_am_tv).getText().toString());
    }

    @Test
    public void bookingFormChecksItsFieldsAndAFullSlotIsRefused() throws Exception {
        Utils.saveToken(login());
        Activity doc = Screens.launch(DoctorDetailActivity.class, doctor1001());
        waitText(doc, "(共13位)");
        tap(doc, "预约挂号");
        GhActivity a = Screens.launch(GhActivity.class, Screens.next(doc));
        waitText(a, "医院地址：北京市东城区东单北大街27号");
        // Each entry pairs the text typed into the previous field with the toast the next tap must
        // show.
        String[][] steps = {{"", "请输入正确的就诊人姓名"}, {"李小雨", "请输入正确的有效证件号"},
                {"110101201203154528", "请输入正确的手机号"}, {"13800138001", "请选择就诊时间"}};
        int[] fields = {R.id.patient_name_et, R.id.patient_id_et, R.id.patient_mobile_et};
        // Step k fills fields[k - 1] with steps[k][0] and taps confirm; step 0 types nothing and
        // so finds the name empty. For example, k = 3 fills the phone and the toast asks for a
        // time.
        for (int k = 0; k < steps.length; k++) {
            if (k > 0) ((EditText) a.findViewById(fields[k - 1])).setText(steps[k][0]);
            tap(a, "确认挂号");
            assertEquals(steps[k][1], ShadowToast.getTextOfLatestToast());
        }
        // the last time offered: day 7's morning, with one place left
        String last = LocalDate.now().plusDays(7) + " 上午";
        open(a, "选择时间 >", last);
        assertTrue(Screens.texts(a).contains(last));
        // meanwhile another user takes that place
        String other = login("13900139000");
        // Only the date part, split from the shown text at the space.
        post("https://booking.example/createMyOrder", "token", other, "doctorId", "1001", "dutyDate", last.split(" ")[0],
                "ampm", "上午", "patientName", "周敏", "patientIdNo", "110101199001011234", "patientMobileNo", "13900139000");
        // Confirming now gets the full-slot refusal: the form stays open and nothing new starts.
        tap(a, "确认挂号");
        Screens.waitUntil(() -> "该时段号源已约满".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该时段号源已约满", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    /** DoctorDetailActivity as TabFragment opens it for 王建国. */
    private static Intent doctor1001() {
        // Every value is a String extra, the way intent() puts non-boolean values.
        return intent(DoctorDetailActivity.class, "yid", "1001", "hospitalName", H1, "hospitalId", "1",
                "departmentName", "心血管内科", "cost", "100", "cost2", "300", "yibao", "1");
    }

    /** DutySourcesActivity2 as HotDepartmentsActivity's tile opens it: the doctors of 心血管内科 with slots. */
    private static Intent doctorsWithSlots() {
        // showTitle is the only boolean extra; intent() puts it as a Boolean.
        return intent(DutySourcesActivity2.class, "localHospitalId", "99123", "title", "心血管内科", "catname", "心血管内科",
                "hospitalId", "", "departmentId", "", "hospital_url", "", "hospitalName", "", "showTitle", false);
    }

    /** DutySourceDetailActivity as TabFragment opens it: the first day of a department of hospital 1, from the backend's calendar. */
    private static Intent daySlots(String departmentId, String departmentName) throws Exception {
        // Asks the backend's calendar for this department and takes the first day of obj, so the
        // screen gets the slots it would get from its caller.
        String json = post("https://booking.clinic-portal.example/get_duty_source", "hospitalId", "1", "departmentId", departmentId,
                "departmentName", departmentName, "appid", "x");
        DutySourceResult r = JSON.parseObject(json, DutySourceResult.class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DutySourceDetailActivity.class);
        i.putExtra("dutySource", r.getObj().get(0));
        i.putExtra("hospitalName", H1);
        return i;
    }

    /**
     * Extras come as name, value pairs: Boolean values are put as booleans and everything else is
     * cast to String, so a value of any other type throws ClassCastException.
     */
    private static Intent intent(Class<?> type, Object... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int k = 0; k < extras.length; k += 2) {
            if (extras[k + 1] instanceof Boolean) i.putExtra((String) extras[k], (Boolean) extras[k + 1]);
            else i.putExtra((String) extras[k], (String) extras[k + 1]);
        }
        return i;
    }

    /** Logs the seeded user in through the backend (as LoginActivity does) and returns the token. */
    private static String login() throws Exception {
        return login(PHONE);
    }

    private static String login(String phone) throws Exception {
        post("https://www.clinic-app.example/wap.php?op=getcode", "mobileNo", phone);
        // Logs in with the code the backend just issued to that number; the token sits under
        // obj.token.
        String json = post("https://www.clinic-app.example/wap.php?op=login", "mobileNo", phone, "code", Screens.smsCode(phone));
        return JSON.parseObject(json).getJSONObject("obj").getString("token");
    }

    /**
     * Unlike AccountTest.http this always POSTs and sets the form content type.
     */
    private static String post(String url, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int k = 0; k < form.length; k += 2) {
            body.append(k == 0 ? "" : "&").append(form[k]).append('=').append(URLEncoder.encode(form[k + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body throws NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    private static Date day(int fromToday) {
        // Local midnight of today plus fromToday days: 1 is tomorrow at 00:00 in the default time
        // zone.
        return Date.from(LocalDate.now().plusDays(fromToday).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static boolean has(View root, String part) {
        // Substring match, so a label that only contains the part also counts.
        return Screens.texts(root).stream().anyMatch(s -> s.contains(part));
    }

    private static void waitText(Activity a, String part) {
        assertTrue("no '" + part + "' on screen: " + Screens.texts(a),
                Screens.waitUntil(() -> has(a.getWindow().getDecorView(), part)));
    }

    /** Taps the shown view with this text, or the nearest parent that listens for taps. */
    private static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    private static void tap(View root, String text) {
        View v = Screens.find(root, text);
        assertNotNull("no '" + text + "' on screen: " + Screens.texts(root), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        Screens.settle(350); // xUtils drops a tap that comes within 300 ms of the last one
    }

    /** Taps the view with this text until a list dialog with this item shows (the list loads in the background). */
    private static void open(Activity a, String text, String item) {
        // The tap is inside the wait so it is retried until the dialog shows with the item, since
        // the list may not have loaded on the first tap.
        assertTrue(Screens.waitUntil(() -> {
            tap(a, text);
            return Screens.dialog() != null && Screens.find(Screens.dialog().getWindow().getDecorView(), item) != null;
        }));
        pick(item);
    }

    /** Picks an item of the list dialog shown. */
    private static void pick(String item) {
        assertTrue(Screens.waitUntil(() -> Screens.dialog() != null && Screens.find(Screens.dialog().getWindow().getDecorView(), item) != null));
        tap(Screens.dialog().getWindow().getDecorView(), item);
    }

    /** Taps a row of the ListView the text is in, as a finger would. */
    private static void itemClick(Activity a, String text) {
        View v = Screens.find(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        ListView list = (ListView) v.getParent();
        // Maps that child to its adapter position, with header rows counted.
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        Screens.settle(200);
    }

    private static void clickFilter(Activity a) {
        ViewGroup bar = a.findViewById(R.id.title_bar);
        // The title bar's first child holds its views; index 2 there is the action group, whose
        // first view is the filter.
        ViewGroup actions = (ViewGroup) ((ViewGroup) bar.getChildAt(0)).getChildAt(2);
        actions.getChildAt(0).performClick();
        Screens.settle(200);
    }

    /** The names of the doctors the list shows, top to bottom (rows off screen too). */
    private static List<String> names(Activity a) {
        List<String> names = new ArrayList<>();
        // Read from the adapter's data, so rows not yet drawn count too.
        for (Doctor d : ((BaseQuickAdapter<Doctor, ?>) ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter()).getData()) {
            names.add(d.getUsername());
        }
        return names;
    }

    /** A cell of the doctor's week strip: day column, morning or afternoon view. */
    private static TextView cell(Activity a, int column, int id) {
        ViewGroup strip = a.findViewById(R.id.recycler_view);
        // getChildAt counts only drawn children, so the column must be on screen.
        return strip.getChildAt(column).findViewById(id);
    }

    /** Scrolls the list to its end and pulls it up there, as a finger would (after the layout's own 300 ms delayed work). */
    private static void pullUp(RecyclerView list, BGARefreshLayout layout) {
        // Lets the layout's delayed end of the previous pull run first, so a new pull is not
        // ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.settle(100);
        long t = SystemClock.uptimeMillis();
        // A drag from 40 px above the bottom, upward in ten 30 px steps, 300 px in all, which the
        // layout takes as a pull-up at the end.
        int x = layout.getWidth() / 2, y = layout.getHeight() - 40;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - 30 * k, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 300, 0));
        Screens.settle(100);
    }

    /** Pulls up while the route fails, then again once it answers: the 11th doctor, page 2, comes. */
    private static void failedLoadMoreIsAskedAgain(Activity a, RecyclerView list, BGARefreshLayout layout, String route) {
        Backend.fail(route);
        // The first pull-up fails; the second, with the route back, must ask for page 2 again.
        pullUp(list, layout);
        Screens.settle(300);
        Screens.backend();
        pullUp(list, layout);
        assertTrue(Screens.waitUntil(() -> names(a).size() == 11));
    }

    private static void swipeLeft(ViewPager pager) {
        pager.beginFakeDrag();
        // 60% of the width is past the halfway point, so endFakeDrag settles on the next page
        // rather than springing back.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        Screens.settle(300);
    }

    /** Taps a day of the calendar at the place it draws that day. */
    private static void tapDay(CompactCalendarView cal, Date date) throws Exception {
        Calendar first = Calendar.getInstance();
        first.setTime(cal.getFirstDayOfCurrentMonth());
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        // A date in the next month needs the calendar scrolled one month on first.
        if (target.get(Calendar.MONTH) != first.get(Calendar.MONTH)) {
            cal.scrollRight();
            first.setTime(cal.getFirstDayOfCurrentMonth());
        }
        // The controller's drawing metrics are read by reflection to work out where the day is
        // drawn.
        Object c = field(cal, "compactCalendarController");
        int w = (int) field(c, "widthPerDay"), h = (int) field(c, "heightPerDay");
        assertTrue("calendar not laid out", w > 0 && h > 0);
        // dow is the column of day 1, kept in 0..6 by +7 and % 7; a month starting on Wednesday
        // (4) with Monday (2) drawn first gives 2.
        int dow = (first.get(Calendar.DAY_OF_WEEK) - (int) field(c, "firstDayOfWeekToDraw") + 7) % 7;
        // Cells are counted from the top left: day 10 with dow 2 gives index 11, row 1, column 4.
        int index = target.get(Calendar.DAY_OF_MONTH) - 1 + dow;
        float x = (index % 7) * w + (int) field(c, "paddingWidth") + (int) field(c, "paddingRight") - (int) field(c, "paddingLeft");
        // The +1 skips one row height above the first week.
        float y = (index / 7 + 1) * h + (int) field(c, "paddingHeight");
        long t = SystemClock.uptimeMillis();
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP 50 ms apart at the same point read as a tap.
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.settle(200);
    }

    private static Object field(Object o, String name) {
        try {
            // Walks up the class chain so private fields of superclasses are found too; the first
            // match, subclass first, wins.
            for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (f.getName().equals(name)) {
                        f.setAccessible(true);
                        return f.get(o);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        // A missing name fails the test instead of returning null.
        throw new AssertionError("no field " + name);
    }
}
