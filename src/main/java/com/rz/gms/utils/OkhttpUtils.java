/*
 * Process-wide singleton over one OkHttpClient that sends GET requests and reports on its own
 * callback interface, which is separate from com.rz.gms.ResultCallback. get returns at once.
 * Later, OkHttp's dispatcher threads call onSuccess with the body as a String, or onFail with an
 * exception, so callers must not assume they are on the main thread.
 */
package com.rz.gms.utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkhttpUtils {
    private static final OkhttpUtils INSTANCE = new OkhttpUtils();

    /**
     * Sharing one client reuses its connection pool and dispatcher across all calls.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static OkhttpUtils getInstance() {
        return INSTANCE;
    }

    public interface ResultCallback {
        void onSuccess(Object body);

        void onFail(Exception e);
    }

    /**
     * Sends the GET asynchronously: onSuccess with the body text on a 2xx answer, onFail otherwise.
     */
    public void get(String url, final ResultCallback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The try closes the response and releases its connection, even when a callback
                // throws.
                try (Response answer = response) {
                    if (answer.isSuccessful()) {
                        // string() reads the whole body into memory, decoding it by the response
                        // charset, or UTF-8 by default.
                        callback.onSuccess(answer.body().string());
                    } else {
                        // Non-2xx answers become an IOException with text such as "HTTP 500", so
                        // onFail sees status failures as well as network ones.
                        callback.onFail(new IOException("HTTP " + answer.code()));
                    }
                }
            }
        });
    }
}
