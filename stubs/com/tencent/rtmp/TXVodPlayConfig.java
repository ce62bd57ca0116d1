/*
 * Stand-in for Tencent's LiteAV player SDK: a VOD player's settings, kept as given.
 */
package com.tencent.rtmp;

public class TXVodPlayConfig {
    public boolean enableAccurateSeek;
    public int maxCacheItems;
    public int progressInterval;
    public float maxBufferSize;

    public void setEnableAccurateSeek(boolean enableAccurateSeek) {
        this.enableAccurateSeek = enableAccurateSeek;
    }

    public void setMaxCacheItems(int maxCacheItems) {
        this.maxCacheItems = maxCacheItems;
    }

    public void setProgressInterval(int progressInterval) {
        this.progressInterval = progressInterval;
    }

    public void setMaxBufferSize(float maxBufferSize) {
        this.maxBufferSize = maxBufferSize;
    }
}
