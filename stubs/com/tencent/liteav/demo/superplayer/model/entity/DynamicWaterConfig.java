/*
 * Stand-in for Tencent's player UI kit: the moving watermark's text.
 */
package com.tencent.liteav.demo.superplayer.model.entity;

public class DynamicWaterConfig {
    public String tipText;
    public int tipTextSize;
    public int tipTextColor;

    public DynamicWaterConfig(String tipText, int tipTextSize, int tipTextColor) {
        this.tipText = tipText;
        this.tipTextSize = tipTextSize;
        this.tipTextColor = tipTextColor;
    }
}
