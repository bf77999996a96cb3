package com.melnoza.bj114.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.xutils.common.util.LogUtil;

/**
 * Logs each request and its response. The body is logged through peekBody, so the caller can
 * still read it.
 */
public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        LogUtil.d("--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        long tookMs = (System.nanoTime() - start) / 1000000;
        LogUtil.d("<-- " + response.code() + " " + request.url() + " (" + tookMs + "ms) "
                + response.peekBody(1024 * 1024).string());
        return response;
    }
}
