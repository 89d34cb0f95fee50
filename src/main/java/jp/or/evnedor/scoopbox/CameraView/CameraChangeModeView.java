/*
 * Moves an icon between two precomputed positions, the top of its parent for photo mode and the
 * bottom for video mode, and keeps its x and size. createChangeModeButton must run first, because
 * it stores the view and builds both rectangles from the current layout.
 */
package jp.or.evnedor.scoopbox.CameraView;

import android.view.View;

import jp.co.calrotec.framework.layoututil.AbsoluteLayoutUtil;
import jp.co.calrotec.framework.rect.IRect;

public class CameraChangeModeView {
    public final static int videoMode = 0;
    public final static int photoMode = 1;
    private View iconView;
    private IRect videoModeRect;
    private IRect photoModeRect;

    public void createChangeModeButton(View parentView, View iconView) {
        this.iconView = iconView;

        IRect iconRect = AbsoluteLayoutUtil.getRect(iconView);

        photoModeRect = new IRect(iconRect);
        photoModeRect.y = 0;

        videoModeRect = new IRect(iconRect);
        IRect parentRect = AbsoluteLayoutUtil.getRect(parentView);
        videoModeRect.y = parentRect.height - iconRect.height;
    }

    public void show(boolean isShow) {
        if (isShow) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.INVISIBLE);
        }
    }

    public void changeMode(int mode) {
        IRect rect;
        if (mode == videoMode) {
            rect = videoModeRect;
        } else {
            rect = photoModeRect;
        }
        AbsoluteLayoutUtil.setRect(iconView, rect);
    }
}
