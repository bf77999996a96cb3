/*
 * Signs a user in with a mobile number and an SMS code. The get-code label posts the number with a
 * timestamp and an upper-case MD5 signature to the code endpoint; when the reply carries no
 * message, it starts a two-minute countdown that disables the label. The login button checks
 * agreement, phone format and a non-empty code, then posts them to the login endpoint. A
 * successful login binds the push alias to the user id, stores the token through Utils and
 * finishes the activity through BaseApplication.
 */
package com.melnoza.bj114.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnoza.bj114.R;
import com.melnoza.bj114.app.BaseApplication;
import com.melnoza.bj114.bean.UserInfo;
import com.melnoza.bj114.bean.UserResultData;
import com.melnoza.bj114.bean.VCodeResult;
import com.melnoza.bj114.datamodel.LoginSmsCode;
import com.melnoza.bj114.utils.Constants;
import com.melnoza.bj114.utils.MD5Util;
import com.melnoza.bj114.utils.TimeUtils;
import com.melnoza.bj114.utils.Utils;
import com.kcode.lib.utils.ToastUtils;

import java.util.HashSet;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.get_code_tv)
    private TextView get_code_tv;

    @ViewInject(R.id.phoneET)
    private EditText phoneET;

    @ViewInject(R.id.codeET)
    private EditText codeET;

    @ViewInject(R.id.btn_login)
    private TextView loginBtn;

    @ViewInject(R.id.agreeCB)
    private CheckBox agreeCB;

    /**
     * Code value from the last successful code reply, turned into text with + "", so a null code
     * would be stored as the text "null".
     */
    private String   smsCode;

    /**
     * Countdown for the get-code label; kept in a field so it can be cancelled before a new one
     * starts and when the activity is destroyed.
     */
    private CountDownTimer timer;

    @Event({R.id.feedbackTv, R.id.privacy_tv, R.id.rule_tv})
    private void onRuleClick(View view) {
        if (view.getId() == R.id.feedbackTv) {
            Intent intent = new Intent(this, FeedBackActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.privacy_tv) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("url", "https://www.clinic-app.example/service_android_privacy.html");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", "https://www.clinic-app.example/service_android_user.html");
            startActivity(intent);
        }
    }

    @Event(value = R.id.get_code_tv)
    private void onCodeClick(View view) {
        requestGetCode();
    }

    @Event(value = R.id.btn_login)
    private void onLoginClick(View view) {
        // Checks run in this order: agreement, phone format, non-empty code. The first one that
        // fails shows a dialog or toast and stops before any request is sent.
        if (!agreeCB.isChecked()) {
            new MaterialDialog.Builder(this)
                    .title("温馨提示")
                    .content("请阅读并同意《用户使用协议与隐私保护政策》")
                    .positiveText("确定")
                    .show();
            return;
        }

        String phone = phoneET.getText().toString().trim();
        String code = codeET.getText().toString().trim();
        if (!Utils.isMobileNO(phone)) {
            showToast("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast("验证码不能为空");
            return;
        }

        dialog.show();
        requestLogin();
    }

    /**
     * The alias is the user id as text, with the id's intValue as the sequence number; tags are
     * then set from an empty set with sequence 199.
     */
    private void setTagsAndAlias(UserInfo userInfo) {
        JPushInterface.setAlias(LoginActivity.this,
                userInfo.getId().intValue(),
                String.valueOf(userInfo.getId()));

        // The session token is secret and stays out of the push service: the alias names the user.
        Set<String> tags = new HashSet<>();
        JPushInterface.setTags(LoginActivity.this,
                199,
                tags);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "登录");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the label after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 登录
     */
    private void requestLogin() {
        // Reads and checks the fields again itself, so the same preconditions hold whoever calls
        // it; it then posts the mobile number, an app label made of app_name plus "-Android", the
        // code and Constants.APPID.
        String code = codeET.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(this, "验证码不能为空");
            return;
        }

        String phone = phoneET.getText().toString().trim();

        if (!Utils.isMobileNO(phone)) {
            showToast("请输入正确的手机号");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            showToast("验证码不能为空");
            return;
        }

        if (!agreeCB.isChecked()) {
            new MaterialDialog.Builder(this)
                    .title("温馨提示")
                    .content("请阅读并同意《用户协议与隐私政策》")
                    .positiveText("确定")
                    .show();
            return;
        }

        dialog.show();

        RequestParams params = new RequestParams("https://www.clinic-app.example/wap.php?op=login");
        params.addBodyParameter("mobileNo", phone);
        params.addBodyParameter("app", getString(R.string.app_name) + "-Android");
        params.addBodyParameter("code", code);
        params.addBodyParameter("appid", Constants.APPID);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty body is ignored here, and onFinished still closes the dialog. Result 1
                // sets the push alias first, then saves the token, then finishes the activity;
                // other values show the server message.
                if (!TextUtils.isEmpty(result)) {
                    dialog.dismiss();
                    UserResultData data = JSON.parseObject(result, UserResultData.class);

                    if (data.getResult() == 1) {
                        showToast("登录成功");
                        UserInfo userInfo = data.getObj();
                        setTagsAndAlias(userInfo);
                        Utils.saveToken(userInfo.getToken());
                        BaseApplication.getInstance().finish(LoginActivity.this);
                    } else {
                        showToast(data.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                // Network or parse errors only give a generic failure toast; the form stays filled
                // in for another try.
                showToast("登录失败！");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void requestGetCode() {
        // Unlike login, no loading dialog is shown here; feedback is only a toast and, on success,
        // the countdown.
        String phone = phoneET.getText().toString().trim();
        if (!Utils.isMobileNO(phone)) {
            showToast("请输入正确的手机号");
            return;
        }

        RequestParams params = new RequestParams("https://www.clinic-app.example/wap.php?op=getcode");
        params.addBodyParameter("mobileNo", phone);
        params.addBodyParameter("appid", Constants.APPID);

        String ts = TimeUtils.getTimeTen();
        params.addBodyParameter("ts", ts);
        // extra is the upper-case MD5 of phone, the fixed host string and ts joined in that order,
        // so the same ts value must be sent beside it for the pair to match.
        String extra = MD5Util.getMD5(phone + "www.clinic-app.example" + ts, MD5Util.CASE_UPPER);
        params.addBodyParameter("extra", extra);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    LoginSmsCode smsCode = JSON.parseObject(result, LoginSmsCode.class);
                    // A non-empty msg in the reply is shown as is and leaves the label enabled; an
                    // empty msg means the code was sent, so the countdown starts and the code is
                    // kept.
                    if (!TextUtils.isEmpty(smsCode.getMsg())) {
                        showToast(smsCode.getMsg());
                    } else {
                        initResetBtn();
                        showToast("验证码已发送，请查收！");
                        LoginActivity.this.smsCode = smsCode.getCode() + "";
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("网络错误！");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void getCode() {
        // Builds the params value from random and time-based digits and posts it with a fixed type
        // to getSmsCode2; the countdown restarts in onFinished whatever the outcome.
        String phone = phoneET.getText().toString().trim();
        if (!Utils.isMobileNO(phone)) {
            showToast("请输入正确的手机号");
            return;
        }

        dialog.show();

        // s1 is the current time in milliseconds plus the phone number read as a long.
        long s1 = System.currentTimeMillis() + Long.parseLong(phone);
        // ra1 and ra2 fall in 100000000 to 999999999 and ra3 in 10 to 99, so s2 always has 9
        // digits and s3 has 11; for example, a random value of 0.5 gives ra1 = 550000000.
        int ra1 = (int) (Math.random() * 900000000 + 100000000);
        String s2 = ra1 + "";
        int ra2 = (int) (Math.random() * 900000000 + 100000000);
        int ra3 = (int) (Math.random() * 90 + 10);
        String s3 = ra2 + "" + ra3;

        String encodeStr = s2 + s1 + s3;
        // The joined string, 9 digits then s1 then 11 digits, is Base64 encoded with DEFAULT
        // flags, which adds a trailing line break.
        encodeStr = android.util.Base64.encodeToString(encodeStr.getBytes(), Base64.DEFAULT);

        RequestParams params = new RequestParams("https://api.clinic-app.example/getSmsCode2");
        params.addBodyParameter("mobileNo", phone);
        params.addBodyParameter("type", "61580");
        params.addBodyParameter("params", encodeStr);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                VCodeResult data = JSON.parseObject(result, VCodeResult.class);
                JSONObject j = JSON.parseObject(result);
                // Only the result field decides the outcome: 1 gives a success toast, and anything
                // else shows the server's message field.
                int code = j.getInteger("result");
                if (code == 1) {
                    showToast("获取验证码成功！");
                } else {
                    showToast(j.getString("message"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                // Restarting the countdown in onFinished makes it run after success, error or
                // cancel alike, and the dialog closes on every path.
                initResetBtn();
                dialog.dismiss();
            }
        });
    }

    /**
     * 发送成功后设置倒计时
     */
    private void initResetBtn() {
        // Any running countdown is cancelled first, so two timers never write the label at the
        // same time.
        if (timer != null) {
            timer.cancel();
        }
        // 119999 ms with 1000 ms ticks: the first tick shows 119 because 119999 / 1000 truncates,
        // then about 118, 117 and so on, each tick keeping the label disabled until onFinish
        // restores the text and enables it.
        timer = new CountDownTimer(119999, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                get_code_tv.setText(millisUntilFinished / 1000 + "秒后获取");
                get_code_tv.setEnabled(false);
            }

            @Override
            public void onFinish() {
                get_code_tv.setText("获取验证码");
                get_code_tv.setEnabled(true);
            }
        };
        timer.start();
    }
}
