/*
 * Each public method only builds an OkHttp Request and passes it to enqueue. enqueue runs the
 * request on OkHttp's dispatcher threads and forwards the outcome to the callback's deliverFailure
 * or deliverResponse, which parse off the main thread and post the result to it. The one static
 * client means all requests share a connection pool and the same timeouts. None of the methods
 * blocks, so they may be called from the main thread.
 */
package com.melnoza.bj114.httputils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous GET, form POST and multipart upload on one shared OkHttpClient. Results reach the
 * CallBackUtil on the main thread.
 */
public class OkHttpUtil {

    /**
     * 30 s to connect and 60 s for each read and write; every request uses this client, so
     * changing a value affects all calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * The URL must be complete, with any query already in it; an invalid URL makes url() throw on
     * the calling thread.
     */
    public static void okHttpGet(String url, CallBackUtil callBack) {
        enqueue(new Request.Builder().url(url).get().build(), callBack);
    }

    /** POSTs the map as an application/x-www-form-urlencoded body. */
    public static void okHttpPost(String url, Map<String, String> paramsMap, CallBackUtil callBack) {
        FormBody.Builder body = new FormBody.Builder();
        // A null map sends an empty form body, still as a POST.
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callBack);
    }

    /**
     * POSTs a multipart/form-data body: each map entry as a text part, and each file as a part
     * named fileKey, typed fileType (e.g. "image" becomes image/*).
     */
    public static void okHttpUploadListFile(String url, Map<String, String> paramsMap, List<File> fileList,
                                            String fileKey, String fileType, CallBackUtil callBack) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        // A value that already holds a slash, such as image/png, is used unchanged.
        MediaType mediaType = MediaType.parse(fileType.contains("/") ? fileType : fileType + "/*");
        if (fileList != null) {
            for (File file : fileList) {
                // Every file goes under the same part name, fileKey, with its own file name as the
                // part's filename; the file's bytes are read when the body is written, not here.
                body.addFormDataPart(fileKey, file.getName(), RequestBody.create(mediaType, file));
            }
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callBack);
    }

    private static void enqueue(Request request, final CallBackUtil callBack) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only transport failures such as no connection or a timeout arrive here; an HTTP
                // error status arrives in onResponse, and deliverResponse turns it into a failure.
                callBack.deliverFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // deliverResponse closes the response in every case, including when parsing fails.
                callBack.deliverResponse(call, response);
            }
        });
    }
}
