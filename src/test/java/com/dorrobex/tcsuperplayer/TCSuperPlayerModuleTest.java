/*
 * Tests TCSuperPlayerModule against a UZWebView placed as the content of a Robolectric Activity.
 * Most tests first call configure, which adds a SuperPlayerView as the window's first child at a
 * given rect. They then drive module methods and check that view's layout, mode, visibility and
 * player fields, or the replies collected on a Page. Listener calls register a page for later
 * events, and the player, download and fenestrule events are awaited by eventType. Download tests
 * use a MediaServer whose gate holds a transfer halfway. Calls made before a player view exists
 * must change nothing.
 */
package com.dorrobex.tcsuperplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dorrobex.MediaServer;
import com.dorrobex.Page;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.rtmp.TXPlayerGlobalSetting;
import com.tencent.rtmp.TXVodPlayer;
import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TCSuperPlayerModuleTest {
    /**
     * Shared by calls whose replies are not read and by listeners whose events are awaited; tests
     * that check a direct reply use their own Page.
     */
    private final Page page = new Page();
    private Activity activity;
    private UZWebView window;
    private TCSuperPlayerModule module;

    @Before
    public void setUp() {
        // The Activity is fully set up before the window becomes its content, so views added to
        // the window are attached.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        window = new UZWebView(activity);
        activity.setContentView(window);
        module = new TCSuperPlayerModule(window);
    }

    /**
     * The rect sets position and size, and isShowDanmu false turns the danmu layer off at
     * creation.
     */
    private SuperPlayerView configure() throws Exception {
        module.jsmethod_configPlayerView(page.call("{rect:{x:10,y:20,w:300,h:200},isShowDanmu:false}"));
        return (SuperPlayerView) window.getChildAt(0);
    }

    @Test
    public void placesResizesHidesAndClosesThePlayerView() throws Exception {
        SuperPlayerView view = configure();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(300, params.width);
        // y of the rect becomes the top margin, and w becomes the width.
        assertEquals(20, params.topMargin);
        assertFalse(view.getmFullScreenPlayer().danmuShown);

        // A second configure reuses the existing view and only moves it; the window still holds
        // exactly one child.
        module.jsmethod_configPlayerView(page.call("{rect:{x:0,y:0,w:100,h:50}}"));
        assertEquals(1, window.getChildCount());
        assertSame(view, window.getChildAt(0));
        module.jsmethod_resizePlayerView(page.call("{rect:{x:5,y:6,w:70,h:80}}"));
        assertEquals(80, view.getLayoutParams().height);
        // x of the rect becomes the left margin, and h becomes the height.
        assertEquals(5, ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin);

        module.jsmethod_hidePlayerView(page.call("{}"));
        // Hiding keeps the view in place as INVISIBLE rather than GONE, so its layout space stays.
        assertEquals(View.INVISIBLE, view.getVisibility());
        module.jsmethod_showPlayerView(page.call("{}"));
        assertEquals(View.VISIBLE, view.getVisibility());
        module.jsmethod_closePlayer(page.call("{}"));
        // Closing removes the view from the window.
        assertEquals(0, window.getChildCount());
        // After a close, configure builds a new view rather than reusing the old one.
        assertNotSame(view, configure());
    }

    @Test
    public void callsBeforeThePlayerViewExistsAreIgnored() throws Exception {
        // Port 1 on loopback gives a URL no test server answers.
        module.jsmethod_playWithUrl(page.call("{videoURL:'http://127.0.0.1:1/a.m3u8'}"));
        module.jsmethod_setKeyFrameDescList(page.call("{frameDescList:[{time:1,text:'a'}]}"));
        module.jsmethod_resizePlayerView(page.call("{rect:{x:0,y:0,w:1,h:1}}"));
        // Play, key-frame and resize calls with no view do not create or add one.
        assertEquals(0, window.getChildCount());
    }

    @Test
    public void initPlayerMakesAPlayerWithoutPlacingIt() throws Exception {
        module.jsmethod_initPlayer(page.call("{}"));
        module.jsmethod_getPlayDuration(page.call("{}"));
        // A fresh player reports a duration of 0.
        assertEquals(0, page.next().getDouble("playDuration"), 0);
        // initPlayer creates a player without adding any view to the window.
        assertEquals(0, window.getChildCount());
    }

    @Test
    public void screenAndCacheSettings() throws Exception {
        module.jsmethod_screen(page.call("{}"));
        // screen sets FLAG_SECURE on the Activity's window.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        module.jsmethod_setCache(page.call("{}"));
        // Without params, setCache uses txcache under the app's external files folder and a
        // maximum size of 200.
        assertEquals(activity.getExternalFilesDir(null) + "/txcache", TXPlayerGlobalSetting.cacheFolderPath);
        assertEquals(200, TXPlayerGlobalSetting.maxCacheSize);
    }

    @Test
    public void playbackEndsInTheRefusedLicenceError() throws Exception {
        SuperPlayerView view = configure();
        // The licence and all video URLs point at port 1 on loopback, where no test server runs.
        module.jsmethod_setLicence(page.call("{licenceURL:'http://127.0.0.1:1/licence',licenceKey:'key'}"));
        module.jsmethod_addPlayerListener(page.call("{}"));
        // videoURL is empty, so the only source is the single quality in multiVideoURLs. The
        // watermark color is given in short hex form.
        module.jsmethod_playWithUrl(page.call("{videoURL:'',title:'T',multiVideoURLs:[{url:'http://127.0.0.1:1/a.m3u8',qualityName:'SD'}],"
                + "dynamicWaterConfig:{tipText:'w',tipTextColor:'#F00'}}"));
        // The error event reaches the listener registered just before; its code and msg are the
        // player's licence-refused constants.
        JSONObject error = page.event("error");
        assertEquals(TXVodPlayer.ERR_LICENCE_REFUSED, error.getInt("code"));
        assertEquals(TXVodPlayer.MSG_LICENCE_REFUSED, error.getString("msg"));
        // "#F00" is full red and is stored as the opaque ARGB value 0xFFFF0000.
        assertEquals(0xFFFF0000, view.dynamicWaterConfig.tipTextColor);

        module.jsmethod_playWithTCloud(page.call("{appId:'1400',fileId:'f1',psign:'p',title:'C'}"));
        assertEquals(TXVodPlayer.ERR_LICENCE_REFUSED, page.event("error").getInt("code"));
        // A cloud play sets the title on the same view and ends in the same licence error.
        assertEquals("C", view.title);
    }

    @Test
    public void fullScreenAndFloatWindowModes() throws Exception {
        SuperPlayerView view = configure();
        module.jsmethod_addPlayerListener(page.call("{}"));
        module.jsmethod_setPlayerFullScreen(page.call("{}"));
        assertEquals(SuperPlayerDef.PlayerMode.FULLSCREEN, view.getPlayerMode());
        // Switching to full screen sends a fullScreenChanged event to the player listener.
        page.event("fullScreenChanged");

        // Fenestrule events go to their own page so that they can be told apart from player
        // events.
        Page fenestrule = new Page();
        module.jsmethod_addFenestruleListener(fenestrule.call("{}"));
        module.jsmethod_playFenestrule(page.call("{}"));
        page.event("fullScreenChanged");
        assertEquals(SuperPlayerDef.PlayerMode.FLOAT, view.getPlayerMode());
        // In FLOAT mode the view in the window is GONE, and the window's layout no longer gives it
        // space.
        assertEquals(View.GONE, view.getVisibility());
        module.jsmethod_backFramePlay(page.call("{}"));
        // Going back to the framed player restores WINDOW mode and shows the view again.
        assertEquals(SuperPlayerDef.PlayerMode.WINDOW, view.getPlayerMode());
        assertEquals(View.VISIBLE, view.getVisibility());
        module.jsmethod_backFenestrulePlay(page.call("{}"));
        // backFenestrulePlay returns from WINDOW to FLOAT.
        assertEquals(SuperPlayerDef.PlayerMode.FLOAT, view.getPlayerMode());

        module.jsmethod_closeFenestrulePlay(page.call("{}"));
        assertEquals(SuperPlayerDef.PlayerMode.WINDOW, view.getPlayerMode());
        // Closing the float sends fenestruleClosed to the fenestrule page as its first reply.
        assertEquals("fenestruleClosed", fenestrule.next().getString("eventType"));
    }

    @Test
    public void stateFollowsPauseResumeAndReset() throws Exception {
        SuperPlayerView view = configure();
        Page state = new Page();
        module.jsmethod_getPlayerState(state.call("{}"));
        // With nothing played, the state reply has no state key.
        assertFalse(state.next().has("state"));

        // The state is forced to PLAYING so that pause and resume act without any real playback.
        view.getMySuperPlayer().state = SuperPlayerDef.PlayerState.PLAYING;
        module.jsmethod_pausePlayer(state.call("{}"));
        module.jsmethod_getPlayerState(state.call("{}"));
        // Pause and resume are read back as the strings "pause" and "playing".
        assertEquals("pause", state.next().getString("state"));
        module.jsmethod_resumePlayer(state.call("{}"));
        module.jsmethod_getPlayerState(state.call("{}"));
        assertEquals("playing", state.next().getString("state"));
        module.jsmethod_resetPlayer(state.call("{}"));
        module.jsmethod_getPlayerState(state.call("{}"));
        // Reset returns to the no-state reply.
        assertFalse(state.next().has("state"));
    }

    @Test
    public void playbackSettingsReachThePlayer() throws Exception {
        SuperPlayerView view = configure();
        module.jsmethod_seekToTime(page.call("{toTime:42}"));
        // setRate reads its rate from the key toTime.
        module.jsmethod_setRate(page.call("{toTime:1.5}"));
        module.jsmethod_setLoop(page.call("{loop:true}"));
        module.jsmethod_setStartTime(page.call("{startTime:7}"));
        module.jsmethod_setPlayConfig(page.call("{}"));
        module.jsmethod_hideDanmu(page.call("{}"));
        module.jsmethod_isShowDynamicWater(page.call("{isShow:true}"));
        SuperPlayerView.SuperPlayer player = view.getMySuperPlayer();
        assertEquals(42, player.seekPosition);
        assertEquals(1.5f, player.rate, 0);
        assertTrue(player.getVodPlayer().loop);
        assertEquals(7f, player.getVodPlayer().startTime, 0);
        // setPlayConfig without params gives the player a config whose maxCacheItems is 5.
        assertEquals(5, player.getVodPlayer().config.maxCacheItems);
        assertFalse(view.getmFullScreenPlayer().danmuShown);
        // isShow true turns the dynamic watermark on.
        assertTrue(view.dynamicWatermarkShown);

        module.jsmethod_getPlayDuration(page.call("{}"));
        assertEquals(0, page.next().getDouble("playDuration"), 0);
        module.jsmethod_getCurrentTime(page.call("{}"));
        // With no media loaded, both duration and current time are reported as 0.
        assertEquals(0, page.next().getDouble("currentTime"), 0);
    }

    @Test
    public void keyFramesGoInAndComeBack() throws Exception {
        configure();
        // Each item is given as time and text.
        module.jsmethod_setKeyFrameDescList(page.call("{frameDescList:[{time:10,text:'intro'},{time:95,text:'end'}]}"));
        module.jsmethod_getKeyFrameDescList(page.call("{}"));
        JSONArray list = page.next().getJSONArray("keyFrameDescList");
        // Both items come back in the order they were set.
        assertEquals(2, list.length());
        assertEquals(95, list.getJSONObject(1).getInt("time"));
        // The item's text comes back under the key content.
        assertEquals("end", list.getJSONObject(1).getString("content"));
    }

    @Test
    public void coverImageComesFromAnFsPath() throws Exception {
        SuperPlayerView view = configure();
        File image = new File(module.makeRealPath("fs://cover.png"));
        image.getParentFile().mkdirs();
        // The stub drawable serves as a real PNG on disk.
        Files.copy(new File("stubs/res/drawable/superplayer_content_bg.png").toPath(), image.toPath());
        module.jsmethod_setCoverImage(page.call("{coverImage:'fs://cover.png'}"));
        // The background becomes a bitmap drawable of the copied image, which is 16 pixels wide.
        assertEquals(16, ((BitmapDrawable) view.getBackground()).getBitmap().getWidth());
    }

    @Test
    public void downloadsByUrlAreListedStoppedAndDeleted() throws Exception {
        // try-with-resources closes the server, which also opens any gate still closed.
        try (MediaServer media = new MediaServer()) {
            media.bodies.put("/done.mp4", new byte[1000]);
            media.bodies.put("/slow.mp4", new byte[4000]);
            CountDownLatch gate = new CountDownLatch(1);
            // The gate holds slow.mp4 after its first 2000 bytes, so that download can report
            // progress but cannot finish.
            media.gates.put("/slow.mp4", gate);
            module.jsmethod_addDownLoadListener(page.call("{}"));
            module.jsmethod_startDownLoad(page.call("{url:'" + media.url("/done.mp4") + "',username:'u'}"));
            // downloadMediaInfo comes from MouleUtils, so downloadSize is read from the media
            // info's getter; it equals the full 1000 bytes.
            JSONObject done = page.event("downloadFinish").getJSONObject("downloadMediaInfo");
            assertEquals(1000, done.getLong("downloadSize"));
            assertTrue(new File(done.getString("playPath")).isFile());

            module.jsmethod_startDownLoad(page.call("{url:'" + media.url("/slow.mp4") + "',username:'u'}"));
            JSONObject slow = page.event("downloadProgress").getJSONObject("downloadMediaInfo");
            // The media info taken from the progress event is passed back as is to name the
            // download to stop.
            module.jsmethod_stopDownload(page.call("{downloadMediaInfo:" + slow + "}"));
            page.event("downloadStop");
            // The gate is opened only after the stop, so the held handler can end.
            gate.countDown();

            Page list = new Page();
            module.jsmethod_getDownloadList(list.call("{}"));
            JSONArray infos = list.next().getJSONArray("downloadInfoList");
            JSONObject listed = null;
            // The list may hold other entries, so the finished download is found by its url.
            for (int i = 0; i < infos.length(); i++) {
                if (infos.getJSONObject(i).getString("url").equals(done.getString("url"))) {
                    listed = infos.getJSONObject(i);
                }
            }
            assertEquals(1000, listed.getLong("size"));
            // A finished download is listed with its full size and a progress of 1.0.
            assertEquals(1.0, listed.getDouble("progress"), 0);

            module.jsmethod_deleteDownloadFile(list.call("{downloadMediaInfo:" + done + "}"));
            assertTrue(list.next().getBoolean("status"));
            // Deleting removes the file at playPath.
            assertFalse(new File(done.getString("playPath")).exists());
            module.jsmethod_deleteDownloadFile(list.call("{downloadMediaInfo:" + done + "}"));
            // Deleting the same download a second time replies with status false.
            assertFalse(list.next().getBoolean("status"));
        }
    }

    @Test
    public void downloadByFileIdReportsTheMissingVodService() throws Exception {
        module.jsmethod_addDownLoadListener(page.call("{}"));
        // A fileId download with no reachable VOD service ends in a downloadError event, not in a
        // direct reply.
        module.jsmethod_startDownLoad(page.call("{appId:'1400',fileId:'f9',quality:'hd'}"));
        JSONObject error = page.event("downloadError");
        assertEquals("f9", error.getJSONObject("downloadMediaInfo").getString("fileId"));
        // The quality name "hd" comes back as the number 3 in the media info.
        assertEquals(3, error.getJSONObject("downloadMediaInfo").getInt("quality"));
        assertNotNull(error.getString("msg"));

        // With external storage not in the mounted state, the next fileId download sends nothing
        // at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        module.jsmethod_startDownLoad(page.call("{appId:'1400',fileId:'f10'}"));
        // isEmpty runs the main looper first, so a reply posted there would have arrived before
        // the check.
        assertTrue(page.isEmpty());
    }
}
