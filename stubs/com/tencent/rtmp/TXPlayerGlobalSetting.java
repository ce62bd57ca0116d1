/*
 * Stand-in for Tencent's LiteAV player SDK: the global player settings, kept as given.
 */
package com.tencent.rtmp;

public class TXPlayerGlobalSetting {
    public static String cacheFolderPath;
    public static int maxCacheSize;

    public static void setCacheFolderPath(String path) {
        cacheFolderPath = path;
    }

    public static void setMaxCacheSize(int size) {
        maxCacheSize = size;
    }
}
