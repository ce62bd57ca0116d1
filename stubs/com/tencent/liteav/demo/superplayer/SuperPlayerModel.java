/*
 * Stand-in for Tencent's player UI kit: what to play.
 */
package com.tencent.liteav.demo.superplayer;

import com.tencent.liteav.demo.superplayer.model.entity.DynamicWaterConfig;

import java.util.List;

public class SuperPlayerModel {
    public String title;
    public int appId;
    public String url;
    public List<SuperPlayerURL> multiURLs;
    public SuperPlayerVideoId videoId;
    public boolean isEnableCache;
    public DynamicWaterConfig dynamicWaterConfig;

    public static class SuperPlayerURL {
        public String url;
        public String qualityName;

        public SuperPlayerURL(String url, String qualityName) {
            this.url = url;
            this.qualityName = qualityName;
        }
    }
}
