/*
 * Robolectric tests drive the account screens end to end against the test backend: SMS login with
 * its policy links, the user-center entries and logout, adding and deleting patients, favourite
 * doctors and their paging after failed requests, and feedback with photos. Tests that need a
 * session call logIn, which goes through the backend's own login routes over HTTP and saves the
 * token with Utils.saveToken, so any screen launched afterwards finds a logged-in user. Test data
 * such as favourites is written straight to the backend through http, not by driving other
 * screens. The press, tap and longPress helpers wait out the xUtils click guard and let posted
 * work run, and opened checks which screen was started next.
 */
package com.melnoza.bj114;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoza.bj114.activity.AddPatientActivity;
import com.melnoza.bj114.activity.CollectionActivity;
import com.melnoza.bj114.activity.DoctorDetailActivity;
import com.melnoza.bj114.activity.FeedBackActivity;
import com.melnoza.bj114.activity.JzrActivity;
import com.melnoza.bj114.activity.LoginActivity;
import com.melnoza.bj114.activity.MainActivity;
import com.melnoza.bj114.activity.UserCenterActivity;
import com.melnoza.bj114.activity.WebViewActivity;
import com.melnoza.bj114.activity.YuyueActivity;
import com.melnoza.bj114.bean.Doctor;
import com.melnoza.bj114.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.Base64;
import java.util.stream.Stream;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.jpush.android.api.JPushInterface;

import server.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs: SMS login, the user center, patients, favourites and feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class AccountTest {
    /**
     * The seeded demo user's number: logIn asks the backend to issue a code for it, and the login
     * test types it into the form.
     */
    static final String PHONE = "13800138000";

    @Before
    public void setUp() {
        // Screens.backend() is also what the paging test calls to end a Backend.fail, so calling
        // it here starts every test with all routes answering, whatever an earlier test failed.
        Screens.backend();
    }

    @Test
    public void logInBySmsCode() throws Exception {
        // Robolectric gives each test empty shared preferences, so no token is saved and the
        // user-center entry has to lead to the login screen.
        MainActivity home = Screens.launch(MainActivity.class, null);
        home.findViewById(R.id.ucenterLL).performClick();
        // The intent the home screen started is launched here to get the login activity itself.
        LoginActivity login = Screens.launch(LoginActivity.class, opened(home, LoginActivity.class));

        press(login, "《隐私政策》");
        Intent web = opened(login, WebViewActivity.class);
        assertEquals("隐私政策", web.getStringExtra("title"));
        // Only the page name is checked, so the check holds whatever host the screen builds the
        // address with.
        assertTrue(web.getStringExtra("url").endsWith("/service_android_privacy.html"));
        press(login, "《用户协议》");
        assertEquals("用户协议", opened(login, WebViewActivity.class).getStringExtra("title"));
        press(login, "意见反馈");
        opened(login, FeedBackActivity.class);

        EditText phone = login.findViewById(R.id.phoneET);
        EditText code = login.findViewById(R.id.codeET);
        TextView getCode = login.findViewById(R.id.get_code_tv);
        // Ten digits fail an 11-digit phone check, so the code request is refused with a toast.
        phone.setText("1380013800");
        press(login, "获取验证码");
        assertEquals("请输入正确的手机号", toast());
        phone.setText(PHONE);
        press(login, "获取验证码");
        // After a valid request the button counts down ("N秒后获取") and stays disabled, so no second
        // code can be asked for meanwhile.
        assertTrue(Screens.waitUntil(() -> getCode.getText().toString().endsWith("秒后获取")));
        assertFalse(getCode.isEnabled());
        assertEquals("验证码已发送，请查收！", toast());
        // The code the backend issued to PHONE, so the test can type both a wrong code and the
        // right one.
        String sms = Screens.smsCode(PHONE);

        // A code that always differs from the real one: 111111 when the real code happens to be
        // 000000, 000000 otherwise.
        code.setText(sms.equals("000000") ? "111111" : "000000");
        // the title bar says 登录 too, so the button goes by its id
        press(login.findViewById(R.id.btn_login));
        // With the agreement box unticked, login stops at a dialog asking the user to agree first;
        // it is dismissed before the box is ticked.
        assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).contains("请阅读并同意《用户使用协议与隐私保护政策》"));
        Screens.dialog().dismiss();
        ((CheckBox) login.findViewById(R.id.agreeCB)).setChecked(true);
        press(login.findViewById(R.id.btn_login));
        // A wrong code shows its toast and saves nothing, so the token is still "".
        assertTrue(Screens.waitUntil(() -> "验证码错误".equals(toast())));
        assertEquals("", Utils.getToken());

        code.setText(sms);
        press(login.findViewById(R.id.btn_login));
        // With the right code the login screen closes itself, and only then is a non-empty token
        // saved.
        assertTrue(Screens.waitUntil(login::isFinishing));
        String token = Utils.getToken();
        assertFalse(token.isEmpty());
        // After login JPush gets the alias "1" for the seeded user.
        assertEquals("1", JPushInterface.getAlias());
        assertFalse(JPushInterface.getTags().contains(token)); // the session token stays with the app
    }

    @Test
    public void userCenterOpensTheAccountScreensAndLogsOut() throws Exception {
        // With a token saved, the user-center entry opens the user center instead of the login
        // screen.
        logIn();
        MainActivity home = Screens.launch(MainActivity.class, null);
        home.findViewById(R.id.ucenterLL).performClick();
        UserCenterActivity center = Screens.launch(UserCenterActivity.class, opened(home, UserCenterActivity.class));
        // Each label and the screen it must open; opened fails the test if anything else, or
        // nothing, was started.
        Object[][] entries = {{"我的预约", YuyueActivity.class}, {"就诊人管理", JzrActivity.class},
                {"我的收藏", CollectionActivity.class}, {"意见反馈", FeedBackActivity.class}};
        for (Object[] entry : entries) {
            press(center, (String) entry[0]);
            opened(center, (Class<?>) entry[1]);
        }
        // Logging out clears the token to "" and closes the user center, after which the home
        // entry leads to login again.
        press(center, "退出登录");
        assertEquals("", Utils.getToken());
        assertTrue(center.isFinishing());
        home.findViewById(R.id.ucenterLL).performClick();
        opened(home, LoginActivity.class);
    }

    @Test
    public void patientsAreListedAddedAndDeleted() throws Exception {
        logIn();
        // A controller rather than Screens.launch, so the list can be paused and stopped while the
        // add form is on top and brought back afterwards as a real return would.
        ActivityController<JzrActivity> controller = Robolectric.buildActivity(JzrActivity.class).setup();
        JzrActivity jzr = controller.get();
        // The rows come from a background request, so the test waits for the second seeded patient
        // first.
        assertTrue(Screens.waitUntil(() -> Screens.texts(jzr).contains("李小雨")));
        // gender and age come from the ID number: both patients show their age
        assertTrue(Screens.texts(jzr).containsAll(Arrays.asList("李明", "有效证件号 110101198501011235",
                "男  " + age("1985-01-01") + "岁", "手机号 13800138000", "女  " + age("2012-03-15") + "岁")));

        press(jzr, "添加就诊人");
        Intent add = opened(jzr, AddPatientActivity.class);
        // The list goes to the background, as it would under the form; restart().resume() further
        // down brings it back.
        controller.pause().stop();
        AddPatientActivity form = Screens.launch(AddPatientActivity.class, add);
        // name, ID and phone are checked in that order
        Object[][] steps = {{R.id.patient_name_et, "王芳", "请输入正确的就诊人姓名"},
                {R.id.patient_id_et, "110101198501011235", "请输入正确的有效证件号"},
                {R.id.phone_et, "13900139000", "请填写正确的手机号"}};
        // Each tap of 确定 finds the next field still empty and shows that field's toast; the field
        // is then filled so the next tap passes that check. For example, the first tap names the
        // patient's name, the second the ID number.
        for (Object[] step : steps) {
            press(form, "确定");
            assertEquals(step[2], toast());
            ((EditText) form.findViewById((Integer) step[0])).setText((String) step[1]);
        }
        press(form, "确定"); // 李明's ID: the backend's refusal is shown
        assertTrue(Screens.waitUntil(() -> "该就诊人已存在".equals(toast())));
        // A refused add leaves the form open, so the ID can be corrected and sent again.
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.patient_id_et)).setText("110101199002023026");
        press(form, "确定");
        // A new ID is accepted: the form closes and toasts 添加成功.
        assertTrue(Screens.waitUntil(form::isFinishing));
        assertEquals("添加成功", toast());

        controller.restart().resume();
        // The wait also needs no dialog on screen, because the long press at position 0 below
        // asserts that no dialog appears and a leftover one would break it.
        assertTrue(Screens.waitUntil(() -> Screens.texts(jzr).contains("王芳") && Screens.dialog() == null));
        assertTrue(Screens.texts(jzr).contains("女  " + age("1990-02-02") + "岁"));
        ListView list = jzr.findViewById(R.id.mListView);
        longPress(list, 0); // a 114 patient cannot be deleted
        assertNull(Screens.dialog());
        // Position 2 is the patient just added, which may be deleted, so the confirm question
        // appears.
        longPress(list, 2);
        assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).contains("是否要删除该就诊人？"));
        tap(Screens.dialog(), "确定");
        // Only the deleted row goes; both seeded patients stay listed.
        assertTrue(Screens.waitUntil(() -> !Screens.texts(jzr).contains("王芳")));
        assertEquals("删除成功", toast());
        assertTrue(Screens.texts(jzr).containsAll(Arrays.asList("李明", "李小雨")));
    }

    @Test
    public void favouriteDoctorsOpenAndAreRemoved() throws Exception {
        String token = logIn();
        // what the doctor page's collect action sends: the doctor as JSON content
        Doctor doctor = JSON.parseObject(JSON.parseObject(http("https://www.clinic-app.example/hospital/getdoc"))
                .getJSONArray("data").getString(0), Doctor.class);
        // Type 1 with the doctor's user id as typeId; the whole doctor JSON travels in content,
        // which the favourites screen later reads back for the name, department, title and the
        // Doctor it hands on.
        http("https://booking.example/user/collection/save", "token", token, "type", "1", "typeId", doctor.getUserid(),
                "title", doctor.getUsername(), "content", JSON.toJSONString(doctor));

        CollectionActivity favourites = Screens.launch(CollectionActivity.class, null);
        assertTrue(Screens.waitUntil(() -> Screens.texts(favourites).contains(doctor.getUsername())));
        // The subtitle joins department and title with a middle dot.
        assertTrue(Screens.texts(favourites).contains(doctor.getCatname() + "·" + doctor.getTitle()));
        ListView list = favourites.findViewById(R.id.mListView);
        // Tapping a favourite opens the doctor page with the user id as yid and the Doctor rebuilt
        // from the stored content.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = opened(favourites, DoctorDetailActivity.class);
        assertEquals(doctor.getUserid(), page.getStringExtra("yid"));
        assertEquals(doctor.getUsername(), ((Doctor) page.getSerializableExtra("doctor")).getUsername());

        // A long press asks whether to remove the favourite; confirming empties both the screen's
        // list and the backend's list for this token.
        longPress(list, 0);
        assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).contains("是否确定取消收藏"));
        tap(Screens.dialog(), "确定");
        assertTrue(Screens.waitUntil(() -> list.getAdapter().getCount() == 0));
        assertTrue(JSON.parseObject(http("https://api.example/user/collection/list", "token", token)).getJSONArray("data").isEmpty());
    }

    @Test
    public void favouritesSpinnersEndWhenTheListFailsAndTheFailedPageIsAskedAgain() throws Exception {
        // Eleven favourites make two pages: the list shows ten first, so page 2 holds the
        // eleventh.
        favourElevenDoctors();
        CollectionActivity favourites = Screens.launch(CollectionActivity.class, null);
        ListView list = favourites.findViewById(R.id.mListView);
        BGARefreshLayout layout = favourites.findViewById(R.id.rl_listview_refresh);
        assertTrue(Screens.waitUntil(() -> list.getAdapter().getCount() == 10));

        // With the list route failing, both a refresh and a load-more must end their spinners
        // instead of staying stuck.
        Backend.fail("user/collection/list");
        layout.beginRefreshing();
        assertTrue("the failed refresh ends", Screens.waitUntil(() -> layout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE));
        layout.beginLoadingMore();
        // later lets the layout's 300 ms delayed work run before isLoadingMore is read; read at
        // once it would still be true.
        assertTrue("the failed load-more ends", Screens.waitUntil(() -> later(() -> !layout.isLoadingMore())));

        Screens.backend();
        // The favourites are saved again before the next load-more, which has to ask for the
        // failed page 2 again and so bring the list to eleven rows.
        favourElevenDoctors();
        layout.beginLoadingMore();
        assertTrue("page 2 again: " + list.getAdapter().getCount(), Screens.waitUntil(() -> list.getAdapter().getCount() == 11));
    }

    /** Logs in and favours eleven doctors, as the doctor page's collect action sends them. */
    private static void favourElevenDoctors() throws Exception {
        String token = logIn();
        // The size field asks the doctor list for 11 doctors, one per favourite.
        JSONArray doctors = JSON.parseObject(http("https://www.clinic-app.example/hospital/getdoc", "size", "11")).getJSONArray("data");
        for (int i = 0; i < 11; i++) {
            Doctor doctor = doctors.getObject(i, Doctor.class);
            http("https://booking.example/user/collection/save", "token", token, "type", "1", "typeId", doctor.getUserid(),
                    "title", doctor.getUsername(), "content", JSON.toJSONString(doctor));
        }
    }

    /** The condition once the list's own delayed work (300 ms) has run. */
    static boolean later(java.util.function.BooleanSupplier condition) {
        // Advances the paused main looper by 300 ms of simulated time, so runnables posted with
        // that delay have run when the condition is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        return condition.getAsBoolean();
    }

    @Test
    public void feedbackWithPhotosIsUploaded() throws Exception {
        // While no photo is chosen, tile 0 is the add tile; tapping it starts a content picker for
        // a result.
        FeedBackActivity feedback = Screens.launch(FeedBackActivity.class, null);
        RecyclerView grid = feedback.findViewById(R.id.recyclerView);
        tile(grid, 0).findViewById(R.id.imageView).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // A name unique to this run, because the feedback folder sits on disk and may already hold
        // files from earlier runs.
        String kept = "kept" + System.nanoTime() + ".png";
        File[] photos = {photo("removed.png"), photo(kept)};
        Intent picked = new Intent();
        // Both photos come back through ClipData, the way a picker that allows several choices
        // returns them.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(photos[0]));
        clip.addItem(new ClipData.Item(Uri.fromFile(photos[1])));
        picked.setClipData(clip);
        shadowOf(feedback).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        Screens.settle(200);
        assertEquals(3, grid.getAdapter().getItemCount()); // two photos and the add tile
        // Deleting tile 0 drops the first photo, leaving the kept photo and the add tile.
        tile(grid, 0).findViewById(R.id.deleteIv).performClick();
        Screens.settle(200);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Photo tiles show a delete icon; the add tile at the end has none.
        assertEquals(View.VISIBLE, tile(grid, 0).findViewById(R.id.deleteIv).getVisibility());
        assertNotEquals(View.VISIBLE, tile(grid, 1).findViewById(R.id.deleteIv).getVisibility());

        // Empty text is refused first; then an address without a dot after the @ is refused as an
        // email.
        press(feedback, "提交");
        assertEquals("内容不能为空", toast());
        // Timestamped, so this run's line can be told apart from earlier feedback in the same
        // file.
        String text = "预约页面打不开 " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.edit_suggestion)).setText(text);
        ((EditText) feedback.findViewById(R.id.email)).setText("user@example");
        press(feedback, "提交");
        assertEquals("请输入正确的邮箱", toast());
        ((EditText) feedback.findViewById(R.id.email)).setText("user@example.com");
        press(feedback, "提交");
        assertTrue(Screens.waitUntil(feedback::isFinishing));
        assertEquals("提交成功", toast());
        // the backend's feedback folder: one line per feedback, and the photos next to it
        Path folder = Paths.get(System.getProperty("server.feedback", "target/feedback"));
        String line = null;
        // Keeps the last line that holds this run's text.
        for (String l : Files.readAllLines(folder.resolve("feedback.txt"))) {
            if (l.contains(text)) line = l;
        }
        assertNotNull("the backend keeps the feedback", line);
        // The line holds the text, the email in brackets and the kept photo's name, but not the
        // deleted photo's name.
        assertTrue(line, line.contains(text + " , [ user@example.com ]") && line.contains(kept) && !line.contains("removed.png"));
        try (Stream<Path> files = Files.list(folder)) {
            // The backend stores an upload under a name ending in "-" plus the picked file's name;
            // its bytes must equal the picked file's bytes.
            Path upload = files.filter(f -> f.getFileName().toString().endsWith("-" + kept)).findFirst().get();
            assertArrayEquals(Files.readAllBytes(photos[1].toPath()), Files.readAllBytes(upload));
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Screens.click, once the 300 ms have passed in which xUtils drops a further @Event click. */
    static void press(Activity activity, String text) {
        Screens.settle(320);
        Screens.click(activity, text);
    }

    /**
     * Waits out the same 300 ms click guard before the click, then gives the click's posted work
     * 200 ms.
     */
    static void press(View view) {
        Screens.settle(320);
        view.performClick();
        Screens.settle(200);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next screen the activity started, which must be of this class. */
    static Intent opened(Activity from, Class<?> type) {
        // The class names are compared through the intent's component, so a start of any other
        // screen fails here, and so does no start at all.
        Intent intent = Screens.next(from);
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void longPress(ListView list, int position) {
        // Calls the long-click listener directly; getChildAt counts only laid-out rows, so
        // position is right only while the list is scrolled to the top and the row is on screen.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        Screens.settle(200);
    }

    static void tap(Dialog dialog, String text) {
        // The dialog's own window is searched, because a dialog is drawn in a window apart from
        // the activity's.
        View button = Screens.find(dialog.getWindow().getDecorView(), text);
        assertNotNull(button);
        button.performClick();
        Screens.settle(200);
    }

    private static View tile(RecyclerView grid, int position) {
        // Only laid-out positions have a view holder; any other position gives null and the call
        // throws.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A small PNG file, as the picker would hand back. */
    private static File photo(String name) throws Exception {
        // Written to the app's cache directory, so a file URI to it can be handed back as the
        // picker's result.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        return file;
    }

    private static int age(String birth) {
        // Whole years between the birth date and today, so a birthday not yet reached this year
        // counts one year fewer, as the screen's 岁 value computed on the same day does.
        return Period.between(LocalDate.parse(birth), LocalDate.now()).getYears();
    }

    /** Logs the demo user in through the backend's own login, as the login screen does, and keeps the token. */
    static String logIn() throws Exception {
        // getcode makes the backend issue a code for PHONE; the login call after it needs exactly
        // that code, read back through Screens.smsCode.
        http("https://www.clinic-app.example/wap.php?op=getcode", "mobileNo", PHONE);
        JSONObject reply = JSON.parseObject(http("https://www.clinic-app.example/wap.php?op=login",
                "mobileNo", PHONE, "code", Screens.smsCode(PHONE)));
        String token = reply.getJSONObject("obj").getString("token");
        // Saved, so every screen launched afterwards sends this token as it would after a real
        // login.
        Utils.saveToken(token);
        return token;
    }

    /** A form POST (or a GET without fields) to the backend replacement. */
    static String http(String url, String... fields) throws Exception {
        // Fields come as name, value pairs and only values are URL-encoded; an odd count throws at
        // fields[i + 1].
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (fields.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            // Without fields the request stays a GET; setDoOutput turns it into a POST.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection.getInputStream throws on an error status, so a failing route fails the
        // test instead of returning a body.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }
}
