/*
 * Draws a rule-of-thirds grid into an AbsoluteLayout: two white horizontal lines at one and two
 * thirds of its height, and two vertical lines at the same fractions of its width, each gridHeight
 * pixels thick.
 */
package jp.or.evnedor.scoopbox.CameraView;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import jp.co.calrotec.framework.layoututil.AbsoluteLayoutUtil;
import jp.co.calrotec.framework.rect.IRect;

public class CameraGridView {
    private static final int gridHeight = 1;
    private ViewGroup baseView;

    public void addGrids(AbsoluteLayout baseView, Activity activity) {
        this.baseView = baseView;

        IRect baseRect = AbsoluteLayoutUtil.getRect(baseView);
        for(int i = 0; i < 2; i++) {
            baseView.addView(createHorizontalSubview(baseRect, i, activity));
        }
        for(int i = 0; i < 2; i++) {
            baseView.addView(createVerticalSubview(baseRect, i, activity));
        }
    }

    // gridHeight分の太さの分割線をつくる
    private View createHorizontalSubview(IRect base, int index, Activity activity) {

        // Index 0 sits at height/3 and index 1 at 2*height/3, e.g. a 900 px base gives y 300 and
        // 600. Integer division truncates.
        IRect rect = new IRect(0, base.height * (index + 1) / 3, base.width, gridHeight);

        View view = new View(activity);
        view.setBackgroundColor(Color.WHITE);
        AbsoluteLayoutUtil.setRect(view, rect);
        return view;
    }

    private View createVerticalSubview(IRect base, int index, Activity activity) {

        IRect rect = new IRect(base.width * (index + 1) / 3, 0, gridHeight, base.height);

        View view = new View(activity);
        view.setBackgroundColor(Color.WHITE);
        AbsoluteLayoutUtil.setRect(view, rect);
        return view;
    }

    public void removeAllGrids() {
        // Removes every child of the stored layout, not only the lines, and needs addGrids to have
        // run first.
        baseView.removeAllViews();
    }
}
