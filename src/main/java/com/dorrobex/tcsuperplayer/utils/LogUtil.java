/*
 * Static logging helpers that write to Android's log under one fixed tag, plus a timer that
 * reports seconds between calls and an append-only file log. The Logcat methods are gated by the
 * constant DEBUG, while writeToFile is gated by IN_DEBUG, which setDebug can change at run time.
 */
package com.dorrobex.tcsuperplayer.utils;

import android.util.Log;

import com.dorrobex.tcsuperplayer.TCSuperPlayerModule;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
    private static final String TAG = TCSuperPlayerModule.class.getName();

    private static final boolean DEBUG = true;
    /**
     * Used only by nowTimeFormatStr to prefix each line written to the log file.
     */
    private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
    private static boolean IN_DEBUG = true;

    public static void log(String tag, String msg) {
        // Prefixing "" turns a null msg into the text "null" rather than passing null to Log.
        if (DEBUG) Log.i(tag, "" + msg);
    }

    public static void logi(String msg) {
        if (DEBUG) Log.i(TAG, "" + msg);
    }

    public static void logd(String msg) {
        if (DEBUG) Log.d(TAG, "" + msg);
    }

    public static void logw(String msg) {
        if (DEBUG) Log.w(TAG, "" + msg);
    }

    public static void loge(String msg) {
        if (DEBUG) Log.e(TAG, "" + msg);
    }

    public static void logv(String msg) {
        if (DEBUG) Log.v(TAG, "" + msg);
    }

    static long sLastTimeCamp = System.currentTimeMillis();

    public static void logTimeCamp(String msg) {
        long now = System.currentTimeMillis();
        // Whole seconds since the previous call, truncated: 2500 ms gives 2.
        int cost = (int) ((now - sLastTimeCamp) / 1000);
        sLastTimeCamp = now;
        Log.v(TAG, cost + "s, " + msg);
    }

    private static String nowTimeFormatStr() {
        return formatter.format(new Date());
    }

    public static void setDebug(boolean b) {
        IN_DEBUG = b;
    }

    public final static void writeToFile(String msg) {
        if (!IN_DEBUG) return;
        logv(msg);
        try {
            String savePath = UZUtility.getExternaStoragePath() + ".timer/";
            File file = new File(savePath, "info.log");
            // Creates the .timer directory on first use so FileOutputStream can open the file.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // Append mode keeps earlier lines, and try-with-resources closes the stream even if
            // the write fails.
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write((nowTimeFormatStr() + ":" + msg + "\n").getBytes());
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
