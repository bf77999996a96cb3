/*
 * Robolectric tests that drive the health-news list and a hospital page's news tab against the
 * backend replacement, which setUp restarts with fresh data before each test. Helpers imitate
 * gestures: pause runs the list's delayed work on the paused main looper, scrollToEnd selects the
 * last row and reports an idle scroll state so the list can ask for its next page, and
 * pullToRefresh feeds a synthetic drag to the refresh layout. Screens.waitUntil then idles the
 * looper until a row count or spinner state matches. pageRequests counts requests in the backend's
 * log, and requesting looks for xUtils frames in every thread's stack, so a test can wait until a
 * failed request has finished.
 */
package com.melnoza.bj114;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnoza.bj114.activity.DutySourcesActivity;
import com.melnoza.bj114.activity.NewsActivity;
import com.melnoza.bj114.activity.WebViewActivity;
import com.melnoza.bj114.adapter.News2Adapter;
import com.melnoza.bj114.bean.News;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.Backend;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Health news (健康快讯) and a hospital's news tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        // Screens.backend starts the replacement if needed and resets its data, so the counts
        // asserted below never depend on what another test cancelled or loaded.
        Screens.backend();
    }

    /** As the home screen's 健康快讯 tile starts it. */
    private static NewsActivity healthNews() {
        // No extras go on the intent; Screens.launch builds the activity through setup and then
        // runs the main looper for 300 ms so the first request can go out.
        return Screens.launch(NewsActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class));
    }

    /** The user's pause before the next gesture: the list's own delayed work (300 ms) runs. */
    private static void pause() {
        // idleFor moves the paused looper's clock 500 ms ahead and runs all that falls due, so the
        // 300 ms work is done before the next gesture begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Scrolls the list to its last row and lets it come to rest there. */
    private static void scrollToEnd(ListView list) {
        pause();
        // getCount() - 1 is the last row: with 10 rows shown this selects row 9.
        list.setSelection(list.getCount() - 1);
        Screens.settle(100);
        // After settle has laid the list out at its last row, the idle state goes straight to the
        // list's registered OnScrollListener, so the listener sees the end reached with the list
        // at rest.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Scrolls back to the top, then down row by row to the last one, as a finger would. */
    static void scrollDownFromTop(RecyclerView list) {
        // getItemCount is read again on each pass, so rows added during the walk, such as a newly
        // loaded page, are visited too; settle(0) idles the looper exactly once per position.
        for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
            list.scrollToPosition(row);
            Screens.settle(0);
        }
    }

    /** Scrolls back to the top and pulls the list down far enough to refresh it. */
    private static void pullToRefresh(ListView list, BGARefreshLayout layout) {
        pause();
        list.setSelection(0);
        Screens.settle(100);
        // All events share one down time and event time; only the y coordinate changes.
        long t = SystemClock.uptimeMillis();
        int x = layout.getWidth() / 2;
        // The finger goes down at the layout's horizontal middle, 20 px from its top.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        // Moves run from 30 to 900 in 30 px steps, 30 moves in all, a drag of 880 px from the down
        // point.
        for (int y = 30; y <= 900; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting at y 900 ends the drag; from there the layout decides whether to refresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 900, 0));
    }

    private static void assertOpensArticle(Intent next, News news, String host) {
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(news.getTitle(), next.getStringExtra("title"));
        assertEquals("https://" + host + "/index.php?m=wap&a=appshows&catid=142&id=" + news.getId(), next.getStringExtra("url"));
    }

    /**
     * Native graphics gives real text measurement, so the ellipsis check on the first summary
     * reflects actual line breaking.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void healthNewsLoadsPagesOfTenUntilAShortOneAndOpensAnArticle() {
        NewsActivity screen = healthNews();
        ListView list = screen.findViewById(R.id.mListView);
        assertTrue("page 1", Screens.waitUntil(() -> list.getCount() == 10));
        TextView summary = list.getChildAt(0).findViewById(R.id.news_content_tv);
        assertEquals(0, summary.getLayout().getEllipsisCount(summary.getLineCount() - 1)); // a complete summary, no "…"
        assertTrue(Screens.texts(screen).contains("健康快讯"));
        assertTrue(Screens.texts(screen).contains("春季流感防治指南"));

        // 44 news in catid 142: pages of 10, 10, 10, 10 and 4.
        for (int shown = 20; shown <= 50; shown += 10) {
            // Traced: shown 20, 30 and 40 expect 20, 30 and 40 rows; shown 50 expects min(50, 44)
            // = 44, the short last page.
            int expected = Math.min(shown, 44);
            scrollToEnd(list);
            assertTrue("load more to " + expected, Screens.waitUntil(() -> list.getCount() == expected));
        }
        // Reaching the end once more after the short page must bring the end-of-data toast and
        // leave the count at 44.
        scrollToEnd(list);
        assertEquals("数据加载完成！", ShadowToast.getTextOfLatestToast());
        assertEquals(44, list.getCount());

        // The item at position 1 supplies the title and id that the opened URL must carry.
        shadowOf(list).performItemClick(1);
        assertOpensArticle(Screens.next(screen), (News) list.getItemAtPosition(1), "www.portal.example");
    }

    @Test
    public void pullToRefreshAfterLoadMoreStartsAgainFromPageOne() {
        NewsActivity screen = healthNews();
        ListView list = screen.findViewById(R.id.mListView);
        BGARefreshLayout layout = screen.findViewById(R.id.rl_listview_refresh);
        assertTrue(Screens.waitUntil(() -> list.getCount() == 10));
        scrollToEnd(list);
        assertTrue(Screens.waitUntil(() -> list.getCount() == 20));

        // A refresh after two pages must replace rows, not append them: the wait needs both a
        // count of 10 and the spinner back at IDLE, and the message prints both if it times out.
        pullToRefresh(list, layout);
        boolean again = Screens.waitUntil(() -> list.getCount() == 10
                && layout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
        assertTrue("page 1 again and the spinner stops: " + list.getCount() + " shown, " + layout.getCurrentRefreshStatus(), again);
        assertEquals("春季流感防治指南", ((News) list.getItemAtPosition(0)).getTitle());
        // Loading more after the refresh must give 20, so the refresh set the page counter back to
        // page 1.
        scrollToEnd(list);
        assertTrue("then page 2", Screens.waitUntil(() -> list.getCount() == 20));
    }

    @Test
    public void healthNewsSpinnersEndWhenTheNetworkFailsAndTheFailedPageIsAskedAgain() {
        // From here the test expects the first load of get_news to fail: the spinner returns to
        // IDLE and the network-error toast shows.
        Backend.fail("op:get_news");
        NewsActivity screen = healthNews();
        ListView list = screen.findViewById(R.id.mListView);
        BGARefreshLayout layout = screen.findViewById(R.id.rl_listview_refresh);
        assertTrue("the failed first load ends", Screens.waitUntil(() -> layout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE));
        assertEquals("网络错误！", ShadowToast.getTextOfLatestToast());
        // beginLoadingMore starts the layout's load-more by hand while the list is still empty;
        // the end-of-data toast is expected.
        layout.beginLoadingMore(); // a pull-up before any page came
        assertEquals("数据加载完成！", ShadowToast.getTextOfLatestToast());

        // Resetting the replacement lets the pull-to-refresh below load page 1.
        Screens.backend();
        pullToRefresh(list, layout);
        assertTrue("page 1", Screens.waitUntil(() -> list.getCount() == 10));
        // This failure is meant for the load-more of page 2.
        Backend.fail("op:get_news");
        scrollToEnd(list);
        assertTrue("the failed load-more ends", Screens.waitUntil(() -> AccountTest.later(() -> !layout.isLoadingMore())));

        Screens.backend();
        // The POST count for page 2 is taken before the retry, so the check below proves that
        // exactly one more request asked for page 2, which means the failed page was asked again
        // rather than skipped.
        long asked = pageRequests("POST", 2);
        scrollToEnd(list);
        assertTrue("page 2 again", Screens.waitUntil(() -> list.getCount() == 20));
        assertEquals(asked + 1, pageRequests("POST", 2));
    }

    /** The hospital page as the hospital list opens it, turned to its third tab (news). */
    private static RecyclerView hospitalNews(DutySourcesActivity page) {
        // The tab is clicked only once both the tab view and the pager's adapter exist;
        // settle(300) then lets the pager switch pages before the search.
        assertTrue("hospital page ready", Screens.waitUntil(() -> page.findViewById(R.id.llKepu) != null
                && ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter() != null));
        page.findViewById(R.id.llKepu).performClick();
        Screens.settle(300);
        // A one-element array lets the lambda store what it found, since a lambda can only read
        // effectively final locals; the assignment inside the condition both records and tests the
        // result.
        RecyclerView[] found = new RecyclerView[1];
        assertTrue("news tab", Screens.waitUntil(() -> (found[0] = newsList(page.getWindow().getDecorView())) != null));
        return found[0];
    }

    /** The RecyclerView that shows News rows. */
    private static RecyclerView newsList(View view) {
        // Depth-first over the view tree: the first RecyclerView whose adapter is a News2Adapter
        // wins, and a view that is not a group ends its branch with null.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof News2Adapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = newsList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** How many times the news page with this number was asked for: POST for health news, GET for a hospital's. */
    private static long pageRequests(String method, int page) {
        try {
            // A line counts when it holds the method, the get_news path and this page number
            // followed by an ampersand; the ampersand keeps page 2 from matching page 20. A log
            // that cannot be read counts as 0.
            return Files.readAllLines(Paths.get(Backend.logPath()), StandardCharsets.UTF_8).stream()
                    .filter(l -> l.contains(method + " /wap.php?op=get_news&page=" + page + "&")).count();
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    /** Whether an xUtils request is still at work off the main thread. */
    static boolean requesting() {
        // A snapshot of every live thread's stack: true when any frame's class name starts with
        // org.xutils., and it can change right after it returns.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> java.util.Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith("org.xutils.")));
    }

    @Test
    public void hospitalNewsTabLoadsMoreUntilAnEmptyPageAndOpensAnArticle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DutySourcesActivity.class);
        intent.putExtra("localHospitalId", "1");
        intent.putExtra("hospitalId", "1");
        intent.putExtra("departmentName", "心血管内科");
        intent.putExtra("departmentId", "1211");
        intent.putExtra("hospitalName", "北京东城中心医院");
        intent.putExtra("levelName", "三级甲等");
        DutySourcesActivity page = Screens.launch(DutySourcesActivity.class, intent);
        RecyclerView recycler = hospitalNews(page);
        News2Adapter adapter = (News2Adapter) recycler.getAdapter();

        // 20 news of this hospital: pages of 10 and 10, then page 3 comes back empty.
        assertTrue("page 1", Screens.waitUntil(() -> adapter.getData().size() == 10));
        // Fail first, then take the GET count for page 2, so the wait below can see the failed
        // request arrive.
        Backend.fail("op:get_news");
        long failed = pageRequests("GET", 2);
        recycler.scrollToPosition(adapter.getItemCount() - 1);
        // Both parts are needed: a higher count shows page 2 was asked for, and no xUtils frames
        // left shows the failed request has ended before the backend is restored.
        assertTrue("page 2 fails", Screens.waitUntil(() -> pageRequests("GET", 2) > failed && !requesting()));
        Screens.backend();
        // The walk from the top down to the last row reaches the list's end again, so the tab asks
        // for page 2 once more.
        scrollDownFromTop(recycler);
        assertTrue("page 2 again", Screens.waitUntil(() -> adapter.getData().size() == 20));
        long asked = pageRequests("GET", 3);
        recycler.scrollToPosition(adapter.getItemCount() - 1);
        // Page 3 is awaited by its request, not by a size, because it holds no news and the size
        // stays 20.
        assertTrue("page 3", Screens.waitUntil(() -> pageRequests("GET", 3) > asked && !requesting()));
        Screens.settle(0);
        for (News news : adapter.getData()) {
            assertTrue(news.getTitle(), news.getTitle().startsWith("东城中心医院"));
        }
        // The item count must equal the 20 news, so no extra row was added when page 3 came back
        // empty.
        assertEquals("no empty notice over the news", 20, adapter.getItemCount());

        recycler.scrollToPosition(0);
        // scrollToPosition only asks for a layout; the view holder for position 0 exists only once
        // the looper has run that layout, hence the wait before the click.
        assertTrue(Screens.waitUntil(() -> recycler.findViewHolderForAdapterPosition(0) != null));
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertOpensArticle(Screens.next(page), adapter.getData().get(0), "www.medportal.example");
    }
}
