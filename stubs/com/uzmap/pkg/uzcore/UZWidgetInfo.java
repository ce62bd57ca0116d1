/*
 * Stand-in for the APICloud engine's widget info: where the app's fs:// and widget:// folders lie.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWidgetInfo {
    private final String root;

    public UZWidgetInfo(Context context) {
        root = context.getFilesDir().getPath() + "/";
    }

    /** fs://x becomes the folder fs/ under the app's files dir plus x, widget://x likewise. */
    public String makeRealPath(String path) {
        if (path.startsWith("fs://")) {
            return root + "fs/" + path.substring(5);
        }
        if (path.startsWith("widget://")) {
            return root + "widget/" + path.substring(9);
        }
        return path;
    }
}
