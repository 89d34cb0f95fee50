/*
 * Reads the safe insets of the display cutout from an activity's root window insets into one
 * shared instance, which screens then query through the getters. The values stay 0 until
 * updateInset runs, and each call replaces all four.
 */
package jp.or.evnedor.scoopbox.services;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * The display cutout's safe insets in px, read once in portrait; 0 without a cutout or below API 28.
 */
public class CutOutManager {
    private static CutOutManager instance = new CutOutManager();
    private int top = 0;
    private int bottom = 0;
    private int left = 0;
    private int right = 0;

    private CutOutManager() {}

    public static CutOutManager shared() {
        return instance;
    }

    public void updateInset(Activity activity) {
        // Resets first, so a device below API 28, a view with no root insets yet, or no cutout
        // leaves zeros instead of the previous reading.
        top = bottom = left = right = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout != null) {
            top = cutout.getSafeInsetTop();
            bottom = cutout.getSafeInsetBottom();
            left = cutout.getSafeInsetLeft();
            right = cutout.getSafeInsetRight();
        }
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    // 縦向きでカットアウトがあるか
    public boolean isCutoutVerticalSettings() {
        // Only top and bottom count, so a cutout whose safe insets lie only on the left or right
        // gives false.
        return top > 0 || bottom > 0;
    }
}
