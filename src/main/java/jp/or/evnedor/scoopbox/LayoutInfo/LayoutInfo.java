/*
 * Holds the reference screen width and height, 320 by 568, as floats.
 */
package jp.or.evnedor.scoopbox.LayoutInfo;

/**
 * 基準となる画面の横縦幅
 */
public class LayoutInfo {
    public static final float originalWidth = 320f;
    public static final float originalHeight = 568f;
}
