package com.melnoza.bj114.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melnoza.bj114.R;
import com.melnoza.bj114.app.BaseApplication;
import com.melnoza.bj114.utils.Utils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * The account hub MainActivity opens when there is a token: bookings, patients, favourites,
 * feedback and logout.
 */
@ContentView(R.layout.activity_user_center)
public class UserCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "个人中心");
    }

    @Event({R.id.yuyue_tv, R.id.jzr_tv, R.id.collection_tv, R.id.feedback_tv})
    private void onItemClick(View view) {
        Class<?> target;
        if (view.getId() == R.id.yuyue_tv) {
            target = YuyueActivity.class;
        } else if (view.getId() == R.id.jzr_tv) {
            target = JzrActivity.class;
        } else if (view.getId() == R.id.collection_tv) {
            target = CollectionActivity.class;
        } else {
            target = FeedBackActivity.class;
        }
        startActivity(new Intent(this, target));
    }

    /**
     * Clears the token, so the home screen's user tile opens the login again.
     */
    @Event(R.id.logout_tv)
    private void onLogoutClick(View view) {
        Utils.saveToken("");
        BaseApplication.getInstance().finish(this);
    }
}
