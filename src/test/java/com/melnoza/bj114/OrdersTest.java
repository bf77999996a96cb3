/*
 * Robolectric tests of the booking screens against the backend replacement, on a tall screen so
 * that states() can read all three booking rows as list children. The first test keeps one
 * YuyueActivity controller and pauses and stops it while a screen it opened runs, then restarts
 * and resumes it, after which the row states must show the cancel or rating. The second test
 * fetches the orders itself, builds order detail intents by hand, and changes backend state
 * through AccountTest.http before pressing cancel. Login, HTTP calls, the started intent, presses
 * and toasts come from AccountTest helpers.
 */
package com.melnoza.bj114;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnoza.bj114.activity.CommentActivity;
import com.melnoza.bj114.activity.DoctorDetailActivity;
import com.melnoza.bj114.activity.OrderDetailActivity;
import com.melnoza.bj114.activity.YuyueActivity;
import com.melnoza.bj114.bean.Order;
import com.melnoza.bj114.bean.OrderResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import static com.melnoza.bj114.AccountTest.http;
import static com.melnoza.bj114.AccountTest.logIn;
import static com.melnoza.bj114.AccountTest.opened;
import static com.melnoza.bj114.AccountTest.press;
import static com.melnoza.bj114.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My bookings: the list, the order detail with its cancel, rating a past visit, booking again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class OrdersTest {

    @Before
    public void setUp() {
        // Fresh data before each test, so the cancel and rating made in one test never change the
        // bookings the other starts from.
        Screens.backend();
    }

    @Test
    public void bookingsAreCancelledRatedAndBookedAgain() throws Exception {
        logIn();
        // The controller is kept so the list can be paused, stopped, restarted and resumed around
        // the screens it opens, in the order the system would use.
        ActivityController<YuyueActivity> controller = Robolectric.buildActivity(YuyueActivity.class).setup();
        YuyueActivity yuyue = controller.get();
        ListView list = yuyue.findViewById(R.id.mGHListView);
        // newest first: an upcoming visit, a rated past one, an unrated past one
        assertTrue(Screens.waitUntil(() -> states(list).equals(Arrays.asList("待就诊", "已评价", "评价"))));

        // Robolectric records a started activity without running it, so the detail screen is
        // launched here from the recorded intent, with the list stopped meanwhile.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = opened(yuyue, OrderDetailActivity.class);
        Order order = (Order) open.getSerializableExtra("order");
        controller.pause().stop();
        OrderDetailActivity detail = Screens.launch(OrderDetailActivity.class, open);
        // containsAll ignores order; each expected text joins a fixed label to the order's own
        // field, while the time-of-day suffix and patient name are fixed by the backend data.
        assertTrue(Screens.texts(detail).containsAll(Arrays.asList("就诊医院：" + order.getHospitalName(),
                "就诊科室：" + order.getDepartmentName(), "医生姓名：" + order.getDoctorTitle(),
                "就诊时间：" + order.getDutyDate() + " 上午", "就诊人：李明", "预约号：" + order.getRecognitionCode(),
                "医事服务费：" + order.getFee())));
        // Opened from the list, without a hidden extra, the back arrow must be visible.
        assertEquals(View.VISIBLE, back(detail).getVisibility());
        press(detail, "取消预约");
        assertTrue(Screens.waitUntil(detail::isFinishing));
        assertEquals("取消成功", toast());
        // Back to the front: the first row must now read as cancelled.
        controller.restart().resume();
        assertTrue(Screens.waitUntil(() -> states(list).get(0).equals("已取消")));

        // Row 2 is the unrated past visit; its status button, not the row, opens the rating
        // screen.
        list.getChildAt(2).findViewById(R.id.btn_status).performClick();
        Intent rate = opened(yuyue, CommentActivity.class);
        Order past = (Order) rate.getSerializableExtra("order");
        controller.pause().stop();
        CommentActivity comment = Screens.launch(CommentActivity.class, rate);
        assertTrue(Screens.texts(comment).contains("医生姓名： " + past.getDoctorTitle()));
        ((MaterialRatingBar) comment.findViewById(R.id.ratingbar)).setRating(4);
        // System.nanoTime makes the text unique, so the comment read back from the backend is the
        // one just sent.
        String text = "医生很耐心 " + System.nanoTime();
        ((EditText) comment.findViewById(R.id.edit_suggestion)).setText(text);
        press(comment, "提交评价");
        assertTrue(Screens.waitUntil(comment::isFinishing));
        assertEquals("评价成功", toast());
        controller.restart().resume();
        assertTrue(Screens.waitUntil(() -> states(list).equals(Arrays.asList("已取消", "已评价", "已评价"))));
        // The hospital's comments come straight from the API; the first one must carry this text
        // and a star value of 4.0.
        JSONObject stored = JSON.parseObject(http("https://api.hospital-app.example/hospital/comments",
                "hospitalId", past.getHospitalId())).getJSONObject("data").getJSONArray("comments").getJSONObject(0);
        assertEquals(text, stored.getString("content"));
        assertEquals(4.0, stored.getDoubleValue("star"), 0);

        // a doctor's order is booked again on that doctor's page
        list.getChildAt(1).findViewById(R.id.againstTv).performClick();
        Intent again = opened(yuyue, DoctorDetailActivity.class);
        // Concatenating an empty string gives the id's text form, to compare with the string
        // extra.
        assertEquals("" + ((Order) list.getAdapter().getItem(1)).getDocid(), again.getStringExtra("yid"));
    }

    @Test
    public void orderDetailAfterBookingAndCancelRefusals() throws Exception {
        // The token from logIn fetches the orders directly, so details for chosen orders can be
        // opened without the list.
        String token = logIn();
        List<Order> orders = JSON.parseObject(http("https://booking.example/userOrders", "token", token), OrderResult.class)
                .getObj().getUserOrders();
        Order upcoming = orders.get(0);
        // straight after a booking every other screen is closed: no back arrow
        Intent afterBooking = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order", upcoming).putExtra("hidden", "hidden");
        OrderDetailActivity detail = Screens.launch(OrderDetailActivity.class, afterBooking);
        assertEquals(View.GONE, back(detail).getVisibility());
        // cancelled meanwhile: the backend's refusal is shown and the screen stays
        http("https://api.example/cancelMyOrder", "token", token, "hospitalId", upcoming.getHospitalId(),
                "orderId", upcoming.getOrderId(), "is114", "0");
        // The screen still shows the order as cancellable although the backend has cancelled it;
        // the refusal toast must appear and the screen must stay open.
        press(detail, "取消预约");
        assertTrue(Screens.waitUntil(() -> "该预约已取消".equals(toast())));
        assertFalse(detail.isFinishing());

        // a past visit cannot be cancelled
        Intent fromList = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order", orders.get(2)).putExtra("hidden", "");
        OrderDetailActivity pastDetail = Screens.launch(OrderDetailActivity.class, fromList);
        // orders.get(2) is the unrated past visit; no cancel text may appear for it.
        assertFalse(Screens.texts(pastDetail).contains("取消预约"));
        assertEquals(View.VISIBLE, back(pastDetail).getVisibility());
    }

    /** The state button of every row. */
    private static List<String> states(ListView list) {
        // Only rows laid out as children are read, so the count depends on how many rows fit on
        // the screen.
        List<String> states = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            states.add(((TextView) list.getChildAt(i).findViewById(R.id.btn_status)).getText().toString());
        }
        return states;
    }

    /** The title bar's back arrow. */
    private static View back(OrderDetailActivity detail) {
        // The back arrow is the first child of the title bar's first child; a change to that
        // layout breaks this lookup.
        ViewGroup bar = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.title_bar)).getChildAt(0);
        return bar.getChildAt(0);
    }
}
