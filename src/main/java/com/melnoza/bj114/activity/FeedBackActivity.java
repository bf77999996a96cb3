/*
 * Collects feedback text, a contact email and up to eight picked photos, and uploads them in one
 * multipart request. paths backs the image grid and holds photo file paths plus the LOCAL marker
 * that stands for the add-photo tile; the tap handler, the picker result and the upload each
 * account for that marker. onCreate asks for storage and camera permissions and sets up the grid.
 * Tapping the tile opens the Matisse picker, whose result comes back in onActivityResult.
 */
package com.melnoza.bj114.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnoza.bj114.R;
import com.melnoza.bj114.adapter.ImageAdapter;
import com.melnoza.bj114.app.BaseApplication;
import com.melnoza.bj114.httputils.CallBackUtil;
import com.melnoza.bj114.httputils.OkHttpUtil;
import com.melnoza.bj114.utils.GifSizeFilter;
import com.melnoza.bj114.utils.Utils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feed_back)
public class FeedBackActivity extends BaseActivity {
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    public static final int REQUEST_CODE_CHOOSE = 111;
    public static final int REQUEST_CODE_CHOOSE_2 = 112;
    /**
     * Marker kept in paths in place of a file path to represent the add-photo tile. It is matched
     * with equals.
     */
    public static String LOCAL = "image";
    private ImageAdapter mAdapter;
    @ViewInject(R.id.edit_suggestion)
    private EditText edit_suggestion;
    @ViewInject(R.id.email)
    private EditText emailET;
    /**
     * Shared by reference with ImageAdapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    List<String> paths = new ArrayList<>();

    @Event(R.id.submit)
    private void onSubmitClick(View v) {
        postData();
    }

    private void postData() {
        String content = edit_suggestion.getText().toString();
        // Validation stops before the dialog opens: first the text must not be empty, then the
        // email must pass Utils.isEmail.
        if (TextUtils.isEmpty(content)) {
            Utils.showShortText(this, "内容不能为空");
            return;
        }
        String email = emailET.getText().toString();
        if (!Utils.isEmail(email)) {
            showToast(getString(R.string.email));
            return;
        }
        String token = Utils.getToken();
        dialog.show();
        List<File> files = new ArrayList<>();
        // Skips the tile marker so only real files are uploaded. With no photos picked, the list
        // is empty.
        for (String p : paths) {
            if (p.equals(LOCAL)) {
                continue;
            }
            files.add(new File(p));
        }
        Map<String, String> params = new HashMap<>();
        // The email travels inside the content field, in the form "content , [ email ]".
        params.put("content", content + " , [ " + email + " ]");
        // The tag combines the app name, "_version:", the version code and "-Android".
        params.put("tag", getString(R.string.app_name) + "_version:" + Utils.getVersionCode(this) + "-Android");
        params.put("token", token);

        OkHttpUtil.okHttpUploadListFile("https://www.hospital-app.example/wap.php?op=feedback", params, files, "file[]", "image", new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                dialog.dismiss();
                showToast("网络错误！");
            }

            @Override
            public void onResponse(String result) {
                dialog.dismiss();
                JSONObject jsonObject = JSON.parseObject(result);
                Integer status = jsonObject.getInteger("status");
                // Only status 1 counts as success. The activity is then closed through the
                // application's finish helper; otherwise the server's msg is shown.
                if (status == 1) {
                    showToast("提交成功");
                    BaseApplication.getInstance().finish(FeedBackActivity.this);
                } else {
                    showToast(jsonObject.getString("msg"));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "意见反馈");
        // Uses request code 1 and does not wait for the user's answer; setup continues straight
        // away.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, 1);
        // The grid starts with just the add-photo tile.
        paths.add(LOCAL);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new ImageAdapter(R.layout.uri_item, paths);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.deleteIv) {
                    // After a removal the tile is appended again if it was missing. For example, 8
                    // photos with no tile, minus one, gives 7 photos plus the tile.
                    paths.remove(position);
                    if (!paths.contains(LOCAL)) {
                        paths.add(LOCAL);
                    }
                } else {
                    // Tapping a real photo only refreshes the grid; only the tile opens the
                    // picker.
                    if (paths.get(position).equals(LOCAL)) {
                        takePhoto();
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void takePhoto() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, "com.melnoza.bj114.fileprovider", "my_images"))
                .maxSelectable(9 - paths.size())
                .thumbnailScale(0.85f)
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(
                        getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .showPreview(true)
                .forResult(REQUEST_CODE_CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            List<String> tempPaths = Matisse.obtainPathResult(data);
            // The tile is taken out so new picks land after the existing photos. It is put back at
            // the end only while fewer than 8 entries remain: 3 photos plus 5 picks gives 8 and no
            // tile, while 3 plus 4 gives 7 plus the tile.
            paths.remove(LOCAL);
            paths.addAll(tempPaths);
            if (paths.size() < 8) {
                paths.add(LOCAL);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
