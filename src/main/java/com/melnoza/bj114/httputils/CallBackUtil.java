package com.melnoza.bj114.httputils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback of OkHttpUtil. The reply is turned into T on the network thread, then onFailure or
 * onResponse runs on the main thread, so both may touch views.
 */
public abstract class CallBackUtil<T> {

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response);

    /** Turns the reply into T; called off the main thread. */
    protected abstract T parse(Response response) throws Exception;

    void deliverFailure(final Call call, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFailure(call, e);
            }
        });
    }

    void deliverResponse(Call call, Response response) {
        final T result;
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            result = parse(response);
        } catch (Exception e) {
            deliverFailure(call, e);
            return;
        } finally {
            response.close();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onResponse(result);
            }
        });
    }

    /** Hands over the reply body as a String. */
    public static abstract class CallBackString extends CallBackUtil<String> {
        @Override
        protected String parse(Response response) throws Exception {
            return response.body().string();
        }
    }
}
