/*
 * Checks the home screen from the manifest's launcher Intent: banners, the news line and each tile
 * open their screens, and two back presses close the app. The terms dialog appears on each launch
 * until agreed, and the choice is kept in the "load" string, which other tests set to "confirm" to
 * skip the dialog. An update dialog appears only when the backend reports a higher version code,
 * and the web page screen shows its title and loads its URL. setUp clears the token before each
 * test, so tiles behave as for a signed-out user until a test saves one.
 */
package com.melnoza.bj114;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jude.rollviewpager.RollPagerView;
import com.melnoza.bj114.activity.AllDepartmentActivity;
import com.melnoza.bj114.activity.HotDepartmentsActivity;
import com.melnoza.bj114.activity.LoginActivity;
import com.melnoza.bj114.activity.MainActivity;
import com.melnoza.bj114.activity.NewsActivity;
import com.melnoza.bj114.activity.Search2Activity;
import com.melnoza.bj114.activity.UserCenterActivity;
import com.melnoza.bj114.activity.WebViewActivity;
import com.melnoza.bj114.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, the terms on first launch, the update check and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The article URL the news line opens, also fetched directly to check that the backend serves
     * it.
     */
    private static final String ARTICLE = "https://www.portal.example/index.php?m=wap&a=appshows&catid=142&id=27";

    @Before
    public void setUp() {
        Screens.backend();
        // An empty token makes the user-centre tile open LoginActivity until a test saves a real
        // token.
        Utils.saveToken("");
    }

    /** The app's start: the launcher activity the manifest declares. */
    private MainActivity home() {
        Context context = RuntimeEnvironment.getApplication();
        // Launches from the Intent the package manager returns for the app, so the test also
        // proves MainActivity is the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Screens.launch(MainActivity.class, launch);
    }

    private static void assertOpens(MainActivity home, Class<?> screen) {
        Intent next = Screens.next(home);
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private static void tap(MainActivity home, int id) {
        home.findViewById(id).performClick();
    }

    private static void back(MainActivity home) {
        // Sends both key-down and key-up, as a real press does.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Taps the banner page at this position, turning the carousel there first as it does by itself. */
    private static Intent tapBanner(MainActivity home, int position) {
        // The ViewPager is taken as the RollPagerView's first child.
        ViewPager pager = (ViewPager) ((RollPagerView) home.findViewById(R.id.pagerView)).getChildAt(0);
        pager.setCurrentItem(position, false);
        // A one-element array, so the lambda can store the page it finds.
        View[] page = new View[1];
        Screens.waitUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                // The page whose left edge equals the pager's scroll offset is the one on screen.
                // Width above 0 skips pages not yet laid out.
                if (child.getWidth() > 0 && child.getLeft() == pager.getScrollX()) page[0] = child;
            }
            return page[0] != null;
        });
        if (page[0] != null) {
            page[0].performClick();
            // Returns whatever Screens.next reports after the click, which the link-less banner
            // test expects to be null.
            return Screens.next(home);
        }
        throw new AssertionError("banner page " + position + " not shown");
    }

    @Test
    public void homeShowsBannersAndNewsAndOpensEveryTile() {
        // Marks the terms as agreed, so the dialog does not cover the home screen.
        Utils.saveString("load", "confirm");
        MainActivity home = home();
        ViewPager pager = (ViewPager) ((RollPagerView) home.findViewById(R.id.pagerView)).getChildAt(0);
        // The adapter is waited for and must hold 3 banners.
        assertTrue("banners", Screens.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        TextView marquee = home.findViewById(R.id.marqueeView);
        assertTrue("news line", Screens.waitUntil(() -> "春季流感防治指南".contentEquals(marquee.getText())));

        Intent banner = tapBanner(home, 1);
        assertEquals(WebViewActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("用户协议", banner.getStringExtra("title"));
        assertEquals("https://www.portal.example/service_android_user.html", banner.getStringExtra("url"));
        // Banner 2 has no link, so tapping it starts nothing.
        assertNull("a banner without a link opens nothing", tapBanner(home, 2));

        marquee.performClick();
        Intent article = Screens.next(home);
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("春季流感防治指南", article.getStringExtra("title"));
        assertEquals(ARTICLE, article.getStringExtra("url"));

        tap(home, R.id.ucenterLL);
        // Without a token the user-centre tile opens LoginActivity, and with one it opens
        // UserCenterActivity.
        assertOpens(home, LoginActivity.class);
        Utils.saveToken("token-1");
        tap(home, R.id.ucenterLL);
        assertOpens(home, UserCenterActivity.class);
        tap(home, R.id.newsLL);
        assertOpens(home, NewsActivity.class);
        tap(home, R.id.guahaoLL);
        assertOpens(home, AllDepartmentActivity.class);
        tap(home, R.id.hotLL);
        assertOpens(home, HotDepartmentsActivity.class);
        tap(home, R.id.titleLL);
        Intent search = Screens.next(home);
        assertEquals(Search2Activity.class.getName(), search.getComponent().getClassName());
        // The search tile passes type 1, the same value the search tests use.
        assertEquals(1, search.getIntExtra("type", 0));

        back(home);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first back only shows the toast and keeps the activity alive.
        assertFalse(home.isFinishing());
        back(home);
        assertTrue("a second back within 2 s closes the app", home.isFinishing());
    }

    private static Dialog terms() {
        // Fails unless a dialog is showing and contains 服务条款.
        Dialog dialog = Screens.dialog();
        assertNotNull("no terms dialog", dialog);
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("服务条款"));
        return dialog;
    }

    private static void tap(Dialog dialog, String text) {
        View view = Screens.find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no '" + text + "' in the dialog", view);
        view.performClick();
        Screens.settle(100);
    }

    /** Taps the link whose text is this label in the terms text. */
    private static Intent tapLink(MainActivity home, Dialog dialog, String label) {
        TextView tips = dialog.findViewById(R.id.tips_tv);
        Spanned text = (Spanned) tips.getText();
        // Looks for spans over the first character of the label, where exactly one ClickableSpan
        // must sit. Calling its onClick directly stands in for a touch.
        int at = text.toString().indexOf(label);
        ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
        assertEquals("one link on " + label, 1, spans.length);
        spans[0].onClick(tips);
        Intent next = Screens.next(home);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void termsShowOnEveryLaunchUntilAgreed() {
        MainActivity home = home();
        Dialog dialog = terms();
        Intent user = tapLink(home, dialog, "《用户协议》");
        assertEquals("用户协议", user.getStringExtra("title"));
        assertEquals("https://www.portal.example/service_android_user.html", user.getStringExtra("url"));
        Intent privacy = tapLink(home, dialog, "《隐私政策》");
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        assertEquals("https://www.portal.example/service_android_privacy.html", privacy.getStringExtra("url"));

        tap(dialog, "不同意");
        assertFalse(dialog.isShowing());
        // Declining closes the dialog and leaves "load" empty, so the dialog returns on the next
        // start.
        assertEquals("", Utils.getString("load"));

        home();
        Dialog again = terms();
        assertTrue("a new dialog on the next start", again != dialog);
        tap(again, "同意");
        assertFalse(again.isShowing());
        // Agreeing stores "confirm", and the third start shows no dialog.
        assertEquals("confirm", Utils.getString("load"));

        home();
        assertNull("no terms once agreed", Screens.dialog());
    }

    private static long versionChecks() {
        try {
            return Files.readAllLines(Paths.get(Backend.logPath()), StandardCharsets.UTF_8).stream()
                    .filter(line -> line.contains("GET /checkVersion")).count();
        } catch (java.io.IOException e) {
            // Counts 0 when the log cannot be read, so a missing log reads as no checks yet.
            return 0;
        }
    }

    /** Whether the update check's own thread is still at work. */
    private static boolean checking() {
        // The update check counts as running while any thread has a frame from the update
        // library's UpdateWrapper on its stack.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> java.util.Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith("com.kcode.lib.UpdateWrapper")));
    }

    @Test
    public void updateIsOfferedOnlyWhenTheBackendHasANewerVersion() {
        Utils.saveString("load", "confirm");
        long before = versionChecks();
        home();
        // Waits for a new check request in the log and for the check's thread to finish, so a
        // missing dialog really means no update was offered.
        assertTrue("check done", Screens.waitUntil(() -> versionChecks() > before && !checking()));
        Screens.settle(0);
        assertNull("no update offered for the same version", Screens.dialog());

        // One above this build's version code, so the backend reports a newer version and the
        // dialog shows 发现新版本 5.0.<code>.
        Backend.setVersion(BuildConfig.VERSION_CODE + 1);
        home();
        assertTrue("update offered", Screens.waitUntil(() -> Screens.dialog() != null));
        java.util.List<String> texts = Screens.texts(Screens.dialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("发现新版本 5.0." + (BuildConfig.VERSION_CODE + 1)));
        assertTrue(texts.toString(), texts.contains("立即更新"));
    }

    @Test
    public void webPageShowsItsTitleAndLoadsItsUrl() throws Exception {
        Utils.saveString("load", "confirm");
        MainActivity home = home();
        TextView marquee = home.findViewById(R.id.marqueeView);
        assertTrue(Screens.waitUntil(() -> marquee.getText().length() > 0));
        marquee.performClick();
        // Launches the Intent the news line produced, so the title and URL come from the home
        // screen's data.
        WebViewActivity page = Screens.launch(WebViewActivity.class, Screens.next(home));

        assertTrue(Screens.texts(page).toString(), Screens.texts(page).contains("春季流感防治指南"));
        WebView web = page.findViewById(R.id.webView);
        assertEquals(ARTICLE, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Opened with java.net.URL outside the app, so the article's address must be answered by
        // the test backend.
        try (InputStream in = new URL(ARTICLE).openStream()) {
            assertTrue("the backend serves the article",
                    new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>春季流感防治指南</h1>"));
        }

        View titleBar = page.findViewById(R.id.title_bar);
        ((ViewGroup) ((ViewGroup) titleBar).getChildAt(0)).getChildAt(0).performClick();
        assertTrue("the back arrow closes the page", page.isFinishing());
    }
}
