/*
 * Mutable holder of screen width, height and density in public fields.
 */
package com.zalnolor.util;

public class ScreenInfo {
    /**
     * 屏幕宽
     */
    public int screenWidth;
    /**
     * 屏幕高
     */
    public int screenHeight;
    /**
     * 像素比例
     */
    public float screenDensity;
}
