/*
 * getRect reads position and size from a view's layout params, and setRect always installs new
 * AbsoluteLayout params built from an IRect.
 */
package jp.co.calrotec.framework.layoututil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import jp.co.calrotec.framework.rect.IRect;

/**
 * Reads and writes a view's AbsoluteLayout.LayoutParams as an IRect.
 */
public class AbsoluteLayoutUtil {
    public static IRect getRect(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof AbsoluteLayout.LayoutParams) {
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) params;
            return new IRect(lp.x, lp.y, lp.width, lp.height);
        }
        // Any other params give origin 0,0, and width or height may be the MATCH_PARENT or
        // WRAP_CONTENT constants.
        return new IRect(0, 0, params.width, params.height);
    }

    public static void setRect(View view, IRect rect) {
        // This constructor takes width and height before x and y.
        view.setLayoutParams(new AbsoluteLayout.LayoutParams(rect.width, rect.height, rect.x, rect.y));
    }
}
