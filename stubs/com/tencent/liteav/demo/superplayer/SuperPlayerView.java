/*
 * Stand-in for Tencent's player UI kit (a renderer, not rebuilt): a real View that holds the state
 * the module sets and reads, and plays through the player SDK's stand-in, whose licence is refused,
 * so that every start of playback ends in onError.
 */
package com.tencent.liteav.demo.superplayer;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.dorrobex.tcsuperplayer.utils.MouleUtils;
import com.tencent.liteav.demo.superplayer.model.entity.DynamicWaterConfig;
import com.tencent.liteav.demo.superplayer.model.entity.PlayKeyFrameDescInfo;
import com.tencent.rtmp.TXVodPlayer;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

public class SuperPlayerView extends FrameLayout {
    private final SuperPlayer mSuperPlayer;
    private final FullScreenPlayer mFullScreenPlayer = new FullScreenPlayer();
    private final WindowPlayer mWindowPlayer = new WindowPlayer();
    private final ControllerCallback mControllerCallback = new ControllerCallback();
    private OnSuperPlayerViewCallback mPlayerViewCallback;
    private UZModuleContext mFenestruleListenerContext;
    private SuperPlayerDef.PlayerMode mPlayerMode = SuperPlayerDef.PlayerMode.WINDOW;
    public String title;
    public DynamicWaterConfig dynamicWaterConfig;
    public boolean backBtnShown = true;
    public boolean dynamicWatermarkShown;

    public interface OnSuperPlayerViewCallback {
        void onStartFullScreenPlay();

        void onStopFullScreenPlay();

        void onClickFloatCloseBtn();

        void onClickSmallReturnBtn();

        void onClickFullScreenReturnBtn();

        void onStartFloatWindowPlay();

        void onPlaying();

        void onPlayEnd();

        void onError(int code, String message);

        void onShowCacheListClick();
    }

    public SuperPlayerView(Context context) {
        super(context);
        mSuperPlayer = new SuperPlayer(new TXVodPlayer(context));
    }

    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
        mPlayerViewCallback = callback;
    }

    public void setFenestruleListenerContext(UZModuleContext context) {
        mFenestruleListenerContext = context;
    }

    /** Plays model.url, else the first of multiURLs, else the VOD file. */
    public void playWithModel(SuperPlayerModel model) {
        title = model.title;
        dynamicWaterConfig = model.dynamicWaterConfig;
        String url = model.url;
        if (TextUtils.isEmpty(url) && model.multiURLs != null && !model.multiURLs.isEmpty()) {
            url = model.multiURLs.get(0).url;
        }
        TXVodPlayer player = mSuperPlayer.getVodPlayer();
        int code = TextUtils.isEmpty(url) && model.videoId != null
                ? player.startVodPlay(model.appId, model.videoId.fileId, model.videoId.pSign)
                : player.startVodPlay(url);
        if (code != 0 && mPlayerViewCallback != null) {
            mPlayerViewCallback.onError(code, TXVodPlayer.MSG_LICENCE_REFUSED);
        }
    }

    public void switchPlayMode(SuperPlayerDef.PlayerMode mode) {
        SuperPlayerDef.PlayerMode old = mPlayerMode;
        mPlayerMode = mode;
        if (mPlayerViewCallback == null || old == mode) {
            return;
        }
        if (old == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            mPlayerViewCallback.onStopFullScreenPlay();
        }
        if (mode == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            mPlayerViewCallback.onStartFullScreenPlay();
        } else if (mode == SuperPlayerDef.PlayerMode.FLOAT) {
            mPlayerViewCallback.onStartFloatWindowPlay();
        }
    }

    public SuperPlayerDef.PlayerMode getPlayerMode() {
        return mPlayerMode;
    }

    public ControllerCallback getmControllerCallback() {
        return mControllerCallback;
    }

    public SuperPlayer getMySuperPlayer() {
        return mSuperPlayer;
    }

    public FullScreenPlayer getmFullScreenPlayer() {
        return mFullScreenPlayer;
    }

    public WindowPlayer getmWindowPlayer() {
        return mWindowPlayer;
    }

    /**
     * This stub only records the flag, unlike the kit, whose method shows or hides the back button
     * itself.
     */
    public void showOrHideBackBtn(boolean show) {
        backBtnShown = show;
    }

    public void showOrHideDynamicWatermarkView(boolean show) {
        dynamicWatermarkShown = show;
    }

    public void updateTitle(String title) {
        this.title = title;
    }

    /**
     * This stub only sets the state back to INIT, unlike the kit, whose resetPlayer also stops
     * playback and resets its views.
     */
    public void resetPlayer() {
        mSuperPlayer.state = SuperPlayerDef.PlayerState.INIT;
    }

    /** Nothing is held that needs freeing. */
    public void release() {
    }

    /**
     * This stub only changes the state from PLAYING to PAUSE, unlike the kit, whose onPause also
     * pauses the player.
     */
    public void onPause() {
        if (mSuperPlayer.state == SuperPlayerDef.PlayerState.PLAYING) {
            mSuperPlayer.state = SuperPlayerDef.PlayerState.PAUSE;
        }
    }

    public void onResume() {
        if (mSuperPlayer.state == SuperPlayerDef.PlayerState.PAUSE) {
            mSuperPlayer.state = SuperPlayerDef.PlayerState.PLAYING;
        }
    }

    /** The controls' actions. */
    public class ControllerCallback {

        public void onSwitchPlayMode(SuperPlayerDef.PlayerMode mode) {
            switchPlayMode(mode);
        }

        public void onBackPressed(SuperPlayerDef.PlayerMode mode) {
            switch (mode) {
                case FULLSCREEN:
                    switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
                    break;
                case WINDOW:
                    if (mPlayerViewCallback != null) {
                        mPlayerViewCallback.onClickSmallReturnBtn();
                    }
                    break;
                case FLOAT:
                    resetPlayer();
                    switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
                    if (mPlayerViewCallback != null) {
                        mPlayerViewCallback.onClickFloatCloseBtn();
                    }
                    if (mFenestruleListenerContext != null) {
                        MouleUtils.succes(mFenestruleListenerContext, "fenestruleClosed", -1, null);
                    }
                    break;
            }
        }
    }

    public static class SuperPlayer {
        private final TXVodPlayer mVodPlayer;
        public SuperPlayerDef.PlayerState state = SuperPlayerDef.PlayerState.INIT;
        public int seekPosition;
        public float rate = 1;

        SuperPlayer(TXVodPlayer vodPlayer) {
            mVodPlayer = vodPlayer;
        }

        public TXVodPlayer getVodPlayer() {
            return mVodPlayer;
        }

        public void seek(int position) {
            seekPosition = position;
        }

        public void setRate(float rate) {
            this.rate = rate;
        }

        public SuperPlayerDef.PlayerState getPlayerState() {
            return state;
        }
    }

    public static class FullScreenPlayer {
        public boolean danmuShown;
        public boolean snapshotShown;
        public boolean moreButtonShown;
        public boolean lockShown;
        private List<PlayKeyFrameDescInfo> keyFrameDescInfoList = new ArrayList<>();

        public void showDanmu(boolean show) {
            danmuShown = show;
        }

        public void hideDanmu() {
            danmuShown = false;
        }

        public void showSnapshot(boolean show) {
            snapshotShown = show;
        }

        public void showMoreButton(boolean show) {
            moreButtonShown = show;
        }

        public void showLock(boolean show) {
            lockShown = show;
        }

        public void updateKeyFrameDescInfo(List<PlayKeyFrameDescInfo> list) {
            keyFrameDescInfoList = list;
        }

        public List<PlayKeyFrameDescInfo> getmTXPlayKeyFrameDescInfoList() {
            return keyFrameDescInfoList;
        }
    }

    public static class WindowPlayer {
        public boolean layoutTopShown;

        public void showWindowLayoutTop(boolean show) {
            layoutTopShown = show;
        }
    }
}
