/*
 * Wraps the app's Context to answer two questions the SDK has: whether a network is connected, and
 * where config files are kept.
 */
package com.rz.gms;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * SDK 上下文，由调用方用 android.content.Context 创建
 */
public class GMSSdkContext {
    private final Context context;

    public GMSSdkContext(Context context) {
        this.context = context;
    }

    public boolean checkNetWork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the manager gives null, which is reported as false;
        // ConfigReaderTest forces that case through Robolectric.
        return info != null && info.isConnected();
    }

    /**
     * Ends in the separator, so a file name can be appended straight to it.
     */
    public String getConfigDir() {
        // The directory under the app's private files dir is not created here; FileUtil.writeFile
        // makes it when it first saves.
        return new File(context.getFilesDir(), "config").getAbsolutePath() + File.separator;
    }
}
