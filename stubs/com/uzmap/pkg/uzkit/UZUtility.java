/*
 * Stand-in for the APICloud engine's utilities that the modules call.
 */
package com.uzmap.pkg.uzkit;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.uzmap.pkg.uzcore.UZWidgetInfo;

import java.io.File;

public class UZUtility {

    /** "#RGB", "#RRGGBB" or "#AARRGGBB". */
    public static int parseCssColor(String color) {
        if (color.length() == 4) {
            color = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2)
                    + color.charAt(3) + color.charAt(3);
        }
        return Color.parseColor(color);
    }

    /** A drawable of the image file the path names, or null when there is none. */
    public static Drawable makeDrawable(String path, UZWidgetInfo widgetInfo) {
        File file = new File(widgetInfo.makeRealPath(path));
        if (!file.isFile()) {
            return null;
        }
        return new BitmapDrawable(null, BitmapFactory.decodeFile(file.getPath()));
    }

    public static String getExternaStoragePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }
}
