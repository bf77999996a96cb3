/*
 * Home screen. On creation it wires its entry tiles and starts three separate asynchronous loads:
 * the banner carousel, the app update check and the first page of news. After that it shows a
 * terms-and-privacy dialog when the stored "load" string is empty. The banner and news replies
 * land in fields (bannerResultDTO, newsList) that the click listeners from initViews read at tap
 * time, so a tap before a reply arrives does nothing. A banner error carrying the server-busy
 * message re-sends the request, counted by retries. The back key needs two presses within two
 * seconds to finish the activity.
 */
package com.melnoza.bj114.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.BannerAdapter;
import com.melnoza.bj114.app.BaseApplication;
import com.melnoza.bj114.bean.BannerDTO;
import com.melnoza.bj114.bean.BannerResultDTO;
import com.melnoza.bj114.bean.News;
import com.melnoza.bj114.bean.NewsResult;
import com.melnoza.bj114.utils.CommonUtils;
import com.melnoza.bj114.utils.Constants;
import com.melnoza.bj114.utils.ProtocolDialog;
import com.melnoza.bj114.utils.Utils;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.kcode.lib.UpdateWrapper;
import com.xiaweizi.marquee.MarqueeTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends BaseActivity {

    /**
     * Holds the last parsed banner reply. It is replaced on every successful reply, even one whose
     * status is not 1, and the carousel click listener reads it to map a page position to a
     * banner.
     */
    private BannerResultDTO bannerResultDTO;
    @ViewInject(R.id.pagerView)
    private RollPagerView rollPagerView;
    private BannerAdapter bannerAdapter;
    // Immediate retries of the banner after "Service Temporarily Unavailable", reset on success.
    private int retries;

    @ViewInject(R.id.marqueeView)
    private MarqueeTextView marqueeView;

    /**
     * All setup runs inside one try, so an exception at any step skips every later step, including
     * the terms dialog, and is only printed. The three requests return through callbacks after
     * this method ends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_v2);
        try {
            initViews();
            requestBanner();
            checkUpdate();
            requestNewsData();
            // The terms dialog appears only while the string stored under "load" is null or empty.
            // Its content is HTML holding the agreement and privacy links and a list of the
            // permissions the app may ask for.
            if(TextUtils.isEmpty(Utils.getString("load"))){
                ProtocolDialog dialog=ProtocolDialog.create(this);
                dialog.beginDialog();
                dialog.setTitle("服务条款");
                dialog.setContent("<p>欢迎使用我们的挂号平台，我们非常重视您的个人信息和隐私保护。在为您服务之前，请仔细阅读<a " +
                        "href=\"https://www.portal.example/service_android_user.html\" ><span " +
                        "style=\"color:#6d8eff;\">《用户协议》</span></a>与<a href=\"https://www" +
                        ".portal.example/service_android_privacy.html\" ><span " +
                        "style=\"color:#6d8eff;\">《隐私政策》</span></a>," +
                        "我们将严格按照经您同意的各项条款使用您的个人信息，以便为您提供更好的服务。<br/><br/>如果您同意此政策，请点击“同意”并开始使用我们的产品和服务，我们尽全力保护您的个人信息安全。" +
                        "<br><br>在使用APP过程中，可能会向您申请以下权限，权限仅在您使用对应业务功能时弹窗明示您启动，均不会默认或强制开启进行信息收集：<br><br>【电话权限】\n" +
                        "以便能正常使用电话联系客服等服务，同时需要使用设备唯一标识信息，为您更好的提供医疗信息推送<br>" +
                        "【位置权限】<br>根据您的位置信息，为您推荐附近的医院、医生等。<br>" +
                        "【存储权限】<br>用于为您提供挂号服务并存储日志，写入信息等功能。<br></p>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // Worked example: a press at 10000 ms shows the toast and stores 10000. A second
                // press at 11500 ms is 1500 ms later, not over 2000, so the app finishes. A gap of
                // exactly 2000 ms also finishes.
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                    return true;
                } else
                    BaseApplication.getInstance().finish(this);
                return true;
        }
        // Keys other than back keep the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The two annotated view fields are also assigned here with findViewById after setContentView.
     * The listeners wired below read their data fields when tapped, not when registered.
     */
    private void initViews() {
        marqueeView = findViewById(R.id.marqueeView);
        rollPagerView = findViewById(R.id.pagerView);

        LinearLayout ucenter = findViewById(R.id.ucenterLL);
        ucenter.setOnClickListener(view -> {
            loginOrUserInfoActivity();
        });

        LinearLayout newsLL = findViewById(R.id.newsLL);
        newsLL.setOnClickListener(view -> {
            startActivity(new Intent(this, NewsActivity.class));
        });

        LinearLayout guahaoLL = findViewById(R.id.guahaoLL);
        guahaoLL.setOnClickListener(view -> {
            startActivity(new Intent(this, AllDepartmentActivity.class));
        });

        LinearLayout hotLL = findViewById(R.id.hotLL);
        hotLL.setOnClickListener(view -> {
            startActivity(new Intent(this, HotDepartmentsActivity.class));
        });

        LinearLayout search = findViewById(R.id.titleLL);
        search.setOnClickListener(view -> {
            Intent intent=new Intent(this, Search2Activity.class);
            intent.putExtra("type",1);
            startActivity(intent);
        });

        //新闻跑马灯
        marqueeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // news may not have loaded yet
                if (newsList == null || newsList.isEmpty()) {
                    return;
                }
                // Opens the first item, which is the title the marquee shows, as a detail page
                // whose URL is built from the item's catid and id.
                News news = newsList.get(0);
                Intent intent = new Intent(MainActivity.this,WebViewActivity.class);
                intent.putExtra("title", news.getTitle());
                intent.putExtra("url", "https://www.portal.example/index.php?m=wap&a=appshows&catid=" + news.getCatid() + "&id=" + news.getId());
                startActivity(intent);
            }
        });

        rollPagerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // A tap does nothing until a banner reply has arrived with at least one item.
                // After that, pos is used as an index into that reply's data list.
                if (bannerResultDTO == null || bannerResultDTO.getData().size() <= 0) {
                    return;
                }
                BannerDTO banner = bannerResultDTO.getData().get(pos);
                // Only URLs longer than 10 characters open a web view. Shorter ones, such as an
                // empty string, make the tap do nothing.
                if (banner.getUrl().length() > 10) {
                    Intent intent = new Intent(MainActivity.this,WebViewActivity.class);
                    intent.putExtra("title", banner.getTitle());
                    intent.putExtra("url", banner.getUrl());
                    startActivity(intent);
                }
            }
        });
    }

    private void checkUpdate() {
        // The check URL carries the package name and the distribution channel as query values. The
        // wrapper runs the check with its toast turned off and uses the logo for its notification.
        String url = String.format("%s?package=%s&channel=%s", "https://api.portal.example/checkVersion",
                CommonUtils.getAppPackage(getApplicationContext()), Utils.channel(getApplicationContext()));
        new UpdateWrapper.Builder(MainActivity.this)
                .setNotificationIcon(R.drawable.logo)
                .setUrl(url).setIsShowToast(false).build().start();

    }

    /**
     * Clears the JPush tag set, as the login does: the secret token stays out of the push service
     * (199 is the sequence number that identifies this call). Then posts the token to the server.
     * Nothing happens when there is no token.
     */
    private void updateToken() {
        String token = Utils.getToken();
        if (!TextUtils.isEmpty(token)) {
            HashSet<String> set = new HashSet<String>();
            JPushInterface.setTags(this, 199, set);

            RequestParams params = new RequestParams("https://api.portal.example/updateToken");
            params.addBodyParameter("token", Utils.getToken());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    LogUtil.d(s);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    dialog.dismiss();
                }

                @Override
                public void onCancelled(CancelledException e) {
                    dialog.dismiss();
                }

                @Override
                public void onFinished() {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * A null or empty stored token sends the user to the login screen; any other token opens the
     * user center.
     */
    private void loginOrUserInfoActivity() {
        String token = Utils.getToken();
        LogUtil.d(token);
        if (TextUtils.isEmpty(token)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, UserCenterActivity.class));
        }
    }

    private void requestBanner() {
        RequestParams params = new RequestParams("https://www.portal.example/wap.php?op=get_yybanner&new=1");
        params.addQueryStringParameter("appid", Constants.APPID);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The reply is parsed before the status check, so bannerResultDTO changes even
                // when the status is not 1, while the carousel keeps its old adapter. Any
                // successful reply resets the retry count.
                bannerResultDTO = JSON.parseObject(s, BannerResultDTO.class);
                retries = 0;
                if (bannerResultDTO.getStatus() == 1) {
                    bannerResultDTO = JSON.parseObject(s, BannerResultDTO.class);
                    bannerAdapter = new BannerAdapter(bannerResultDTO.getData(), MainActivity.this);
                    rollPagerView.setAdapter(bannerAdapter);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // retries is tested before it grows. Four busy errors in a row take it from 0 to
                // 1, 1 to 2 and 2 to 3, each sending a new request, then from 3 to 4, which gives
                // up. Only a later success sets it back to 0.
                String message = throwable.getLocalizedMessage();
                // Only this specific server-busy message triggers a new request, at most 3 times in
                // a row. Every other error just dismisses the dialog.
                if (message != null && message.contains("Service Temporarily Unavailable") && retries++ < 3) {
                    requestBanner();
                }
                // The dialog is dismissed even right after a retry is sent.
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Holds the items from the latest news reply. Each reply replaces the list rather than
     * appending to it, and the list becomes null if the reply has no data, which the marquee click
     * listener checks for.
     */
    private List<News> newsList = new ArrayList<>();

    /**
     * Fetches only page 1 and uses only the first title. Errors and cancellations are ignored,
     * which leaves the marquee empty.
     */
    private void requestNewsData() {
        RequestParams params = new RequestParams("https://api.portal.example/hospital/get_news");
        params.addBodyParameter("page", "1");
        params.addBodyParameter("appid", Constants.APPID);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.i(s);
                NewsResult newsResult = JSON.parseObject(s, NewsResult.class);
                newsList = newsResult.getData();
                // The marquee only starts scrolling when at least one item came back; no data counts
                // as none.
                if (newsList != null && newsList.size() > 0) {
                    String title = newsList.get(0).getTitle();
                    marqueeView.setText(title);
                    marqueeView.startScroll();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
