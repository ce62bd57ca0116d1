/*
 * Stand-in for Tencent's LiteAV player SDK: one entry of the offline downloads. Its fields are
 * what Gson writes for the page and reads back from it.
 */
package com.tencent.rtmp.downloader;

import java.util.Objects;

public class TXVodDownloadMediaInfo {
    static final int STATE_INIT = 0;
    static final int STATE_START = 1;
    static final int STATE_STOP = 2;
    static final int STATE_ERROR = 3;
    static final int STATE_FINISH = 4;

    String url;
    int appId;
    String fileId;
    int quality;
    String userName;
    String playPath;
    long size;
    long downloadSize;
    volatile int downloadState = STATE_INIT;

    public boolean isDownloadFinished() {
        return downloadState == STATE_FINISH;
    }

    public float getProgress() {
        return size > 0 ? (float) downloadSize / size : 0;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    /** The same download: by url, or by appId, fileId and quality, and by userName. */
    boolean sameAs(TXVodDownloadMediaInfo other) {
        return Objects.equals(url, other.url) && appId == other.appId && Objects.equals(fileId, other.fileId)
                && quality == other.quality && Objects.equals(userName, other.userName);
    }
}
