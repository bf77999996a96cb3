/*
 * Common base for the app's screens. onCreate injects xUtils views and events, registers the
 * activity with the application object, locks portrait and sets the status and navigation bar look
 * by API level. It also builds a loading dialog, wrapped by a PromptDialog. Subclasses call
 * super.onCreate first and then initTitleBar, which styles the shared title bar in their layout.
 * Resume and pause are reported to two analytics services, onStop dismisses the dialog, and the
 * back key is handed to the application object.
 */
package com.melnoza.bj114.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.baidu.mobstat.StatService;
import com.melnoza.bj114.R;
import com.melnoza.bj114.app.BaseApplication;
import com.melnoza.bj114.utils.StatusBarUtils;
import com.melnoza.bj114.utils.TitleBar;
import com.melnoza.bj114.utils.Utils;
import com.melnoza.bj114.vendor.promptlibrary.PromptDialog;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;

public class BaseActivity extends AppCompatActivity {


    /**
     * Shown by subclasses around network requests; onStop dismisses it, so a dialog never stays up
     * after the screen stops.
     */
    public MaterialDialog dialog;
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = new AMapLocationClientOption();
    /**
     * Set to true only by closeActivityAll.
     */
    protected boolean isBreakRequest = false;
    TitleBar titleBar;
    PromptDialog promptDialog;
    /**
     * Defaults to true; the three-argument initTitleBar overwrites it before the shared setup
     * reads it.
     */
    boolean isImmersive = true;

    /** Check API21+ */
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Check API19+ */
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds @Event methods, so subclasses can use their views
        // only after calling super.onCreate.
        x.view().inject(this);
        BaseApplication.getInstance().addActivity(this);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //控制竖屏显示
       // API 19 and 20 only get a translucent status bar. On 21 and later the window draws its own
       // bar backgrounds, with a transparent status bar and a white navigation bar, and the layout
       // flags let the content extend under the bars.
       if (hasKitKat() && !hasLollipop()) {
           getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
       } else if (hasLollipop()) {
           Window window = getWindow();
           window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
           window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
           window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
           window.setStatusBarColor(Color.TRANSPARENT);
           window.setNavigationBarColor(Color.WHITE);
       }

        StatusBarUtils.StatusBarLightMode(this);

        dialog =  new MaterialDialog.Builder(this)
                .content("数据加载中...")
                .progress(true, 0)
                .build();
        // Wraps the loading dialog; onBackPressed asks it whether the back press should go on.
        promptDialog = new PromptDialog(dialog);
    }
    @Override
    protected void onStop() {
        super.onStop();
        dialog.dismiss();
    }
    /**
     * The immersive choice is stored in the field and persists for any later two-argument call.
     */
    public void initTitleBar(boolean isLeftVisible,String title,boolean isImmersive){
        this.isImmersive = isImmersive;
        initTitleBar(isLeftVisible,title);
    }
    public void initTitleBar(boolean isLeftVisible,String title){
        // Requires the subclass layout to contain a TitleBar with id title_bar.
        titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(Color.WHITE);//设置背景色
        titleBar.setLeftImageResource(R.mipmap.back);
        titleBar.setLeftTextColor(Color.parseColor("#303030"));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button finishes the activity directly, not through the application
                // object.
                BaseActivity.this.finish();
            }
        });
        titleBar.setLeftVisible(isLeftVisible);
        titleBar.setTitle(title);

        titleBar.setTitleSize(20f);
        titleBar.setTitleColor(Color.parseColor("#303030"));
        titleBar.setSubTitleColor(Color.parseColor("#303030"));
        titleBar.setDividerColor(Color.parseColor("#f2f7fa"));
        titleBar.setActionTextColor(Color.parseColor("#303030"));
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when promptDialog.onBackPressed returns true.
        if (promptDialog.onBackPressed())
            super.onBackPressed();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed here by returning true, so super.onKeyDown never sees it.
            BaseApplication.getInstance().finish(this);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Sets the flag before asking the application object to exit.
     */
    public void closeActivityAll() {
        isBreakRequest = true;
        BaseApplication.getInstance().exit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each analytics resume call is matched by a pause call in onPause.
        StatService.onResume(this);
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }
    protected void showToast(String msg) {
        // More than 10 characters gives a long toast: an 11-character message is shown long, a
        // 10-character one short.
        if (msg.length() > 10) {
            Utils.showLongText(this, msg);
        } else {
            Utils.showShortText(this, msg);
        }
    }

}
