/*
 * Posts a request body with a single shared OkHttpClient and reports the outcome on the main
 * thread. The call is queued asynchronously, and both the failure and the response paths post
 * their result to a main-looper Handler.
 */
package com.seltatra.hide.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the hider's requests and answers on the main thread.
 */
public class RequestHandler {
    public interface Callback {
        /**
         * code is the HTTP status, or -1 when no answer came; body is the answer's text.
         */
        void onResult(int code, Object body);
    }

    /**
     * Every post goes through this one client, so all requests share its connection pool and
     * threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void post(String url, RequestBody body, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the code is -1 and the body passed on is the IOException itself, not
                // text.
                main.post(() -> callback.onResult(-1, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                // The body is read on OkHttp's worker thread, so the main thread gets a plain
                // string.
                final String text = response.body().string();
                response.close();
                main.post(() -> callback.onResult(code, text));
            }
        });
    }
}
