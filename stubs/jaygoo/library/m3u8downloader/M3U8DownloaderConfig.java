/*
 * Small working replacement for the m3u8 downloader library: its settings, shared by every
 * download that starts after they are set.
 */
package jaygoo.library.m3u8downloader;

import android.content.Context;

public class M3U8DownloaderConfig {
    private static final M3U8DownloaderConfig config = new M3U8DownloaderConfig();
    static String saveDir;
    static boolean debugMode;
    static int threadCount = 3;
    static int connTimeout = 10000;

    public static M3U8DownloaderConfig build(Context context) {
        return config;
    }

    public M3U8DownloaderConfig setSaveDir(String dir) {
        saveDir = dir;
        return this;
    }

    public M3U8DownloaderConfig setDebugMode(boolean debug) {
        debugMode = debug;
        return this;
    }

    public M3U8DownloaderConfig setThreadCount(int count) {
        threadCount = count;
        return this;
    }

    /** In milliseconds, for connecting and for each read. */
    public M3U8DownloaderConfig setConnTimeout(int timeout) {
        connTimeout = timeout;
        return this;
    }

    public static String getSaveDir() {
        return saveDir;
    }
}
