/*
 * Drives the department, hospital-list, hospital-page, search and hospital-detail screens under
 * Robolectric against a local test backend, and checks the text they show and the Intents their
 * taps start. Every test begins from Screens.backend(). Tests that exercise a failure path call
 * Backend.fail on one endpoint, check that the screen's spinner or footer ends, then call
 * Screens.backend() and retry to show the lost page is asked for again. The helpers find a view by
 * its text, climb to the list or grid row that holds it and tap that row. hospitalPageRequests
 * reads the backend's request log to tell whether a page was requested.
 */
package com.melnoza.bj114;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.melnoza.bj114.activity.AllDepartmentActivity;
import com.melnoza.bj114.activity.AllDepartmentActivity_copy;
import com.melnoza.bj114.activity.DoctorDetailActivity;
import com.melnoza.bj114.activity.DutySourcesActivity;
import com.melnoza.bj114.activity.DutySourcesActivity2;
import com.melnoza.bj114.activity.DutySourcesActivityLL;
import com.melnoza.bj114.activity.GlHospitalActivity;
import com.melnoza.bj114.activity.HospitalDetailActivity;
import com.melnoza.bj114.activity.HospitalListActivity;
import com.melnoza.bj114.activity.HospitalsActivity;
import com.melnoza.bj114.activity.HotDepartmentsActivity;
import com.melnoza.bj114.activity.Search2Activity;
import com.melnoza.bj114.adapter.HosListAdapter;
import com.melnoza.bj114.bean.HosBean;
import com.melnoza.bj114.bean.Hospital;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Departments, hot departments, hospitals for a department, the hospital page, search and hospital detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BrowseTest {

    @Before
    public void setUp() {
        // Runs before each test, so a test starts from the backend state Screens.backend() sets
        // rather than from one a previous test changed.
        Screens.backend();
    }

    /**
     * The 外科 group's children stay hidden until the group is tapped, and tapping a child opens
     * HospitalListActivity with that department's name and sid.
     */
    @Test
    public void allDepartmentsExpandAndOpenHospitalList() {
        AllDepartmentActivity a = Screens.launch(AllDepartmentActivity.class, new Intent());
        // Also waits for the private jumpTypeResult field, read by reflection, because the screen
        // picks its target from that value (see the "doctor" test), so the tap happens only once
        // that input exists.
        assertTrue(Screens.waitUntil(() -> shown(a, "外科") && field(a, "jumpTypeResult") != null));
        // Before its group is expanded, a child department is not on screen.
        assertFalse(shown(a, "骨科"));
        tap(a, "外科");
        assertTrue(Screens.texts(a).containsAll(List.of("普外科", "骨科", "神经外科", "泌尿外科")));
        tap(a, "骨科");
        Intent next = Screens.next(a);
        assertEquals(HospitalListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("骨科", next.getStringExtra("catname"));
        // 1222 is the sid of 骨科, which the other tests in this class pass as well.
        assertEquals("1222", next.getStringExtra("sid"));
    }

    /**
     * Unlike AllDepartmentActivity, this screen's departments are asserted with no waitUntil, so
     * they must be on screen as soon as the activity launches.
     */
    @Test
    public void bundledDepartmentsOpenTheHospitalsOfADepartment() {
        AllDepartmentActivity_copy a = Screens.launch(AllDepartmentActivity_copy.class, new Intent());
        assertTrue(Screens.texts(a).containsAll(List.of("内科", "外科", "心血管内科")));
        tap(a, "外科");
        tap(a, "骨科");
        Intent next = Screens.next(a);
        assertEquals(HospitalsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1222", next.getStringExtra("sid"));

        // 11 hospitals hold 骨科: all of them as local rows, then the department's rows ten at a time
        HospitalsActivity h = Screens.launch(HospitalsActivity.class, next);
        ListView list = h.findViewById(R.id.mListView);
        // 21 rows: all 11 local rows come first, then the first page of 10 department rows.
        assertTrue(Screens.waitUntil(() -> list.getAdapter().getCount() == 11 + 10));
        ((BGARefreshLayout) h.findViewById(R.id.rl_listview_refresh)).beginLoadingMore();
        // One load-more adds the 11th and last department row, giving 11 + 11.
        assertTrue(Screens.waitUntil(() -> list.getAdapter().getCount() == 11 + 11));
        // Lets the footer's 300 ms hide delay pass, so the layout is no longer loading more when
        // it is asked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the footer hides after 300 ms
        ((BGARefreshLayout) h.findViewById(R.id.rl_listview_refresh)).beginLoadingMore();
        // All 11 department rows are already shown, so the second load-more only shows this toast.
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        // Position 0 is a local row, and a local row opens DutySourcesActivityLL with the
        // department id.
        list.performItemClick(null, 0, 0);
        Intent local = Screens.next(h);
        assertEquals(DutySourcesActivityLL.class.getName(), local.getComponent().getClassName());
        assertEquals("1222", local.getStringExtra("departmentId"));
        // Position 11 is the first row after the 11 local rows, so it is a department row and
        // opens DutySourcesActivity with the hospital and department.
        list.performItemClick(null, 11, 0);
        Intent page = Screens.next(h);
        assertEquals(DutySourcesActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("hospitalId"));
        assertEquals("骨科", page.getStringExtra("departmentName"));
        assertEquals("1222", page.getStringExtra("departmentId"));
    }

    @Test
    public void hospitalsOfADepartmentCarryOnAfterNetworkFailures() {
        Intent intent = new Intent().putExtra("departmentName", "骨科").putExtra("sid", "1222");
        // no local hospitals: the department's rows still come and the header closes
        Backend.fail("hospital/localHospital");
        HospitalsActivity h = Screens.launch(HospitalsActivity.class, intent);
        ListView list = h.findViewById(R.id.mListView);
        BGARefreshLayout refresh = h.findViewById(R.id.rl_listview_refresh);
        // Only the 10 rows of the department's first page arrive, and the wait also requires the
        // pull-down header to have left REFRESHING.
        assertTrue(Screens.waitUntil(() -> list.getAdapter().getCount() == 10 && refresh.getCurrentRefreshStatus() != BGARefreshLayout.RefreshStatus.REFRESHING));
        // With no local rows, position 0 is already a department row, so it opens
        // DutySourcesActivity.
        list.performItemClick(null, 0, 0);
        assertEquals(DutySourcesActivity.class.getName(), Screens.next(h).getComponent().getClassName());

        // no department page: the header closes, load-more has no page to go on from, a refresh starts again
        Screens.backend();
        // The local rows load this time while the department page fails.
        Backend.fail("hospital/department");
        HospitalsActivity d = Screens.launch(HospitalsActivity.class, intent);
        ListView rows = d.findViewById(R.id.mListView);
        BGARefreshLayout more = d.findViewById(R.id.rl_listview_refresh);
        // 11 is exactly the local rows, with no department page behind them.
        assertTrue(Screens.waitUntil(() -> rows.getAdapter().getCount() == 11 && more.getCurrentRefreshStatus() != BGARefreshLayout.RefreshStatus.REFRESHING));
        more.beginLoadingMore();
        // No department page has loaded, so load-more is refused at once and is not left running.
        assertFalse(more.isLoadingMore());
        Screens.backend();
        // After the backend is restored, a refresh requests the first department page again: 11 +
        // 10.
        more.beginRefreshing();
        assertTrue(Screens.waitUntil(() -> rows.getAdapter().getCount() == 11 + 10));
        // a failed next page closes the footer, and the next try loads that page
        Backend.fail("hospital/department");
        more.beginLoadingMore();
        assertTrue(Screens.waitUntil(() -> {
            // Each poll advances the main looper by 300 ms, so the footer's hide delay passes
            // while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return !more.isLoadingMore();
        }));
        Screens.backend();
        more.beginLoadingMore();
        // The retry asks for the page that failed rather than the one after it, so the count
        // reaches exactly 11 + 11.
        assertTrue(Screens.waitUntil(() -> rows.getAdapter().getCount() == 11 + 11));
    }

    /**
     * With the backend's jump type set to "doctor", a department tap opens DutySourcesActivity2
     * instead of the hospital list. The department name goes into both catname and title, and
     * hospitalId is empty.
     */
    @Test
    public void departmentOpensDoctorsWithSlotsWhenListTypeIsNotHospital() {
        Backend.setJumpType("doctor");
        AllDepartmentActivity a = Screens.launch(AllDepartmentActivity.class, new Intent());
        assertTrue(Screens.waitUntil(() -> shown(a, "外科") && field(a, "jumpTypeResult") != null));
        tap(a, "外科");
        tap(a, "骨科");
        Intent next = Screens.next(a);
        assertEquals(DutySourcesActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("骨科", next.getStringExtra("catname"));
        assertEquals("骨科", next.getStringExtra("title"));
        assertEquals("", next.getStringExtra("hospitalId"));
    }

    @Test
    public void hotDepartmentsShowIconsAndOpenHospitalList() {
        HotDepartmentsActivity a = Screens.launch(HotDepartmentsActivity.class, new Intent());
        // As in the all-departments test, the wait covers both the tiles and jumpTypeResult before
        // any tap.
        assertTrue(Screens.waitUntil(() -> shown(a, "口腔科") && field(a, "jumpTypeResult") != null));
        assertTrue(Screens.texts(a).containsAll(List.of("心血管内科", "骨科", "妇科", "小儿内科", "眼科", "皮肤科", "中医科")));
        // row climbs from the label to the grid cell, so the icon is looked up inside the 骨科 tile
        // only.
        View tile = row(Screens.find(a.getWindow().getDecorView(), "骨科"));
        ImageView icon = tile.findViewById(R.id.department_icon_iv);
        // The icon counts as loaded only once a bitmap drawable is set, which happens some time
        // after the tiles appear.
        assertTrue(Screens.waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable));
        tap(a, "骨科");
        Intent next = Screens.next(a);
        assertEquals(HospitalListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("骨科", next.getStringExtra("catname"));
    }

    /**
     * With a known position, the hospitals for 骨科 are ordered nearest first and paged ten at a
     * time. The last row opens the hospital page with its bean.
     */
    @Test
    public void hospitalListNearestFirstLoadsMoreAndOpensHospitalPage() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and a last-known GPS fix are set before launch, so the screen has a
        // position to sort by.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.8585);
        here.setLongitude(116.287);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        HospitalListActivity a = Screens.launch(HospitalListActivity.class, new Intent().putExtra("catname", "骨科").putExtra("sid", "1222"));
        // 北京朝阳第一医院 is waited for because the later assertions need it and the rows before it on
        // screen.
        assertTrue(Screens.waitUntil(() -> shown(a, "北京朝阳第一医院")));
        List<String> texts = Screens.texts(a);
        // Screen order: 丰台友谊医院 comes before 北京东城中心医院, which comes before 北京朝阳第一医院, matching
        // nearest first.
        assertTrue(texts.indexOf("丰台友谊医院") < texts.indexOf("北京东城中心医院"));
        assertTrue(texts.indexOf("北京东城中心医院") < texts.indexOf("北京朝阳第一医院"));
        assertFalse(shown(a, "首都口腔医院"));
        // At least one row's distance from this point rounds to 0.0km.
        assertTrue(texts.contains("0.0km"));
        tap(a, "北京朝阳第一医院");
        Intent next = Screens.next(a);
        assertEquals(GlHospitalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("hosId"));
        assertEquals("骨科", next.getStringExtra("catname"));
        // The whole HosBean travels in the Intent as a Serializable next to its id.
        assertNotNull(next.getSerializableExtra("hosBean"));

        // 11 hospitals hold 骨科: the end of page 1 (10) loads page 2, the farthest one, then paging stops.
        RecyclerView list = a.findViewById(R.id.hospital_list_rv);
        // getData is the adapter's live list, so each poll sees its size grow when page 2 arrives.
        List<HosBean> rows = ((HosListAdapter) list.getAdapter()).getData();
        // Scrolling to the last of the 10 rows triggers the request for page 2.
        list.scrollToPosition(rows.size() - 1);
        assertTrue(Screens.waitUntil(() -> rows.size() == 11));
        // Counts the page-3 requests already logged, so any new request made while the list
        // settles below would show up.
        long asked = hospitalPageRequests(3);
        list.scrollToPosition(10);
        Screens.settle(500);
        // After the last page, scrolling to the end again sends no request for page 3.
        assertEquals(asked, hospitalPageRequests(3));
        // Row 10, the 11th, is 顺义潮白医院, the one page 2 brought.
        assertNotNull(Screens.find(list.findViewHolderForAdapterPosition(10).itemView, "顺义潮白医院"));
        // Each row's distance is at most the next one's, checked over both pages together.
        for (int k = 1; k < rows.size(); k++) assertTrue(rows.get(k - 1).getDistance() <= rows.get(k).getDistance());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void hospitalListSpinnersEndWhenTheNetworkFailsAndTheFailedPageIsAskedAgain() {
        HospitalListActivity a = Screens.launch(HospitalListActivity.class, new Intent().putExtra("catname", "骨科").putExtra("sid", "1222"));
        BGARefreshLayout layout = a.findViewById(R.id.rl_listview_refresh);
        Backend.fail("op:hospitallistx");
        layout.beginRefreshing();
        // Only the end of the spinner is checked, with IDLE as the state that proves it.
        assertTrue("the failed refresh ends", Screens.waitUntil(() -> layout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE));

        Screens.backend();
        layout.beginRefreshing();
        RecyclerView list = a.findViewById(R.id.hospital_list_rv);
        List<HosBean> rows = ((HosListAdapter) list.getAdapter()).getData();
        assertTrue("page 1", Screens.waitUntil(() -> rows.size() == 10));
        Backend.fail("op:hospitallistx");
        // The page-2 count before the scroll tells that the failing request was really sent.
        long failed = hospitalPageRequests(2);
        list.scrollToPosition(rows.size() - 1);
        // Waits both for the page-2 request to be logged and for NewsTest.requesting() to be
        // false, so the failure has been handled before the backend is restored.
        assertTrue("page 2 fails", Screens.waitUntil(() -> hospitalPageRequests(2) > failed && !NewsTest.requesting()));
        Screens.backend();
        // Scrolls down again from the top, so reaching the end asks for page 2 a second time, now
        // with the backend answering.
        NewsTest.scrollDownFromTop(list);
        assertTrue("page 2 again: " + rows.size(), Screens.waitUntil(() -> rows.size() == 11));
    }

    /**
     * The hospital page shows its header, the recommended doctors and an intro that expands to 100
     * lines and collapses to 2. Its 7 department tabs and a tab strip filter the doctors, a doctor
     * row opens DoctorDetailActivity, and a failed refresh ends.
     */
    @Test
    public void hospitalPageTabsDoctorsAndStrip() {
        HosBean bean = new HosBean();
        bean.setHospitalid("2");
        bean.setHospitalname("北京朝阳第一医院");
        bean.setGl("1");
        GlHospitalActivity a = Screens.launch(GlHospitalActivity.class, new Intent().putExtra("hosName", "北京朝阳第一医院")
                .putExtra("hosId", "2").putExtra("catname", "骨科").putExtra("departmentName", "骨科").putExtra("hosBean", bean));
        // 刘强 being shown marks the doctor data as loaded.
        assertTrue(Screens.waitUntil(() -> shown(a, "刘强")));
        assertEquals("北京朝阳第一医院", text(a, R.id.tv_hos_name));
        assertEquals("三级甲等", text(a, R.id.tv_level));
        assertEquals("医保", text(a, R.id.tv_tag));
        assertEquals("北京市朝阳区工体南路8号", text(a, R.id.tv_hos_address));
        assertTrue(Screens.texts(a).containsAll(List.of("推荐该院多点执业医生", "王建国", "马云飞")));
        // 陈静 only appears once tab 0 is chosen below.
        assertFalse(shown(a, "陈静"));
        Screens.click(a, "展开");
        assertEquals(100, ((TextView) a.findViewById(R.id.tv_hos_intro)).getMaxLines());
        Screens.click(a, "收起");
        assertEquals(2, ((TextView) a.findViewById(R.id.tv_hos_intro)).getMaxLines());

        TabLayout tabs = a.findViewById(R.id.tab_layout);
        assertEquals(7, tabs.getTabCount());
        tabs.getTabAt(0).view.performClick();
        assertTrue(Screens.waitUntil(() -> shown(a, "陈静") && shown(a, "黄丽")));
        // The more icon opens the rvTabs strip, and the short settle lets it lay out before a tab
        // in it is tapped.
        a.findViewById(R.id.dept_more_iv).performClick();
        Screens.settle(100);
        tap(a.findViewById(R.id.rvTabs), "产科");
        // Choosing 产科 keeps 黄丽 and drops 陈静, so the doctor list is filtered by the chosen
        // department.
        assertTrue(Screens.waitUntil(() -> shown(a, "黄丽") && !shown(a, "陈静")));

        tap(a.findViewById(R.id.hospital_list_rv), "黄丽");
        Intent next = Screens.next(a);
        assertEquals(DoctorDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1010", next.getStringExtra("yid"));
        // catname is the department chosen in the strip, 产科, not the 骨科 the page was opened with.
        assertEquals("产科", next.getStringExtra("catname"));
        assertEquals("2", next.getStringExtra("hospitalId"));

        Backend.fail("op:getdoc_bjyyghw");
        BGARefreshLayout layout = a.findViewById(R.id.rl_listview_refresh);
        layout.beginRefreshing();
        assertTrue("the failed refresh ends", Screens.waitUntil(() -> layout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE));
    }

    /**
     * A search with no text only shows a toast, and a search for 医院 lists hospitals. Each result
     * opens DutySourcesActivityLL or DutySourcesActivity depending on the hospital, and a failed
     * refresh ends with a network-error toast.
     */
    @Test
    public void searchListsHospitalsAndRoutesByIsGuaHao() {
        Search2Activity a = Screens.launch(Search2Activity.class, new Intent().putExtra("type", 1));
        Screens.click(a, "搜索");
        assertEquals("请输入医院名称", ShadowToast.getTextOfLatestToast());
        search(a, "医院");
        assertTrue(Screens.waitUntil(() -> shown(a, "西城人民医院") && shown(a, "北京东城中心医院")));
        // 西城人民医院 (id 4) opens DutySourcesActivityLL with the title 医院详情, while 北京东城中心医院 (id 1)
        // opens DutySourcesActivity.
        tap(a, "西城人民医院");
        Intent ll = Screens.next(a);
        assertEquals(DutySourcesActivityLL.class.getName(), ll.getComponent().getClassName());
        assertEquals("4", ll.getStringExtra("hospitalId"));
        assertEquals("医院详情", ll.getStringExtra("title"));
        tap(a, "北京东城中心医院");
        Intent duty = Screens.next(a);
        assertEquals(DutySourcesActivity.class.getName(), duty.getComponent().getClassName());
        assertEquals("1", duty.getStringExtra("hospitalId"));

        Backend.fail("op:gethospitalbyname");
        BGARefreshLayout layout = a.findViewById(R.id.rl_listview_refresh);
        layout.beginRefreshing();
        assertTrue("the failed refresh ends", Screens.waitUntil(() -> layout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE));
        // On this failure the screen also shows the toast, besides ending the refresh.
        assertEquals("网络错误！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hospitalDetailFromSearchShowsDepartments() throws Exception {
        // Records the log's size before the test, or 0 if there is no log yet, so the check at the
        // end reads only the requests this test caused.
        long logStart = Files.exists(Paths.get(Backend.logPath())) ? Files.size(Paths.get(Backend.logPath())) : 0;
        Search2Activity s = Screens.launch(Search2Activity.class, new Intent().putExtra("type", 1));
        search(s, "海淀");
        assertTrue(Screens.waitUntil(() -> shown(s, "海淀医学院附属医院")));
        tap(s, "海淀医学院附属医院");
        Intent intent = Screens.next(s);
        assertEquals(HospitalDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The picture URL is kept so the department tap's hospital_url can be compared with it.
        String pic = ((Hospital) intent.getSerializableExtra("hospital")).getPic();

        HospitalDetailActivity a = Screens.launch(HospitalDetailActivity.class, intent);
        assertTrue(Screens.waitUntil(() -> shown(a, "五官科")));
        assertTrue(Screens.texts(a).containsAll(List.of("海淀医学院附属医院", "三级甲等", "每天09:00放号", "内科", "外科", "神经内科")));
        tap(a, "外科");
        // Tapping 外科 shows its child 普外科 and no longer shows 神经内科, which was visible before the
        // tap.
        assertTrue(shown(a, "普外科") && !shown(a, "神经内科"));
        // density converts the 48dp minimum row height to pixels for both the group row and the
        // child row.
        float dp = a.getResources().getDisplayMetrics().density;
        assertTrue(row(Screens.find(a.getWindow().getDecorView(), "外科")).getHeight() >= 48 * dp);
        assertTrue(row(Screens.find(a.getWindow().getDecorView(), "普外科")).getHeight() >= 48 * dp);
        tap(a, "普外科");
        Intent next = Screens.next(a);
        assertEquals(DutySourcesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("hospitalId"));
        assertEquals("普外科", next.getStringExtra("departmentName"));
        assertEquals("1221", next.getStringExtra("departmentId"));
        // The hospital's picture URL is passed on unchanged.
        assertEquals(pic, next.getStringExtra("hospital_url"));
        ImageView image = a.findViewById(R.id.hospital_iv);
        assertTrue(Screens.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable));
        byte[] log = Files.readAllBytes(Paths.get(Backend.logPath()));
        // Decodes only the bytes after logStart as UTF-8, and no request there may contain "
        // /http".
        assertFalse(new String(log, (int) logStart, log.length - (int) logStart, "UTF-8").contains(" /http"));

        // opened without a hospital: nothing to ask for, and no crash
        Screens.launch(HospitalDetailActivity.class, new Intent());
    }

    // ---------------------------------------------------------------- helpers

    private static boolean shown(Activity a, String text) {
        // Searches the activity's whole view tree through Screens.find.
        return Screens.find(a.getWindow().getDecorView(), text) != null;
    }

    /** How many times the hospital list page with this number was asked for. */
    private static long hospitalPageRequests(int page) {
        try {
            return Files.readAllLines(Paths.get(Backend.logPath())).stream()
                    .filter(l -> l.contains("op=hospitallistx") && l.contains("page=" + page + "&")).count();
        } catch (java.io.IOException e) {
            // Rethrows as an unchecked exception, so the lambdas passed to waitUntil can call this
            // without a try.
            throw new IllegalStateException(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only in the object's own class, not its superclasses. A
            // missing name ends the test with an IllegalStateException.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types the name and presses the keyboard's search key (a second tap on 搜索 within 300 ms is dropped by xUtils). */
    private static void search(Activity a, String name) {
        EditText text = a.findViewById(R.id.search_text);
        text.setText(name);
        // Sends IME_ACTION_SEARCH straight to the field's editor action rather than tapping the
        // search button.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The row of a list or grid that holds this view. */
    private static View row(View v) {
        // Stops at the child whose parent is an AdapterView or RecyclerView, so v has to lie
        // inside one of them.
        while (!(v.getParent() instanceof AdapterView) && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the list or grid row that shows this text, as a finger would. */
    private static void tap(View root, String text) {
        View found = Screens.find(root, text);
        if (found == null) throw new AssertionError("no '" + text + "' in " + Screens.texts(root));
        View row = row(found);
        // AdapterView rows are clicked through performItemClick with their position and id, so the
        // list's item listener runs. RecyclerView rows get a plain performClick on the row view.
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        // Gives the click 200 ms to take effect, such as starting an activity or expanding a
        // group, before the caller checks.
        Screens.settle(200);
    }

    private static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }
}
