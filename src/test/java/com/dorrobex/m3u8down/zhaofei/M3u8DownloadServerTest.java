/*
 * Tests M3u8DownloadServer against a MediaServer that offers a master playlist, one media playlist
 * and two 300 KiB segments. Module events go to one shared Page registered in setUp, while each
 * direct call gets a fresh Page, so a call's reply never mixes with the event stream. The tests
 * download with headers and then serve the result from a local HTTP server. They also cover
 * refused calls, a pause held by a gate and then resumed, and cache sizes and clearing. Each test
 * picks free ports for the module's server and stops it in tearDown.
 */
package com.dorrobex.m3u8down.zhaofei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorrobex.MediaServer;
import com.dorrobex.Page;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import jaygoo.library.m3u8downloader.server.M3U8HttpServer;

@RunWith(RobolectricTestRunner.class)
public class M3u8DownloadServerTest {
    /**
     * 300 KiB per segment; two segments give 614400 bytes, which the size checks below rely on.
     */
    private static final byte[] SEGMENT = new byte[300 * 1024];
    private final Page page = new Page();
    private MediaServer media;
    private M3u8DownloadServer module;
    private String url;

    @Before
    public void setUp() throws Exception {
        // Non-zero content means a segment served back locally is compared with real data rather
        // than with an empty buffer.
        Arrays.fill(SEGMENT, (byte) 7);
        media = new MediaServer();
        // The master playlist names the media playlist by a relative path, so the download has to
        // resolve it against the master URL.
        media.bodies.put("/v/index.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nlow/index.m3u8\n".getBytes());
        // Two segments of one second each, and EXT-X-ENDLIST marks the list as complete.
        media.bodies.put("/v/low/index.m3u8", "#EXTM3U\n#EXTINF:1,\na.ts\n#EXTINF:1,\nb.ts\n#EXT-X-ENDLIST\n".getBytes());
        media.bodies.put("/v/low/a.ts", SEGMENT);
        media.bodies.put("/v/low/b.ts", SEGMENT);
        url = media.url("/v/index.m3u8");
        // The module's local server would otherwise use the static default port, so a fresh free
        // port avoids clashes between tests.
        M3U8HttpServer.DEFAULT_PORT = freePort();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new M3u8DownloadServer(new UZWebView(activity));
        // All download events from here on arrive on the shared page.
        module.jsmethod_addEventListener(page.call("{}"));
    }

    @After
    public void tearDown() throws Exception {
        media.close();
        // Stopping uses a throwaway page so that its reply does not land among the events.
        module.jsmethod_stopServer(new Page().call("{}"));
    }

    /**
     * The socket is closed on return, so the port is only known to be free at that moment.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * The method is found by name through reflection, and only the first reply of the call is
     * returned.
     */
    private JSONObject call(String method, String params) throws Exception {
        Page reply = new Page();
        M3u8DownloadServer.class.getMethod("jsmethod_" + method, UZModuleContext.class)
                .invoke(module, reply.call(params));
        return reply.next();
    }

    @Test
    public void downloadsWithHeadersAndServesTheVideoLocally() throws Exception {
        // Params are lenient JSON with single quotes. The custom header and the thread and timeout
        // settings go with the download.
        JSONObject started = call("start", "{url:'" + url + "',headers:{'X-Token':'t1'},threadCount:2,connTimeout:5}");
        assertTrue(started.getBoolean("status"));
        assertEquals(32, started.getString("videoId").length());
        page.event("onDownloadPending");
        page.event("onDownloadPrepare");
        // The events are taken in this order; event skips any other event types in between.
        assertTrue(page.event("onDownloadProgress").getJSONObject("data").has("progress"));
        // 614400 bytes divided by 1048576 is about 0.586, shown as "0.59MB".
        assertEquals("0.59MB", page.event("onDownloadSuccess").getJSONObject("data").getString("totalSize"));
        // The header value sent at start must reach the segment requests, recorded as "path
        // header".
        assertTrue(media.requests.contains("/v/low/b.ts t1"));

        // A second start for a finished URL is refused with an error reply instead of downloading
        // again.
        assertEquals("Already downloaded completion", call("start", "{url:'" + url + "'}").getJSONObject("err").getString("msg"));
        int port = freePort();
        JSONObject server = call("startServer", "{port:" + port + "}");
        assertEquals(port, server.getInt("port"));
        String localUrl = call("isDownloadFinish", "{url:'" + url + "'}").getJSONObject("data").getString("localUrl");
        // The local URL must point at the port the server was started on.
        assertTrue(localUrl.startsWith("http://127.0.0.1:" + port + "/"));
        String playlist = new String(get(localUrl), StandardCharsets.UTF_8);
        // The locally served playlist names the first segment "1.ts" rather than "a.ts".
        assertTrue(playlist.contains("#EXTINF:1,\n1.ts\n"));
        // Replacing local.m3u8 by 1.ts in the URL gives the first segment, which must equal the
        // bytes downloaded.
        assertTrue(Arrays.equals(SEGMENT, get(localUrl.replace("local.m3u8", "1.ts"))));

        call("stopServer", "{}");
        // After stopServer the port no longer accepts connections.
        assertFalse(FileOperator.isHostConnectable("127.0.0.1", port));
    }

    @Test
    public void refusesWhatCannotBeDownloadedOrServed() throws Exception {
        // A start without url is refused at once with the message "url is null".
        assertEquals("url is null", call("start", "{}").getJSONObject("err").getString("msg"));
        // For a URL never downloaded, the error reply's msg is the boolean false.
        assertFalse(call("isDownloadFinish", "{url:'" + url + "'}").getJSONObject("err").getBoolean("msg"));

        // Without b.ts the server answers 404, so the download fails partway.
        media.bodies.remove("/v/low/b.ts");
        call("start", "{url:'" + url + "'}");
        assertTrue(page.event("onDownloadError").getJSONObject("data").getString("errorMsg").contains("HTTP 404"));

        // The open ServerSocket keeps the port bound, so startServer cannot listen there, and its
        // error message names the port.
        try (ServerSocket taken = new ServerSocket(freePort())) {
            JSONObject refused = call("startServer", "{port:" + taken.getLocalPort() + "}");
            assertFalse(refused.getBoolean("status"));
            assertTrue(refused.getJSONObject("err").getString("msg").contains(String.valueOf(taken.getLocalPort())));
        }
    }

    @Test
    public void pausedDownloadCompletesWhenStartedAgain() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // The gate holds b.ts after its first half is sent, and one thread downloads the segments
        // in order, so a.ts finishes first.
        media.gates.put("/v/low/b.ts", gate);
        call("start", "{url:'" + url + "',threadCount:1}");
        page.event("onDownloadProgress");
        // The pause reply comes on the call's own page; the pause event comes on the shared page.
        JSONObject paused = call("pause", "{url:'" + url + "'}");
        assertTrue(paused.getBoolean("status"));
        assertEquals(5, page.event("onDownloadPause").getJSONObject("data").getInt("state"));
        // Opening the gate lets the held handler finish its response.
        gate.countDown();

        call("start", "{url:'" + url + "'}");
        page.event("onDownloadSuccess");
        // a.ts was requested only once, so starting again reuses the finished segment instead of
        // fetching it anew.
        assertEquals(1, media.requests.stream().filter(r -> r.startsWith("/v/low/a.ts")).count());
    }

    @Test
    public void cacheSizeAndClearingForOneVideoAndForAll() throws Exception {
        call("start", "{url:'" + url + "'}");
        page.event("onDownloadSuccess");
        // The media playlist URL on its own counts as a second video with the same two segments.
        String other = media.url("/v/low/index.m3u8");
        call("start", "{url:'" + other + "'}");
        page.event("onDownloadSuccess");

        assertEquals("0.59", call("getCacheSize", "{url:'" + url + "'}").getString("cacheSize"));
        // Both videos together hold 1228800 bytes, which divided by 1048576 is about 1.172, shown
        // as "1.17".
        assertEquals("1.17", call("getCacheSize", "{}").getString("cacheSize"));
        call("clearCache", "{url:'" + url + "'}");
        // Clearing one video's cache leaves 0.00 for that video, while the other's 0.59 remains in
        // the total.
        assertEquals("0.00", call("getCacheSize", "{url:'" + url + "'}").getString("cacheSize"));
        assertEquals("0.59", call("getCacheSize", "{}").getString("cacheSize"));
        call("clearCache", "{}");
        assertFalse(new File(module.makeRealPath("fs://M3u8Downloader")).exists());
    }
}
