/*
 * Small working replacement for the m3u8 downloader library: one download and how far it is.
 */
package jaygoo.library.m3u8downloader.bean;

import jaygoo.library.m3u8downloader.utils.MD5Utils;

import java.util.Locale;

public class M3U8Task {
    public static final int PENDING = -1;
    public static final int PREPARE = 1;
    public static final int DOWNLOADING = 2;
    public static final int SUCCESS = 3;
    public static final int ERROR = 4;
    public static final int PAUSE = 5;

    private final String url;
    private volatile int state;
    private volatile float progress;
    private long totalSize;

    public M3U8Task(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoId() {
        return MD5Utils.encode(url);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** From 0 to 1. */
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getFormatTotalSize() {
        return String.format(Locale.US, "%.2fMB", totalSize / 1024f / 1024f);
    }
}
