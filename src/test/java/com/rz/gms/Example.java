/*
 * Drives the SDK end to end the way an app would. It reads the remote config through ConfigReader
 * and waits for its callback. It then initialises LoganUtil, writes one log line for each piece of
 * the gms.log property, and releases LoganUtil so that the lines are uploaded. The system
 * properties gms.server, gms.appId and gms.log choose the server and the inputs, and each has a
 * default for running it alone.
 */
package com.rz.gms;

import android.app.Application;
import android.provider.Settings;

import com.rz.gms.connect.config.ConfigReader;
import com.rz.gms.connect.config.ConstantConfigure;
import com.rz.gms.logan.LoganUtil;
import com.rz.gms.logan.sdk.DBLogConfig;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What an app does with the SDK, under Robolectric as the Android host; see the README.
 * mvn -B test -Dtest=Example -Dgms.server=http://localhost:8089 -Dgms.appId=demo "-Dgms.log=a|b"
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws InterruptedException {
        String server = System.getProperty("gms.server", "http://localhost:8089");
        Application app = RuntimeEnvironment.getApplication();
        // Gives the device an ANDROID_ID, which LoganUtilTest shows ends up as deviceId in every
        // log line.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");

        final CountDownLatch read = new CountDownLatch(1);
        final ConfigReader reader = new ConfigReader(new GMSSdkContext(app), System.getProperty("gms.appId", "demo"), server);
        reader.readConfigInfo(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                System.out.println("config read: tavernServers=" + ConstantConfigure.configBean.data.tavernServers + " apiServer=" + reader.getApiServer());
                read.countDown();
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                System.out.println("config failed: code=" + errorInfo.code + " message=" + errorInfo.message);
                read.countDown();
            }
        });
        // The wait is capped at 10 seconds and its result is ignored, so the run goes on to
        // logging even if the config never answers.
        read.await(10, TimeUnit.SECONDS);

        DBLogConfig config = new DBLogConfig();
        config.logServerUrl = server;
        LoganUtil.getInstance().init(app, config);
        // The separator is escaped because split takes a regex, in which | means alternation;
        // "a|b" gives the lines "a" and "b".
        for (String line : System.getProperty("gms.log", "hello|world").split("\\|")) {
            LoganUtil.getInstance().writeLog(line);
        }
        LoganUtil.getInstance().release();
        // release uploads on the pipeline thread, which ends once it is done
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("statisticsLog".equals(thread.getName())) {
                // getAllStackTraces takes a snapshot of live threads, so a pipeline thread that
                // has already ended is simply not joined.
                thread.join();
            }
        }
        System.out.println("log released; the lines that reached " + server + " are in its OUT file");
    }
}
