/*
 * Stand-in for Tencent's player UI kit: a VOD file of Tencent's cloud.
 */
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerVideoId {
    public String fileId;
    public String pSign;
}
