/*
 * Stand-in for Tencent's player UI kit: a described point on the progress bar.
 */
package com.tencent.liteav.demo.superplayer.model.entity;

public class PlayKeyFrameDescInfo {
    public int time;
    public String content;
}
