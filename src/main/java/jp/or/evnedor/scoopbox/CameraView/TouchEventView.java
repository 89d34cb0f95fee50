/*
 * Touch layer over the camera preview that handles pinch zoom and tap to focus. initView must run
 * first: it stores the camera manager and parent, and it turns each feature on only if the camera
 * supports it. Pinch factors multiply the current zoom ratio. A single-finger tap, when manual
 * focus is enabled, sends the point to the camera and adds an animated focus frame to the parent.
 */
package jp.or.evnedor.scoopbox.CameraView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.co.calrotec.framework.CameraManager.CameraManagerWithCameraX;
import jp.or.evnedor.scoopbox.R;

public class TouchEventView extends View {
    private CameraManagerWithCameraX cameraManager = null;
    private ViewGroup parentView;
    private ScaleGestureDetector scaleGestureDetector = null;
    private int maxZoomLevel;
    private int lastZoomLevel = 1;
    private float baseDistance = -1.0f;
    private int initZoomLevel = 1;
    private float screenWidth;
    private boolean isMultiTouch = false;
    private boolean isSupportManualFocus = false;
    private boolean isManualFocusEnable = false;
    static final int FOCUS_RECT_RADIUS = 32; // タッチ点からの半径（dp単位）

    private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener
            = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous scale event, so multiplying by the current
            // ratio compounds it, e.g. ratio 2.0 and factor 1.1 request 2.2.
            float ratio = detector.getScaleFactor() * cameraManager.getZoomRatio();
            cameraManager.zoomTo(ratio);
            return true;
        }
    };

    public TouchEventView(Context context) {
        super(context);
    }

    public TouchEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(CameraManagerWithCameraX cameraManager, ViewGroup parentView) {
        this.cameraManager = cameraManager;
        this.parentView = parentView;
        if (cameraManager.isSupportZoom()) {
            scaleGestureDetector = new ScaleGestureDetector(getContext(), onScaleGestureListener);
            maxZoomLevel = cameraManager.getMaxZoomLevel();
        }

        isSupportManualFocus = cameraManager.isSupportManualFocus();
    }

    public void setManualFocusEnaabled(boolean enable) {
        isManualFocusEnable = enable;
    }

    public void resetZoomLevel() {
        lastZoomLevel = initZoomLevel;
    }

    /**
     * タッチイベント処理（ピンチズームとタッチフォーカス）
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // ピンチズーム制御
        if (scaleGestureDetector != null) {
            // Each event reaches the scale detector first, so zoom works whatever the focus state
            // below.
            scaleGestureDetector.onTouchEvent(e);
        }

        // タッチオートフォーカス
        if (isSupportManualFocus && isManualFocusEnable) {
            // Once a second pointer appears, isMultiTouch stays set until the next single-finger
            // ACTION_DOWN, so lifting the last finger after a pinch does not focus.
            if (e.getPointerCount() != 1) { // マルチタッチになったらオートフォーカスしない
                isMultiTouch = true;
                return true;
            }
            if (e.getAction() == MotionEvent.ACTION_UP) {
                if (isMultiTouch) return true;

                int radius = 0;
                if (e.getAction() == MotionEvent.ACTION_UP && e.getPointerCount() == 1) {
                    radius = getFocusRadius((int)e.getX(), (int)e.getY());
                    cameraManager.setManualFocusPoint(e.getX(), e.getY());
                    showFocusView((int) e.getX(), (int) e.getY(), radius);
                }
            } else if (e.getAction() == MotionEvent.ACTION_DOWN && e.getPointerCount() == 1) {
                isMultiTouch = false;
            }
        }
        // Returning true claims the gesture so later move and up events keep arriving here.
        return true;
    }

    private int getFocusRadius(int x, int y) {
        float scaleRatio = getResources().getDisplayMetrics().density;
        // Converts the 32 dp radius to pixels, e.g. density 3.0 gives 96 px.
        return (int)(FOCUS_RECT_RADIUS * scaleRatio);
    }
    private void showFocusView(int x, int y, int radius) {
        FocusView focusView = new FocusView(getContext());
        focusView.setBackgroundResource(R.drawable.focus_view_rect);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(radius * 2, radius * 2);
        // The frame is 2*radius square and its top-left margin centers it on the tap, e.g. a tap
        // at (300, 500) with radius 96 gives a 192 px box starting at (204, 404).
        lp.setMargins(x - radius, y - radius, 0, 0);
        parentView.addView(focusView, lp);
        focusView.startAnimation(parentView);
    }
}
