/*
 * A vertical scroll view that reports scroll offsets and touch events to a single listener and
 * whose touch scrolling can be switched off. onScrollChanged forwards the new and old offsets only
 * when x or y differs from the last reported pair. setScrollEnable(false) makes onTouchEvent
 * return false without calling super. setMaxHeight stores a value in maxScroll.
 */
package jp.or.evnedor.scoopbox.WatchView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    // スクロールイベント発生を通知するリスナ
    public interface OnScrollChangedListener {
        void onScrollChanged(CustomScrollView sv, int x, int y, int oldx, int oldy);
        void onNotifyTouchEventOnScrollView(CustomScrollView v, MotionEvent event);
    }

    // 最大スクロール位置
    private int maxScroll;

    // 通知ハンドラ
    private OnScrollChangedListener scrollViewListener = null;

    // 前回のx位置
    private int lastX = -1000;
    // 前回のy位置
    private int lastY = -1000;
    // スクロールが可能かどうか
    private boolean isScrollEnable = true;

    public CustomScrollView(Context context) {
        super(context);
        setBounceDistance(context);
        // Only this code constructor forces overscroll on; the XML constructors keep the default
        // mode.
        this.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBounceDistance(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBounceDistance(context);
    }

    public void setBounceDistance(Context context) {
        // The context argument is not read; parents are asked not to intercept this view's
        // touches.
        this.requestDisallowInterceptTouchEvent(true);
    }

    // スクロールイベントのリスナーを登録
    public void setOnScrollViewListener(OnScrollChangedListener l) {
        scrollViewListener = l;
    }

    /**
     * 最大スクロール量を設定
     * @param maxHeight 最大スクロール
     */
    public void setMaxHeight(int maxHeight)
    {
        this.maxScroll = maxHeight;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // スクロールイベント発生
        if (scrollViewListener != null) {
            // Repeated calls with the same offsets are dropped. Example: two calls at (0, 40)
            // notify once.
            if (!(lastX == l && lastY == t)) {
                lastX = l;
                lastY = t;
                scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
            }
        }
    }

    /**
     * スクロールが可能かどうかをセットする
     * @param isEnable 可能ならtrue、不可ならfalse
     */
    public void setScrollEnable(boolean isEnable)
    {
        isScrollEnable = isEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollViewListener != null) {
            // The listener is notified before the enable check, so it still sees touches while
            // scrolling is off. An event reaching both this method and onInterceptTouchEvent is
            // reported twice.
            scrollViewListener.onNotifyTouchEventOnScrollView(this, ev);
        }

        if (isScrollEnable) {
            return super.onTouchEvent(ev);
        } else {
            // Returning false for a DOWN means this view receives no further events from that
            // gesture.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollViewListener != null) {
            scrollViewListener.onNotifyTouchEventOnScrollView(this, ev);
        }

        return super.onInterceptTouchEvent(ev);
    }
}
