/*
 * Checks the evaluations screen for one hospital: 14 comments arrive as a page of 10 and a page of
 * 4. A failed refresh and a failed load-more each end their spinner, and the next load-more asks
 * again for the page that failed.
 */
package com.melnoza.bj114;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melnoza.bj114.activity.EvaluationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

import static org.junit.Assert.assertTrue;

/** A hospital's evaluations (医院评价), as the hospital page opens them. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

    @Before
    public void setUp() {
        // Each test starts from the state Screens.backend() sets.
        Screens.backend();
    }

    @Test
    public void evaluationSpinnersEndWhenTheNetworkFailsAndTheFailedPageIsAskedAgain() {
        // 14 comments on hospital 1: pages of 10 and 4.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluationActivity.class).putExtra("hospitalId", "1");
        EvaluationActivity screen = Screens.launch(EvaluationActivity.class, intent);
        RecyclerView list = screen.findViewById(R.id.evaluationRV);
        BGARefreshLayout layout = screen.findViewById(R.id.rl_listview_refresh);
        assertTrue("page 1", Screens.waitUntil(() -> list.getAdapter().getItemCount() == 10));

        // Only the comments endpoint fails, after the first page has already loaded.
        Backend.fail("hospital/comments");
        layout.beginRefreshing();
        assertTrue("the failed refresh ends", Screens.waitUntil(() -> layout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE));
        layout.beginLoadingMore();
        // The load-more check is wrapped in AccountTest.later before waitUntil polls it.
        assertTrue("the failed load-more ends", Screens.waitUntil(() -> AccountTest.later(() -> !layout.isLoadingMore())));

        Screens.backend();
        layout.beginLoadingMore();
        // 14 = 10 + 4: the retried load-more brings the page that failed earlier.
        assertTrue("page 2 again: " + list.getAdapter().getItemCount(), Screens.waitUntil(() -> list.getAdapter().getItemCount() == 14));
    }
}
