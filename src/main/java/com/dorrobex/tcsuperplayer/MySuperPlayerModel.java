/*
 * Builds a player model from a module call's parameters: title, appId, fileId and psign are read
 * from the context, non-empty ones are copied onto a SuperPlayerModel and its video id, and
 * callers fetch the result through getSuperPlayerModel.
 */
package com.dorrobex.tcsuperplayer;

import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerVideoId;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class MySuperPlayerModel {
    private SuperPlayerModel superPlayerModel;

    public MySuperPlayerModel(UZModuleContext moduleContext) {
        String title = moduleContext.optString("title");
        String appId = moduleContext.optString("appId");
        String fileId = moduleContext.optString("fileId");
        String psign = moduleContext.optString("psign");
        superPlayerModel = new SuperPlayerModel();
        SuperPlayerVideoId superPlayerVideoId = new SuperPlayerVideoId();

        // Null or empty values are skipped, so the model keeps its own defaults for those fields.
        if (title != null && title.length() > 0) {
            superPlayerModel.title = title;
        }
        if (appId != null && appId.length() > 0) {
            // appId must be a decimal integer string; a value such as "abc" makes Integer.parseInt
            // throw NumberFormatException out of the constructor.
            superPlayerModel.appId = Integer.parseInt(appId);
        }
        if (fileId != null && fileId.length() > 0) {
            superPlayerVideoId.fileId = fileId;
        }
        if (psign != null && psign.length() > 0) {
            superPlayerVideoId.pSign = psign;
        }
        // The video id is attached even when both fileId and psign were skipped.
        superPlayerModel.videoId = superPlayerVideoId;
        superPlayerModel.isEnableCache = true;
    }

    public SuperPlayerModel getSuperPlayerModel() {
        return superPlayerModel;
    }
}
