/*
 * Exposes a video player and a video downloader to script pages: each jsmethod_ call reads its
 * parameters from a UZModuleContext, drives one SuperPlayerView and the TXVodPlayer inside it, and
 * replies through MouleUtils on that same context. Contexts passed to addPlayerListener,
 * addFenestruleListener and addDownLoadListener are kept and reused later to push events. View
 * events arrive through mSuperPlayerViewCallback. Download events arrive through a static listener
 * shared by every module instance, which forwards them to the static context set by the most
 * recent addDownLoadListener call. Query methods share one scratch map that they fill, send and
 * then clear.
 */
package com.dorrobex.tcsuperplayer;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dorrobex.tcsuperplayer.utils.GsonUtils;
import com.dorrobex.tcsuperplayer.utils.LogUtil;
import com.dorrobex.tcsuperplayer.utils.MouleUtils;
import com.tencent.liteav.demo.superplayer.R;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.liteav.demo.superplayer.model.entity.DynamicWaterConfig;
import com.tencent.liteav.demo.superplayer.model.entity.PlayKeyFrameDescInfo;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXPlayerGlobalSetting;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.downloader.ITXVodDownloadListener;
import com.tencent.rtmp.downloader.TXVodDownloadDataSource;
import com.tencent.rtmp.downloader.TXVodDownloadManager;
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges script calls (jsmethod_*) to one SuperPlayerView held per module instance. Most methods
 * do nothing when the view is absent, so configPlayerView or initPlayer must run first.
 */
public class TCSuperPlayerModule extends UZModule {
    /**
     * Created lazily by configPlayerView or initPlayer and set back to null by closePlayer, so a
     * null check stands in for "no player yet".
     */
    private SuperPlayerView mSuperPlayerView;
    /**
     * Stored by addPlayerListener, but only while a view exists; every event in
     * mSuperPlayerViewCallback is dropped while this is null.
     */
    private UZModuleContext playerListenerContext;
    /**
     * Also handed to the view itself, which reports its own events on it.
     */
    private UZModuleContext fenestruleListenerContext;
    /**
     * Scratch reply map reused by the query methods; each one clears it after replying so that the
     * next reply does not carry keys left from an earlier one.
     */
    private LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
    /**
     * Last rect received; configPlayerView without a "rect" reuses these values, and before any
     * rect they are all 0.
     */
    private int x, y, w, h;
    /**
     * Filled lazily from TXVodDownloadManager.getInstance() by whichever download method runs
     * first.
     */
    private TXVodDownloadManager downloader;
    private final String TAG = TCSuperPlayerModule.class.getName();
    private static LinkedHashMap<String, Object> downloadHashMap = new LinkedHashMap<>();
    /**
     * Static, so one listener serves the downloads of every module instance and reads the static
     * downloadContext, not any instance field.
     */
    private static MyTXDownloadListener mTXDownloadListener = new MyTXDownloadListener();
    /**
     * Set by addDownLoadListener; the last call from any instance wins, and download events are
     * dropped while it is null.
     */
    private static UZModuleContext downloadContext;
    /**
     * These show/hide flags are read by configPlayerView, where each defaults to true.
     */
    private boolean isShowDanmu;
    private boolean isShowMoreButton;
    private boolean isShowSnapshot;
    private boolean isShowLock;
    private boolean isShowWindowLayoutTop;
    private boolean isShowBackBtn;
    /**
     * Cached from the view's player when the view is created; getPlayDuration, getCurrentTime and
     * setPlayConfig check this instead of the view, and closePlayer nulls it.
     */
    private TXVodPlayer mVodPlayer;
    /**
     * fixedOn and fixed are saved by configPlayerView so that resizePlayerView can reinsert the
     * view with the same placement settings.
     */
    private String fixedOn;
    private boolean fixed;

    public TCSuperPlayerModule(UZWebView webView) {
        super(webView);
    }

    /**
     * Forwards the licence URL and key to the player SDK, using the application context rather
     * than the activity.
     */
    public void jsmethod_setLicence(UZModuleContext moduleContext) {
        String licenceURL = moduleContext.optString("licenceURL");
        String licenceKey = moduleContext.optString("licenceKey");
        LogUtil.logd("[setLicence] licenceURL===" + licenceURL);
        TXLiveBase.getInstance().setLicence(context().getApplicationContext(), licenceURL, licenceKey);
    }

    /**
     * Points the player cache at "<external files dir>/txcache" with a maximum size of 200; when
     * external storage is unavailable, getExternalFilesDir returns null and nothing is set.
     */
    public void jsmethod_setCache(UZModuleContext moduleContext) {
        File externalFilesDir = context().getApplicationContext().getExternalFilesDir(null);
        if (externalFilesDir != null) {
            TXPlayerGlobalSetting.setCacheFolderPath(externalFilesDir.getPath() + "/txcache");
            LogUtil.logd("[setCache] cachePath ===" + externalFilesDir.getPath() + "/txcache");
            TXPlayerGlobalSetting.setMaxCacheSize(200);
        }
    }

    /**
     * FLAG_SECURE blocks screenshots and screen recording of the window; context() must be an
     * Activity, or the cast throws ClassCastException.
     */
    public void jsmethod_screen(UZModuleContext moduleContext) {
        ((Activity) context()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Steps run in order: secure flag, geometry, create the view once, insert it, apply control
     * flags, set the callback. For example, rect {x:0, y:80, w:360, h:200} gives 360 by 200 layout
     * params with left margin 0 and top margin 80. A second call reuses the same view and
     * reinserts it with the new params.
     */
    public void jsmethod_configPlayerView(UZModuleContext moduleContext) {
        ((Activity) context()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        JSONObject rect = moduleContext.optJSONObject("rect");
        if (rect != null) {
            x = rect.optInt("x");
            y = rect.optInt("y");
            w = rect.optInt("w");
            h = rect.optInt("h");
        }
        // The view is built only once, so a repeated call keeps the current playback and only
        // moves the view and changes its controls.
        if (mSuperPlayerView == null) {
            mSuperPlayerView = new SuperPlayerView(context());
            mVodPlayer = mSuperPlayerView.getMySuperPlayer().getVodPlayer();
            // Context.getDrawable(int) exists only from API 21 (LOLLIPOP), hence the guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mSuperPlayerView.setBackground(context().getDrawable(R.drawable.superplayer_content_bg));
            }
        }
        // A rect that omits w or h gives 0 from optInt, so that dimension of the view becomes 0.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(w, h);
        layoutParam.leftMargin = x;
        layoutParam.topMargin = y;
        fixedOn = moduleContext.optString("fixedOn");
        // fixed defaults to true when absent; fixedOn and fixed go to the platform's
        // insertViewToCurWindow unchanged.
        fixed = moduleContext.optBoolean("fixed", true);
        insertViewToCurWindow(mSuperPlayerView, layoutParam, fixedOn, fixed);
        // Each control defaults to shown, so the script has to pass false explicitly to hide one.
        isShowDanmu = moduleContext.optBoolean("isShowDanmu", true);
        isShowMoreButton = moduleContext.optBoolean("isShowMoreButton", true);
        isShowSnapshot = moduleContext.optBoolean("isShowSnapshot", true);
        isShowLock = moduleContext.optBoolean("isShowLock", true);
        isShowWindowLayoutTop = moduleContext.optBoolean("isShowWindowLayoutTop", true);
        isShowBackBtn = moduleContext.optBoolean("isShowBackBtn", true);
        mSuperPlayerView.getmFullScreenPlayer().showDanmu(isShowDanmu);
        mSuperPlayerView.getmFullScreenPlayer().showSnapshot(isShowSnapshot);
        mSuperPlayerView.getmFullScreenPlayer().showMoreButton(isShowMoreButton);
        mSuperPlayerView.getmFullScreenPlayer().showLock(isShowLock);
        mSuperPlayerView.getmWindowPlayer().showWindowLayoutTop(isShowWindowLayoutTop);
        mSuperPlayerView.showOrHideBackBtn(isShowBackBtn);
        mSuperPlayerView.setPlayerViewCallback(mSuperPlayerViewCallback);
    }

    /**
     * Turns view events into named events on playerListenerContext. Non-error events carry -1 and
     * null as code and message. Full-screen start and stop both send "fullScreenChanged" with no
     * field saying which one happened.
     */
    SuperPlayerView.OnSuperPlayerViewCallback mSuperPlayerViewCallback = new SuperPlayerView.OnSuperPlayerViewCallback() {
        @Override
        public void onStartFullScreenPlay() {
            LogUtil.logd("[OnSuperPlayerViewCallback] onStartFullScreenPlay====");
            if (playerListenerContext != null) {
                MouleUtils.succes(playerListenerContext, "fullScreenChanged", -1, null);
            }
        }

        @Override
        public void onStopFullScreenPlay() {
            LogUtil.logd("[OnSuperPlayerViewCallback] onStopFullScreenPlay====");
            if (playerListenerContext != null) {
                MouleUtils.succes(playerListenerContext, "fullScreenChanged", -1, null);
            }
        }

        @Override
        public void onClickFloatCloseBtn() {
            LogUtil.logd("[OnSuperPlayerViewCallback] onClickFloatCloseBtn====");
        }

        // The small-window return button and the full-screen return button both report the same
        // "back" event.
        @Override
        public void onClickSmallReturnBtn() {
            LogUtil.logd("[OnSuperPlayerViewCallback] onClickSmallReturnBtn====");
            if (playerListenerContext != null) {
                MouleUtils.succes(playerListenerContext, "back", -1, null);
            }
        }

        @Override
        public void onClickFullScreenReturnBtn() {
            LogUtil.logd("[OnSuperPlayerViewCallback] onClickFullScreenReturnBtn====");
            if (playerListenerContext != null) {
                MouleUtils.succes(playerListenerContext, "back", -1, null);
            }
        }

        @Override
        public void onStartFloatWindowPlay() {
            LogUtil.logd("[OnSuperPlayerViewCallback] onStartFloatWindowPlay====");

        }

        @Override
        public void onPlaying() {
            LogUtil.logd("[OnSuperPlayerViewCallback] onPlaying====");
            if (playerListenerContext != null) {
                MouleUtils.succes(playerListenerContext, "didStart", -1, null);
            }
        }

        @Override
        public void onPlayEnd() {
            LogUtil.logd("[OnSuperPlayerViewCallback] onPlayEnd====");
            if (playerListenerContext != null) {
                MouleUtils.succes(playerListenerContext, "didEnd", -1, null);
            }
        }

        @Override
        public void onError(int errorcode, String msg) {

            LogUtil.logd("[OnSuperPlayerViewCallback] onError====");
            if (playerListenerContext != null) {
                MouleUtils.succes(playerListenerContext, "error", errorcode, msg);
            }
        }

        @Override
        public void onShowCacheListClick() {

        }
    };

    /**
     * Needs configPlayerView to have run first so that the view, fixedOn and fixed are set.
     * Without "rect" or the view nothing changes.
     */
    public void jsmethod_resizePlayerView(UZModuleContext moduleContext) {
        JSONObject rect = moduleContext.optJSONObject("rect");
        if (rect != null && mSuperPlayerView != null) {
            x = rect.optInt("x");
            y = rect.optInt("y");
            w = rect.optInt("w");
            h = rect.optInt("h");
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(w, h);
            layoutParam.leftMargin = x;
            layoutParam.topMargin = y;
            insertViewToCurWindow(mSuperPlayerView, layoutParam, fixedOn, fixed);
        }
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike the GONE used when switching to floating
     * play.
     */
    public void jsmethod_hidePlayerView(UZModuleContext moduleContext) {
        if (mSuperPlayerView != null) {
            mSuperPlayerView.setVisibility(View.INVISIBLE);
        }
    }

    public void jsmethod_showPlayerView(UZModuleContext moduleContext) {
        if (mSuperPlayerView != null) {
            mSuperPlayerView.setVisibility(View.VISIBLE);
        }
    }

    public void jsmethod_hideDanmu(UZModuleContext moduleContext) {
        if (mSuperPlayerView != null) {
            mSuperPlayerView.getmFullScreenPlayer().hideDanmu();
        }
    }

    /**
     * Creates the view without inserting it, setting a background or setting the callback; a later
     * configPlayerView reuses this same view and does those steps.
     */
    public void jsmethod_initPlayer(UZModuleContext moduleContext) {
        if (mSuperPlayerView == null) {
            mSuperPlayerView = new SuperPlayerView(context());
            mVodPlayer = mSuperPlayerView.getMySuperPlayer().getVodPlayer();
        }
    }

    /**
     * Resets, releases and detaches the view and drops it, so a later configPlayerView or
     * initPlayer creates a new one.
     */
    public void jsmethod_closePlayer(UZModuleContext moduleContext) {
        if (mSuperPlayerView != null) {
            mSuperPlayerView.resetPlayer();
            mSuperPlayerView.release();
            removeViewFromCurWindow(mSuperPlayerView);
            mSuperPlayerView = null;
            mVodPlayer = null;
        }
    }

    /**
     * Builds one SuperPlayerModel from a single URL and/or a list of quality URLs. Caching is
     * turned on by the single-URL branch, or by the list branch once at least one entry is added.
     */
    public void jsmethod_playWithUrl(UZModuleContext moduleContext) {
        if (mSuperPlayerView == null) {
            return;
        }
        String videoURL = moduleContext.optString("videoURL");
        String title = moduleContext.optString("title");

        JSONArray multiVideoURLs = moduleContext.optJSONArray("multiVideoURLs");
        SuperPlayerModel superPlayerModel = new SuperPlayerModel();
        if (videoURL != null) {
            superPlayerModel.title = title;
            superPlayerModel.url = videoURL;
            mSuperPlayerView.updateTitle(title);
            superPlayerModel.isEnableCache = true;
        }
        // Each list entry needs both "url" and "qualityName"; an entry missing either throws
        // JSONException and is skipped, while the others are still added. For example [{url:"a",
        // qualityName:"HD"}, {url:"b"}] gives one entry.
        if (multiVideoURLs != null) {
            superPlayerModel.multiURLs = new ArrayList<SuperPlayerModel.SuperPlayerURL>(multiVideoURLs.length());
            for (int i = 0; i < multiVideoURLs.length(); i++) {
                try {
                    JSONObject json = multiVideoURLs.getJSONObject(i);
                    superPlayerModel.multiURLs.add(new SuperPlayerModel.SuperPlayerURL(json.getString("url"), json.getString("qualityName")));
                    superPlayerModel.isEnableCache = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // tipTextSize falls back to 30, and the color string falls back to "#80FFFFFF", which
        // UZUtility.parseCssColor turns into an int color.
        JSONObject dynamicWaterConfig = moduleContext.optJSONObject("dynamicWaterConfig");
        if (dynamicWaterConfig != null) {
            String tipText = dynamicWaterConfig.optString("tipText");
            int tipTextSize = dynamicWaterConfig.optInt("tipTextSize", 30);
            String tipTextColor = dynamicWaterConfig.optString("tipTextColor", "#80FFFFFF");
            superPlayerModel.dynamicWaterConfig = new DynamicWaterConfig(tipText, tipTextSize, UZUtility.parseCssColor(tipTextColor));
        }
        mSuperPlayerView.playWithModel(superPlayerModel);
    }

    /**
     * The model and watermark are built even when no view exists; playback starts only if the view
     * is present.
     */
    public void jsmethod_playWithTCloud(UZModuleContext moduleContext) {
        MySuperPlayerModel mySuperPlayerModel = new MySuperPlayerModel(moduleContext);
        JSONObject dynamicWaterConfig = moduleContext.optJSONObject("dynamicWaterConfig");
        if (dynamicWaterConfig != null) {
            String tipText = dynamicWaterConfig.optString("tipText");
            int tipTextSize = dynamicWaterConfig.optInt("tipTextSize", 30);
            String tipTextColor = dynamicWaterConfig.optString("tipTextColor", "#80FFFFFF");
            mySuperPlayerModel.getSuperPlayerModel().dynamicWaterConfig = new DynamicWaterConfig(tipText, tipTextSize, UZUtility.parseCssColor(tipTextColor));
        }
        if (null != mSuperPlayerView) {
            mSuperPlayerView.playWithModel(mySuperPlayerModel.getSuperPlayerModel());
        }
    }

    /**
     * Goes through the view's controller callback with FULLSCREEN rather than calling
     * switchPlayMode directly.
     */
    public void jsmethod_setPlayerFullScreen(UZModuleContext moduleContext) {
        if (mSuperPlayerView != null) {
            mSuperPlayerView.getmControllerCallback().onSwitchPlayMode(SuperPlayerDef.PlayerMode.FULLSCREEN);
        }
    }


    /**
     * Registration is lost if this is called before configPlayerView or initPlayer; closePlayer
     * leaves the stored context in place.
     */
    public void jsmethod_addPlayerListener(UZModuleContext moduleContext) {
        if (mSuperPlayerView != null) {
            playerListenerContext = moduleContext;
        }
    }

    public void jsmethod_resetPlayer(UZModuleContext moduleContext) {
        if (mSuperPlayerView != null) {
            mSuperPlayerView.resetPlayer();
        }
    }

    /**
     * Calls the view's onPause; resumePlayer calls the matching onResume.
     */
    public void jsmethod_pausePlayer(UZModuleContext moduleContext) {
        if (mSuperPlayerView != null) {
            mSuperPlayerView.onPause();
        }
    }

    /**
     * The integer is passed to the player's seek unchanged.
     */
    public void jsmethod_seekToTime(UZModuleContext moduleContext) {
        int toTime = moduleContext.optInt("toTime");
        if (mSuperPlayerView != null) {
            mSuperPlayerView.getMySuperPlayer().seek(toTime);
        }
    }

    public void jsmethod_setRate(UZModuleContext moduleContext) {
        // The double read from the context is narrowed to float for setRate.
        double rate = moduleContext.optDouble("toTime");
        if (mSuperPlayerView != null) {
            mSuperPlayerView.getMySuperPlayer().setRate((float) rate);
        }
    }

    public void jsmethod_resumePlayer(UZModuleContext moduleContext) {
        if (mSuperPlayerView != null) {
            mSuperPlayerView.onResume();
        }
    }

    /**
     * Builds one PlayKeyFrameDescInfo per array element from "time" and "text". An element that is
     * not a JSON object throws in the try block, but its default-valued info is still added, so
     * the list always has as many entries as the input. For example ["x", {time:5, text:"a"}]
     * gives two entries, the first with default fields.
     */
    public void jsmethod_setKeyFrameDescList(UZModuleContext moduleContext) {
        JSONArray frameDescList = moduleContext.optJSONArray("frameDescList");
        if (frameDescList != null && mSuperPlayerView != null) {
            List<PlayKeyFrameDescInfo> keyFrameDescInfoList = new ArrayList<>();
            for (int i = 0; i < frameDescList.length(); i++) {
                PlayKeyFrameDescInfo info = new PlayKeyFrameDescInfo();
                try {
                    info.time = frameDescList.getJSONObject(i).optInt("time");
                    info.content = frameDescList.getJSONObject(i).optString("text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                keyFrameDescInfoList.add(info);
            }
            mSuperPlayerView.getmFullScreenPlayer().updateKeyFrameDescInfo(keyFrameDescInfoList);
        }
    }

    public void jsmethod_getKeyFrameDescList(UZModuleContext moduleContext) {
        if (mSuperPlayerView != null) {
            // The list object itself goes into the reply map, which is then sent with
            // MouleUtils.succes and cleared.
            List<PlayKeyFrameDescInfo> keyFrameDescInfoList = mSuperPlayerView.getmFullScreenPlayer().getmTXPlayKeyFrameDescInfoList();
            linkedHashMap.put("keyFrameDescList", keyFrameDescInfoList);
            MouleUtils.succes(moduleContext, linkedHashMap, false);
            linkedHashMap.clear();
        }
    }

    /**
     * Maps PLAYING, PAUSE, END and LOADING to "playing", "pause", "stopped" and "buffering". For
     * any other state nothing is put, so the reply carries no "state" key.
     */
    public void jsmethod_getPlayerState(UZModuleContext moduleContext) {
        if (mSuperPlayerView != null) {
            SuperPlayerDef.PlayerState playerState = mSuperPlayerView.getMySuperPlayer().getPlayerState();
            switch (playerState) {
                case PLAYING:
                    //表示正在播放
                    linkedHashMap.put("state", "playing");
                    break;
                case PAUSE:
                    //表示暂停了
                    linkedHashMap.put("state", "pause");
                    break;
                case END:
                    //表示结束
                    linkedHashMap.put("state", "stopped");
                    break;
                case LOADING:
                    //表示缓冲中
                    linkedHashMap.put("state", "buffering");
                    break;
            }
            MouleUtils.successResult(moduleContext, linkedHashMap);
            linkedHashMap.clear();
        }
    }

    /**
     * A null or empty path is ignored. UZUtility.makeDrawable resolves the path against the widget
     * info, and the result replaces the background that configPlayerView set.
     */
    public void jsmethod_setCoverImage(UZModuleContext moduleContext) {
        String coverImage = moduleContext.optString("coverImage");
        if (coverImage != null && coverImage.length() > 0) {
            if (mSuperPlayerView != null) {
                Drawable drawable = UZUtility.makeDrawable(coverImage, getWidgetInfo());
                mSuperPlayerView.setBackground(drawable);
            }
        }
    }

    /**
     * Sets looping straight on the view's TXVodPlayer rather than through the view.
     */
    public void jsmethod_setLoop(UZModuleContext moduleContext) {
        boolean isLoop = moduleContext.optBoolean("loop");
        if (mSuperPlayerView != null) {
            mSuperPlayerView.getMySuperPlayer().getVodPlayer().setLoop(isLoop);
        }
    }

    /**
     * Passes the start time straight to the view's TXVodPlayer.
     */
    public void jsmethod_setStartTime(UZModuleContext moduleContext) {
        int startTime = moduleContext.optInt("startTime");
        if (mSuperPlayerView != null) {
            mSuperPlayerView.getMySuperPlayer().getVodPlayer().setStartTime(startTime);
        }
    }

    /**
     * Replies only while mVodPlayer is set; otherwise the script's callback never fires. Duration
     * is the float from TXVodPlayer.getDuration.
     */
    public void jsmethod_getPlayDuration(UZModuleContext moduleContext) {
        if (mVodPlayer != null) {
            float duration = mVodPlayer.getDuration();
            linkedHashMap.put("playDuration", duration);
            MouleUtils.successResult(moduleContext, linkedHashMap);
            linkedHashMap.clear();
        }
    }

    /**
     * Like getPlayDuration, replies only while mVodPlayer is set, using getCurrentPlaybackTime.
     */
    public void jsmethod_getCurrentTime(UZModuleContext moduleContext) {
        if (mVodPlayer != null) {
            float currentPlaybackTime = mVodPlayer.getCurrentPlaybackTime();
            linkedHashMap.put("currentTime", currentPlaybackTime);
            MouleUtils.successResult(moduleContext, linkedHashMap);
            linkedHashMap.clear();
        }
    }

    /**
     * Switches to FLOAT mode and hides the inline view with GONE, which removes it from layout;
     * backFramePlay makes it visible again and returns to WINDOW mode.
     */
    public void jsmethod_playFenestrule(UZModuleContext moduleContext) {
        if (mSuperPlayerView != null) {
            mSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.FLOAT);
            mSuperPlayerView.setVisibility(View.GONE);
        }
    }

    /**
     * Same as playFenestrule, but skipped when the view is already in FLOAT mode, so repeated
     * calls do not switch again.
     */
    public void jsmethod_backFenestrulePlay(UZModuleContext moduleContext) {
        if (mSuperPlayerView != null) {
            if (mSuperPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
                mSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.FLOAT);
                mSuperPlayerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the view visible before switching to WINDOW mode.
     */
    public void jsmethod_backFramePlay(UZModuleContext moduleContext) {
        if (mSuperPlayerView != null) {
            mSuperPlayerView.setVisibility(View.VISIBLE);
            mSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
        }
    }

    /**
     * Acts only in FLOAT mode, and ends floating play by calling the controller callback's
     * onBackPressed with FLOAT.
     */
    public void jsmethod_closeFenestrulePlay(UZModuleContext moduleContext) {
        LogUtil.logd("[closeFenestrulePlay]  mSuperPlayerView.getPlayerMode()======== "
                + (mSuperPlayerView != null ? mSuperPlayerView.getPlayerMode() : null));
        if (mSuperPlayerView != null) {
            if (mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FLOAT) {
                mSuperPlayerView.getmControllerCallback().onBackPressed(SuperPlayerDef.PlayerMode.FLOAT);
            }
        }
    }

    /**
     * Stored only while a view exists, and passed to the view so that it can report on it.
     */
    public void jsmethod_addFenestruleListener(UZModuleContext moduleContext) {
        if (mSuperPlayerView != null) {
            fenestruleListenerContext = moduleContext;
            mSuperPlayerView.setFenestruleListenerContext(fenestruleListenerContext);
        }
    }

    /**
     * isShow defaults to false, so calling without it hides the watermark view.
     */
    public void jsmethod_isShowDynamicWater(UZModuleContext moduleContext) {
        boolean isShow = moduleContext.optBoolean("isShow", false);
        if (mSuperPlayerView != null) {
            fenestruleListenerContext = moduleContext;
            mSuperPlayerView.showOrHideDynamicWatermarkView(isShow);
        }
    }

    /**
     * Ignores the call's parameters and applies a fixed TXVodPlayConfig (accurate seek on, 5 cache
     * items, progress interval 200, max buffer 50), replacing the player's whole config. It needs
     * mVodPlayer, so it does nothing before a view exists or after closePlayer.
     */
    public void jsmethod_setPlayConfig(UZModuleContext moduleContext) {
        if (null != mVodPlayer) {
            TXVodPlayConfig playConfig = new TXVodPlayConfig();
            playConfig.setEnableAccurateSeek(true);
            playConfig.setMaxCacheItems(5);
            playConfig.setProgressInterval(200);
            playConfig.setMaxBufferSize(50);
            mVodPlayer.setConfig(playConfig);
        }
    }

    /**
     * A "url" starting with "http" (which also covers "https") is downloaded directly; otherwise
     * appId plus fileId build a data source; with neither, the method returns before the listener
     * is set. For example appId "1400", fileId "f" and quality "sd" give a data source with
     * definition 2. A non-numeric appId makes Integer.parseInt throw NumberFormatException.
     */
    public void jsmethod_startDownLoad(UZModuleContext moduleContext) {
        int definition = 0;
        if (downloader == null) {
            downloader = TXVodDownloadManager.getInstance();
        }
        // Without external storage there is no download folder, so no download starts.
        File externalFilesDir = context().getApplicationContext().getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return;
        }
        // The download folder is set again on every call, under the same external files dir used
        // by setCache.
        downloader.setDownloadPath(externalFilesDir.getPath() + "/download");
        String url = moduleContext.optString("url");
        String appId = moduleContext.optString("appId");
        String fileId = moduleContext.optString("fileId");
        String psign = moduleContext.optString("psign");
        String quality = moduleContext.optString("quality");
        String username = moduleContext.optString("username");
        // quality code passed to the download data source
        switch (quality) {
            case "hd":
                definition = 3;
                break;
            case "sd":
                definition = 2;
                break;
            case "flu":
                definition = 1;
                break;
            case "od":
                definition = 0;
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            downloader.startDownloadUrl(url, username);
        } else if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(fileId)) {
            TXVodDownloadDataSource mediaSource = new TXVodDownloadDataSource(Integer.parseInt(appId), fileId, definition, psign, username);
            downloader.startDownload(mediaSource);
        } else {
            return;
        }
        // The shared static listener is attached after each successful start, so events reach
        // downloadContext whichever instance started the download.
        downloader.setListener(mTXDownloadListener);
    }

    /**
     * Stores the context statically, so it replaces any context registered from any instance.
     */
    public void jsmethod_addDownLoadListener(UZModuleContext moduleContext) {
        downloadContext = moduleContext;
    }

    /**
     * Rebuilds a TXVodDownloadMediaInfo from the JSON string with Gson, asks the manager to delete
     * it, and replies {status: boolean}; an empty string gives no reply.
     */
    public void jsmethod_deleteDownloadFile(UZModuleContext moduleContext) {
        String downloadMediaInfo = moduleContext.optString("downloadMediaInfo");
        LogUtil.logd("[deleteDownloadFile] ------------");
        if (!TextUtils.isEmpty(downloadMediaInfo)) {
            if (downloader == null) {
                downloader = TXVodDownloadManager.getInstance();
            }
            TXVodDownloadMediaInfo txVodDownloadMediaInfo = GsonUtils.fromJson(downloadMediaInfo, TXVodDownloadMediaInfo.class);
            LogUtil.logd("[deleteDownloadFile] downloadMediaInfo====" + txVodDownloadMediaInfo.isDownloadFinished());
            boolean status = downloader.deleteDownloadMediaInfo(txVodDownloadMediaInfo);
            linkedHashMap.put("status", status);
            MouleUtils.successResult(moduleContext, linkedHashMap);
            linkedHashMap.clear();
        }
    }

    /**
     * Always replies with "downloadInfoList", which is an empty array when the manager returns
     * null or an empty list. Gson serializes fields, not getters, so progress and downloadSize are
     * read through their getters and added under their own keys.
     */
    public void jsmethod_getDownloadList(UZModuleContext moduleContext) {
        if (downloader == null) {
            downloader = TXVodDownloadManager.getInstance();
        }
        JSONArray jsonArray = new JSONArray();
        List<TXVodDownloadMediaInfo> downloadMediaInfoList = downloader.getDownloadMediaInfoList();
        if (downloadMediaInfoList != null && downloadMediaInfoList.size() > 0) {
            try {
                for (TXVodDownloadMediaInfo mediaInfo : downloadMediaInfoList) {
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(mediaInfo));
                    jsonObject.put("progress", mediaInfo.getProgress());
                    jsonObject.put("downloadSize", mediaInfo.getDownloadSize());
                    jsonArray.put(jsonObject);
                    // Serializes the media info a second time only to log it.
                    LogUtil.logd("[getDownloadList] downloadList===" + new JSONObject(GsonUtils.toJson(mediaInfo)));
                }
                linkedHashMap.put("downloadInfoList", jsonArray);
                MouleUtils.successResult(moduleContext, linkedHashMap);
                linkedHashMap.clear();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            linkedHashMap.put("downloadInfoList", jsonArray);
            MouleUtils.successResult(moduleContext, linkedHashMap);
            linkedHashMap.clear();
        }


    }

    /**
     * Rebuilds the media info from JSON with Gson, stops that download, and re-attaches the shared
     * listener so that the stop event reaches downloadContext.
     */
    public void jsmethod_stopDownload(UZModuleContext moduleContext) {
        if (downloader == null) {
            downloader = TXVodDownloadManager.getInstance();
        }
        String downloadMediaInfo = moduleContext.optString("downloadMediaInfo");
        LogUtil.logd("[stopDownload] ------------");
        if (!TextUtils.isEmpty(downloadMediaInfo)) {
            TXVodDownloadMediaInfo txVodDownloadMediaInfo = GsonUtils.fromJson(downloadMediaInfo, TXVodDownloadMediaInfo.class);
            LogUtil.logd("[stopDownload] downloadMediaInfo====" + txVodDownloadMediaInfo.isDownloadFinished());
            downloader.stopDownload(txVodDownloadMediaInfo);
            downloader.setListener(mTXDownloadListener);
        }
    }

    /**
     * Holds no reference to a module instance; each event is forwarded under its own name with
     * code -1 and a null message, except errors, which carry the SDK's code and message, and every
     * event includes the media info.
     */
    private static class MyTXDownloadListener implements ITXVodDownloadListener {
        @Override
        public void onDownloadStart(TXVodDownloadMediaInfo txVodDownloadMediaInfo) {
            if (downloadContext != null) {
                MouleUtils.succes(downloadContext, "downloadStart", -1, null, txVodDownloadMediaInfo);
            }
        }

        @Override
        public void onDownloadProgress(TXVodDownloadMediaInfo mediaInfo) {
            if (downloadContext != null) {
                MouleUtils.succes(downloadContext, "downloadProgress", -1, null, mediaInfo);
            }
        }

        @Override
        public void onDownloadStop(TXVodDownloadMediaInfo mediaInfo) {
            LogUtil.logd("onDownloadStop----------------------");
            if (downloadContext != null) {
                MouleUtils.succes(downloadContext, "downloadStop", -1, null, mediaInfo);
            }
        }

        @Override
        public void onDownloadFinish(TXVodDownloadMediaInfo txVodDownloadMediaInfo) {
            LogUtil.logd("onDownloadFinish txVodDownloadMediaInfo===" + txVodDownloadMediaInfo.isDownloadFinished());
            if (downloadContext != null) {
                MouleUtils.succes(downloadContext, "downloadFinish", -1, null, txVodDownloadMediaInfo);
            }
        }

        @Override
        public void onDownloadError(TXVodDownloadMediaInfo mediaInfo, int errorCode, String errorMsg) {
            LogUtil.logd("onDownloadError----------------------");
            if (downloadContext != null) {
                MouleUtils.succes(downloadContext, "downloadError", errorCode, errorMsg, mediaInfo);
            }

        }

        @Override
        public int hlsKeyVerify(TXVodDownloadMediaInfo mediaInfo, String url, byte[] encryptedData) {
            return 0;
        }

    }
}
