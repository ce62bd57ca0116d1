/*
 * Stand-in for the APICloud engine's module base class: it gives a module its Activity, resolves
 * fs:// and widget:// paths, and puts views into the page's window.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UZWidgetInfo;

public class UZModule {
    private final UZWebView webView;
    private final UZWidgetInfo widgetInfo;

    public UZModule(UZWebView webView) {
        this.webView = webView;
        this.widgetInfo = new UZWidgetInfo(webView.getContext());
    }

    public Context context() {
        return webView.getContext();
    }

    public String makeRealPath(String path) {
        return widgetInfo.makeRealPath(path);
    }

    public UZWidgetInfo getWidgetInfo() {
        return widgetInfo;
    }

    /** Puts the view into the window at the given place; a view already there is moved. */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        if (view.getParent() == webView) {
            view.setLayoutParams(params);
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        webView.addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        webView.removeView(view);
    }
}
