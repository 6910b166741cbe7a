/*
 * Exercises the HTTP client against local MockWebServer instances: form POSTs, host switching with
 * HEAD probes, GETs with query params and cookies, multipart upload, bitmap decoding and TLS
 * refusal. Most tests build servers through server(), which answers HEAD probes with one status
 * and other requests with another, echoing method and path as the body. Requests finish
 * asynchronously and their callbacks are checked to run on the main looper, which Robolectric only
 * runs when idled, so Recorder.await idles it until onFinish. Recorder's ordered event list is
 * then compared whole, and tearDown shuts down every server a test started.
 */
package com.http.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.gs.android.base.SdkSetup;
import com.http.lib.callback.BitmapCallback;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;
import com.http.lib.model.SwitchState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilsTest {

    /**
     * Path the client probes with HEAD before it sends to a host it switched to; the switching
     * test finds it on the live server.
     */
    private static final String PROBE_PATH = "/gapi/client/config";

    /**
     * Every server a test started, so tearDown can shut down each one even when an assertion fails
     * midway.
     */
    private final List<MockWebServer> servers = new ArrayList<>();

    @Before
    public void setUp() {
        // Configured as GameSDK.initHttpClientUtils does, with its CommonParamsInterceptor.
        SdkSetup.init();
    }

    @After
    public void tearDown() throws Exception {
        for (MockWebServer server : servers) {
            server.shutdown();
        }
    }

    /** A POST with params reaches the server as a form, and the answer comes back on the main thread. */
    @Test
    public void postWithParamsReachesTheServer() throws Exception {
        // Probe and request both answer 200, so the single host takes the request with no switch.
        MockWebServer server = server(200, 200);
        String host = host(server);
        Recorder recorder = new Recorder();

        HttpClientUtils.doPost(Arrays.asList(host))
                .setRequestPath("/api/login")
                .setParams("email", "player@example.com")
                .setParams("login_type", 1)
                .execute(recorder);
        recorder.await();

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/api/login", request.getPath());
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        // A dummy URL is prefixed so HttpUrl can decode the url-encoded form pairs, escapes
        // included.
        HttpUrl form = HttpUrl.parse("http://form/?" + request.getBody().readUtf8());
        assertEquals("player@example.com", form.queryParameter("email"));
        assertEquals("1", form.queryParameter("login_type"));
        // original_domain and domain_switch_count are not passed to setParams; the client adds
        // them, here the only host and zero switches.
        assertEquals(host, form.queryParameter("original_domain"));
        assertEquals("0", form.queryParameter("domain_switch_count"));

        // The success body is the echo from server(), so it confirms method and path; the switch
        // event comes after success and before finish.
        assertEquals(Arrays.asList("start", "success POST /api/login", "switch NO_SWITCH", "finish"), recorder.events);
        assertTrue(recorder.allOnMainThread);
    }

    /** When the first host cannot be reached, the next one is probed and then gets the request. */
    @Test
    public void switchesToTheNextHostWhenTheFirstFails() throws Exception {
        // Port of a socket that was closed again, so nothing listens there and connecting fails.
        String deadHost = "http://127.0.0.1:" + closedPort();
        MockWebServer server = server(200, 200);
        String liveHost = host(server);
        Recorder recorder = new Recorder();

        HttpClientUtils.doPost(Arrays.asList(deadHost, liveHost))
                .setRequestPath("/api/login")
                .setParams("email", "player@example.com")
                .execute(recorder);
        recorder.await();

        // The live server first receives the HEAD probe; the real POST is the next request, read
        // by the following takeRequest.
        RecordedRequest probe = server.takeRequest();
        assertEquals("HEAD " + PROBE_PATH, probe.getMethod() + " " + probe.getPath());
        HttpUrl form = HttpUrl.parse("http://form/?" + server.takeRequest().getBody().readUtf8());
        // The form still names the dead host as the original domain, and the count is 1 for the
        // single switch.
        assertEquals(deadHost, form.queryParameter("original_domain"));
        assertEquals("1", form.queryParameter("domain_switch_count"));
        assertEquals(Arrays.asList("start", "success POST /api/login", "switch SWITCHED", "finish"), recorder.events);
        // switchLines receives the hosts reordered with the working one first: live, then dead.
        assertEquals(Arrays.asList(liveHost, deadHost), recorder.hosts);
    }

    /**
     * An error status moves on like a failed connection and keeps the status as the code; a host
     * whose probe fails is skipped; when no host is left, one error ends the request.
     */
    @Test
    public void errorStatusAndFailedProbesMoveOnUntilNoHostIsLeft() throws Exception {
        // refusing passes its probe but answers the request with 503; notProbed fails its HEAD
        // with 500; answering works. Trace: refusing fails on the request, notProbed is probed and
        // skipped, answering is probed and takes the POST, giving two switches.
        MockWebServer refusing = server(200, 503);
        MockWebServer notProbed = server(500, 200);
        MockWebServer answering = server(200, 200);
        Recorder recorder = new Recorder();

        HttpClientUtils.doPost(Arrays.asList(host(refusing), host(notProbed), host(answering)))
                .setRequestPath("/api/pay")
                .execute(recorder);
        recorder.await();

        assertEquals(Arrays.asList("start", "success POST /api/pay", "switch SWITCHED", "finish"), recorder.events);
        // notProbed saw only the HEAD probe, never the POST.
        assertEquals(1, notProbed.getRequestCount());
        // Drops the probe on the answering server so the next takeRequest returns the POST body.
        answering.takeRequest();
        HttpUrl form = HttpUrl.parse("http://form/?" + answering.takeRequest().getBody().readUtf8());
        assertEquals("2", form.queryParameter("domain_switch_count"));

        // Both hosts of the second request answer with an error status; the error reported is the
        // last one's, 502, followed by ALL_FAILED.
        MockWebServer alsoRefusing = server(200, 502);
        Recorder failed = new Recorder();
        HttpClientUtils.doPost(Arrays.asList(host(refusing), host(alsoRefusing)))
                .setRequestPath("/api/pay")
                .execute(failed);
        failed.await();

        assertEquals(Arrays.asList("start", "error 502", "switch ALL_FAILED", "finish"), failed.events);
    }

    /** GET params travel in the query string, escaped, and cookies a server sets come back with the next request. */
    @Test
    public void getCarriesEscapedParamsAndTheCookiesTheServerSet() throws Exception {
        // This server uses a queue instead of server(): one response per request in order, so each
        // of the three GETs gets its own cookie header.
        MockWebServer server = new MockWebServer();
        servers.add(server);
        server.enqueue(new MockResponse().setBody("ok").addHeader("Set-Cookie", "session=first; Path=/"));
        server.enqueue(new MockResponse().setBody("ok").addHeader("Set-Cookie", "session=second; Path=/"));
        server.enqueue(new MockResponse().setBody("ok"));
        String host = host(server);

        for (int i = 0; i < 3; i++) {
            Recorder recorder = new Recorder();
            HttpClientUtils.doGet(host).setRequestPath("/api/notice").setParams("title", "a b&c=d").execute(recorder);
            recorder.await();
        }

        RecordedRequest first = server.takeRequest();
        // The value with a space, an ampersand and an equals sign comes back intact, so the client
        // escapes it in the query string.
        assertEquals("a b&c=d", first.getRequestUrl().queryParameter("title"));
        // The first request has no cookie; each later one carries the cookie set by the answer
        // just before it, the newest value replacing the old.
        assertEquals(null, first.getHeader("Cookie"));
        assertEquals("session=first", server.takeRequest().getHeader("Cookie"));
        assertEquals("session=second", server.takeRequest().getHeader("Cookie"));
    }

    /** An upload sends its params and files as one multipart form to the absolute url. */
    @Test
    public void uploadSendsParamsAndFilesAsMultipart() throws Exception {
        MockWebServer server = server(200, 200);
        // The file is written into the app's cache dir first, since uploadFile takes a path.
        File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crash.log");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("stack trace".getBytes("UTF-8"));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("uid", "u1");
        Recorder recorder = new Recorder();

        // uploadFile takes a full URL rather than a host list plus path, and its events have no
        // switch step.
        HttpClientUtils.uploadFile(host(server) + "/api/upload", log.getPath()).setParams(params).execute(recorder);
        recorder.await();

        RecordedRequest request = server.takeRequest();
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        // The uid part is checked with its exact header and CRLF framing: Content-Length 2 for the
        // two bytes of u1.
        assertTrue(body.contains("name=\"uid\"\r\nContent-Length: 2\r\n\r\nu1"));
        assertTrue(body.contains("filename=\"crash.log\""));
        assertTrue(body.contains("stack trace"));
        assertEquals(Arrays.asList("start", "success POST /api/upload", "finish"), recorder.events);
    }

    /** A bitmap request decodes the JPEG it gets and hands it over on the main thread. */
    @Test
    public void bitmapRequestDeliversTheDecodedImage() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 64 by 32 JPEG made with ImageIO on the JVM; only the decoded size is checked.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        MockWebServer server = new MockWebServer();
        servers.add(server);
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(jpeg.toByteArray())));
        // Single-element arrays let the anonymous callback store results that the test reads after
        // the loop.
        final Bitmap[] delivered = new Bitmap[1];
        final boolean[] finished = new boolean[1];

        HttpClientUtils.doGet(host(server)).setRequestPath("/captcha.jpg").execute(new BitmapCallback() {
            @Override
            public void onSuccess(Request request, Bitmap response) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                delivered[0] = response;
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        // The same polling as Recorder.await, written out here because this callback is a
        // BitmapCallback, not a Recorder.
        long end = System.currentTimeMillis() + 15000;
        while (!finished[0]) {
            assertFalse("the request did not finish", System.currentTimeMillis() > end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(64, delivered[0].getWidth());
        assertEquals(32, delivered[0].getHeight());
    }

    /** With no certificates configured the platform's trust applies: a self-signed server is refused. */
    @Test
    public void aServerWithAnUntrustedCertificateIsRefused() throws Exception {
        // The server's identity comes from a self-signed key pair in a PKCS12 test resource.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream p12 = getClass().getResourceAsStream("self-signed.p12")) {
            keyStore.load(p12, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, "changeit".toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Only key managers are set: the server presents the certificate, and trust is decided on
        // the client side.
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        MockWebServer server = server(200, 200);
        server.useHttps(sslContext.getSocketFactory(), false);
        Recorder recorder = new Recorder();

        HttpClientUtils.doPost(Arrays.asList("https://127.0.0.1:" + server.getPort()))
                .setRequestPath("/api/login")
                .execute(recorder);
        recorder.await();

        // The handshake fails before any HTTP exchange, so the server counts zero requests and the
        // error code is 3, not an HTTP status.
        assertEquals(Arrays.asList("start", "error 3", "switch ALL_FAILED", "finish"), recorder.events);
        assertEquals(0, server.getRequestCount());
    }

    /**
     * Starts a server that answers HEAD with probeStatus and every other method with
     * requestStatus, echoing method and path as the body, and records it for tearDown.
     */
    private MockWebServer server(final int probeStatus, final int requestStatus) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("HEAD".equals(request.getMethod())) {
                    return new MockResponse().setResponseCode(probeStatus);
                }
                return new MockResponse().setResponseCode(requestStatus)
                        .setBody(request.getMethod() + " " + request.getPath());
            }
        });
        server.start();
        servers.add(server);
        return server;
    }

    private static String host(MockWebServer server) {
        return "http://127.0.0.1:" + server.getPort();
    }

    /**
     * Binding port 0 yields a free port; the socket closes on return, leaving nothing listening
     * there.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Records what reaches the callback, in order. */
    private static class Recorder extends StringCallback {
        final List<String> events = new ArrayList<>();
        /**
         * Stays null until switchLines runs, which never happens for uploads.
         */
        List<String> hosts;
        /**
         * Starts true and is ANDed with each event's thread check, so a single off-thread callback
         * makes it false.
         */
        boolean allOnMainThread = true;
        /**
         * volatile so the polling loop in await always sees the value onFinish wrote.
         */
        volatile boolean finished;

        private void record(String event) {
            allOnMainThread &= Looper.myLooper() == Looper.getMainLooper();
            events.add(event);
        }

        @Override
        public void onStart() {
            record("start");
        }

        @Override
        public void onSuccess(Request request, String response) {
            record("success " + response);
        }

        @Override
        public void onError(Request request, HttpException exception) {
            record("error " + exception.getErrorCode());
        }

        @Override
        public void switchLines(List<String> host, SwitchState switchState) {
            // Copied so the recorded order stays as it was when the callback ran.
            hosts = new ArrayList<>(host);
            record("switch " + switchState);
        }

        @Override
        public void onFinish() {
            record("finish");
            finished = true;
        }

        /**
         * Sleeps 10 ms between checks and idles the main looper so posted callbacks run; fails
         * once 15 seconds have passed.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (!finished) {
                assertFalse("the request did not finish", System.currentTimeMillis() > end);
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
