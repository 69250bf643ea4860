/*
 * Tests the LoganUtil singleton against a MockWebServer. The written lines must reach the server
 * as one JSON object per line through POST /gms/v1/collect-logan, both on demand and on the upload
 * timer. A failed upload must be retried, and release must send what is left and then ignore later
 * writes.
 */
package com.rz.gms.logan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.rz.gms.logan.sdk.DBLogConfig;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoganUtilTest {
    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * The same singleton serves every test, which is why each test ends by releasing it before the
     * next init.
     */
    private final LoganUtil logan = LoganUtil.getInstance();
    private DBLogConfig config;

    private File init(int uploadInterval) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse());//200 unless a test queues an answer
        config = new DBLogConfig();
        config.uploadInterval = uploadInterval;
        config.logServerUrl = "http://" + server.getHostName() + ":" + server.getPort();
        logan.init(app, config);
        // filePath and fileName are read only after init, because init fills them into the same
        // config object.
        return new File(config.filePath, config.fileName + "_GMSStatisticsLog.txt");
    }

    /** Releases LoganUtil and waits until its pipeline thread has run what was queued and ended. */
    @After
    public void release() throws InterruptedException {
        logan.release();
        // Each named thread is given up to 10 seconds; a thread that has already ended is not in
        // the snapshot.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("statisticsLog".equals(thread.getName())) {
                thread.join(10000);
            }
        }
    }

    private String upload() throws InterruptedException {
        // Waits up to 10 seconds for the next request to arrive.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/gms/v1/collect-logan", request.getPath());
        return request.getBody().readUtf8();
    }

    @Test
    public void writtenLinesAreUploadedAndLogEmptied() throws Exception {
        File log = init(60000);
        logan.writeLog("first");
        logan.writeLog("second");
        logan.updateLogNow();

        // The upload body holds one JSON line per writeLog call, in the order the lines were
        // written.
        String[] lines = upload().split("\n");
        assertEquals(2, lines.length);
        String[] contents = {"first", "second"};
        for (int i = 0; i < 2; i++) {
            JSONObject line = new JSONObject(lines[i]);
            assertEquals(1, line.getInt("logType"));
            assertEquals("device-1", line.getString("deviceId"));
            assertEquals("android", line.getString("os"));
            assertEquals(contents[i], line.getString("content"));
        }
        // Releasing here makes the pipeline drain before the log is checked; @After calls release
        // a second time afterwards.
        release();
        assertEquals(0, log.length());
        // The count expects release to send nothing more once the log is empty.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void uploadsRepeatOnTheirOwn() throws Exception {
        // With a 200 ms interval and no updateLogNow call, the upload can come only from the
        // periodic timer.
        init(200);
        logan.writeLog("auto");
        assertTrue(upload().contains("\"content\":\"auto\""));
    }

    @Test
    public void failedUploadKeepsItsCopyForTheNextUpload() throws Exception {
        init(60000);
        // Only the first upload gets the 500; the fail-fast 200 answers every later one.
        server.enqueue(new MockResponse().setResponseCode(500));
        logan.writeLog("kept");
        logan.updateLogNow();
        assertTrue(upload().contains("kept"));

        logan.writeLog("next");
        logan.updateLogNow();
        // Both the retried copy and the new lines are sent, in no fixed order, so the two bodies
        // are joined before checking.
        String bodies = upload() + upload();
        assertTrue(bodies.contains("kept") && bodies.contains("next"));
        release();
        // After both uploads succeed, no ".copy" file is left in the log directory.
        assertEquals(0, new File(config.filePath).listFiles((dir, name) -> name.endsWith(".copy")).length);
    }

    @Test
    public void releaseUploadsWhatIsLeftAndLaterWritesAreIgnored() throws Exception {
        File log = init(60000);
        logan.writeLog("left");
        release();
        assertTrue(upload().contains("left"));

        logan.writeLog("late");
        logan.updateLogNow();
        // The pause gives any work that was wrongly queued time to run before the checks.
        Thread.sleep(1000);
        assertEquals(0, log.length());
        // A zero timeout returns null at once if no request has arrived.
        assertNull(server.takeRequest(0, TimeUnit.SECONDS));
    }
}
