/*
 * Stand-in for the APICloud engine's page window (the host program that loads the modules is not
 * rebuilt): a RelativeLayout that the modules put their views into.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.RelativeLayout;

public class UZWebView extends RelativeLayout {

    public UZWebView(Activity activity) {
        super(activity);
    }
}
