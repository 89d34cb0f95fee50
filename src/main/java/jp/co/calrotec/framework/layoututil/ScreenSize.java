package jp.co.calrotec.framework.layoututil;

import android.app.Activity;
import android.graphics.Point;

/**
 * The real display size, bars included, in the current orientation.
 */
public class ScreenSize {
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }
}
