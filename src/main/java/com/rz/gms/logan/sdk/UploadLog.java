/*
 * Sends a finished log file to the log server as text/plain with a blocking POST, using one shared
 * OkHttpClient.
 */
package com.rz.gms.logan.sdk;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadLog {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * POSTs the file synchronously and deletes it on a 2xx answer; otherwise it stays to be sent
     * again by the next upload.
     */
    public static void updateLocalLogFile(String url, File file) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(file, MediaType.get("text/plain"))).build();
        // execute blocks the calling thread, so this has to run off the Android main thread;
        // try-with-resources closes the response.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
