/*
 * Stand-in for Tencent's LiteAV player SDK: the VOD player. It renders nothing; a start of
 * playback fails while the licence isn't valid, which with the refusing licence server is always.
 */
package com.tencent.rtmp;

import android.content.Context;

public class TXVodPlayer {
    /** The stand-in's own error: the licence server refused the licence, so nothing plays. */
    public static final int ERR_LICENCE_REFUSED = -100;
    public static final String MSG_LICENCE_REFUSED = "licence refused by the licence server, nothing plays";

    public TXVodPlayConfig config;
    public boolean loop;
    public float startTime;

    public TXVodPlayer(Context context) {
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    /** 0 when playback starts, else an error code. */
    public int startVodPlay(String url) {
        return TXLiveBase.getInstance().isLicenceValid() ? 0 : ERR_LICENCE_REFUSED;
    }

    /** A VOD file of Tencent's cloud: 0 when playback starts, else an error code. */
    public int startVodPlay(int appId, String fileId, String pSign) {
        return TXLiveBase.getInstance().isLicenceValid() ? 0 : ERR_LICENCE_REFUSED;
    }

    /** Seconds played: none, as nothing plays. */
    public float getDuration() {
        return 0;
    }

    /**
     * Always 0 in this stub, whereas the SDK's player gives the position reached, in seconds.
     */
    public float getCurrentPlaybackTime() {
        return 0;
    }
}
