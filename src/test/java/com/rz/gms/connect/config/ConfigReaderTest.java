/*
 * Tests ConfigReader against a MockWebServer. A valid answer must be published in
 * ConstantConfigure and saved as net_verconfigfile. A failed, invalid, offline or slow read must
 * fall back to the saved copy, and an answer that arrives late must still be saved.
 */
package com.rz.gms.connect.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.rz.gms.ErrorInfo;
import com.rz.gms.GMSSdkContext;
import com.rz.gms.ResultCallback;
import com.rz.gms.utils.FileUtil;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigReaderTest {
    /**
     * A valid answer has code 200 and a non-empty tavernServers list; the cases below treat any
     * other code or an empty list as invalid.
     */
    private static final String VALID = "{\"code\":200,\"data\":{\"tavernServers\":[\"ws://a\",\"ws://b\"]}}";

    /**
     * As a JUnit rule, the server starts before each test and shuts down after it, so every test
     * gets a fresh port and request count.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * The latch opens on either callback, and error is set only on failure, so a null error means
     * the read succeeded.
     */
    private static class Result implements ResultCallback {
        final CountDownLatch done = new CountDownLatch(1);
        ErrorInfo error;

        @Override
        public void onSuccess(Object result) {
            done.countDown();
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
            error = errorInfo;
            done.countDown();
        }
    }

    private GMSSdkContext context() {
        return new GMSSdkContext(RuntimeEnvironment.getApplication());
    }

    private String baseUrl() {
        return "http://" + server.getHostName() + ":" + server.getPort();
    }

    /** Reads through a new ConfigReader, with answer (if any) queued on the server; returns the error or null. */
    private ErrorInfo read(ConfigReader reader, MockResponse answer) throws InterruptedException {
        if (answer != null) {
            server.enqueue(answer);
        }
        // Clearing the static slot makes each check see only what this read published, never a
        // value left by an earlier read or test.
        ConstantConfigure.configBean = null;
        Result result = new Result();
        reader.readConfigInfo(result);
        // Fails the test if neither callback arrives within 10 seconds.
        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        return result.error;
    }

    private ErrorInfo read(MockResponse answer) throws InterruptedException {
        return read(new ConfigReader(context(), "app1", baseUrl()), answer);
    }

    private static void assertServers(String... servers) {
        assertEquals(Arrays.asList(servers), ConstantConfigure.configBean.data.tavernServers);
    }

    @Test
    public void validAnswerIsUsedAndSaved() throws Exception {
        ConfigReader reader = new ConfigReader(context(), "app1", baseUrl());
        assertNull(read(reader, new MockResponse().setBody(VALID)));

        assertServers("ws://a", "ws://b");
        // The raw answer text is saved unchanged under getConfigDir.
        assertEquals(VALID, FileUtil.readFile(context().getConfigDir(), "net_verconfigfile"));
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("/config/api/v1/gms-server?appId=app1", request.getPath());
        // getApiServer gives back the base URL that was passed to the constructor.
        assertEquals(baseUrl(), reader.getApiServer());
    }

    @Test
    public void failedOrInvalidAnswerFallsBackToSavedConfig() throws Exception {
        // An HTTP 500 is expected to end in onFailure with code -1.
        assertEquals(-1, read(new MockResponse().setResponseCode(500)).code);

        // Once a valid answer is saved, each invalid one (code 500 in the JSON, an empty list,
        // text that is not JSON) still succeeds, and the saved servers are published again.
        assertNull(read(new MockResponse().setBody(VALID)));
        for (String invalid : new String[]{"{\"code\":500,\"data\":{\"tavernServers\":[\"ws://c\"]}}",
                "{\"code\":200,\"data\":{\"tavernServers\":[]}}", "not json"}) {
            assertNull(read(new MockResponse().setBody(invalid)));
            assertServers("ws://a", "ws://b");
        }
    }

    @Test
    public void withoutNetworkSavedConfigIsReadAndNoRequestMade() throws Exception {
        assertNull(read(new MockResponse().setBody(VALID)));
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes GMSSdkContext.checkNetWork return false.
        shadowOf(manager).setActiveNetworkInfo(null);

        assertNull(read(null));
        assertServers("ws://a", "ws://b");
        // The single request is the first read's, so the offline read never contacted the server.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void slowServerTimesOutToSavedConfigAndLateAnswerIsStillSaved() throws Exception {
        assertNull(read(new MockResponse().setBody(VALID)));
        String late = "{\"code\":200,\"data\":{\"tavernServers\":[\"ws://c\"]}}";

        long start = System.currentTimeMillis();
        // The answer's headers are held back 5 seconds. The read still succeeds with the old
        // servers, and the elapsed time shows that the reader waited at least 3 seconds before
        // falling back.
        assertNull(read(new MockResponse().setBody(late).setHeadersDelay(5, TimeUnit.SECONDS)));
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertServers("ws://a", "ws://b");

        // The late answer lands after the callback, so the file is polled every 100 ms, for up to
        // 10 seconds in all.
        for (int i = 0; i < 100 && !late.equals(FileUtil.readFile(context().getConfigDir(), "net_verconfigfile")); i++) {
            Thread.sleep(100);
        }
        assertEquals(late, FileUtil.readFile(context().getConfigDir(), "net_verconfigfile"));
    }
}
