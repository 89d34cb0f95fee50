/*
 * A horizontal scroll view that snaps to fixed-width pages. When the finger lifts, it moves one
 * page left or right if the drag covered at least the threshold, then scrolls to currentPage times
 * scrollWidth. setScrollWidth sets both the page width and a threshold of one eighth of it, and
 * setPageCount bounds the last page, so both should be called before paging. The listener receives
 * the page index, not the pixel offset, on scroll changes, and sees every intercepted touch event.
 */
package jp.or.evnedor.scoopbox.WatchView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {
    // スクロールイベント発生を通知するリスナ
    public interface OnScrollChangedListener {
        void onScrollChanged(CustomHorizontalScrollView sv, int x);
        void onNotifyTouchEventOnScrollView(CustomHorizontalScrollView v, MotionEvent event);
    }

    private int currentPage = 0;
    private int maxPageCount;
    // 開始位置
    private int startX = -1;
    // スクロール幅
    private int scrollWidth;
    // スクロールを実行するかどうかの閾値（これより小さいとスクロールの移動不可）
    private int _scrollThreshold = 30;

    // 通知ハンドラ
    private OnScrollChangedListener scrollViewListener = null;

    // 前回のx位置
    private int lastPosition = 0;

    public CustomHorizontalScrollView(Context context) {
        super(context);
        setBounceDistance(context);
        // Only this code constructor turns overscroll off; the XML constructors keep the default
        // mode.
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBounceDistance(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBounceDistance(context);
    }

    public void setBounceDistance(Context context) {
        // The context argument is not read; the only effect is asking parents not to intercept
        // this view's touches.
        this.requestDisallowInterceptTouchEvent(true);
    }

    // スクロールイベントのリスナーを登録
    public void setOnScrollViewListener(OnScrollChangedListener l) {
        scrollViewListener = l;
    }

    /**
     * ページ数を設定
     * @param count ページ数
     */
    public void setPageCount(int count)
    {
        maxPageCount = count;
    }

    /**
     * スクロール幅を設定
     * @param width スクロール幅(px)
     */
    public void setScrollWidth(int width)
    {
        scrollWidth = width;
        // Example: a width of 1080 px gives a threshold of 135 px; before this call the threshold
        // is 30 and the width is 0.
        _scrollThreshold = width / 8;
    }

    /**
     * ページを設定する
     * @param page ページ
     */
    public void scrollToCurrentIndex(int page) {
        currentPage = page;
        // Example: page 2 with width 1080 scrolls to x = 2160.
        int toWidth = currentPage * scrollWidth;
        scrollTo(toWidth, 0);
    }

    /**
     * 現在のスクロールpx位置を取得
     * @return スクロールpx位置
     */
    public int getScrollPos()
    {
        return currentPage * scrollWidth;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // スクロールイベント発生
        if (scrollViewListener != null) {
            // The listener hears only actual x changes and receives currentPage, which
            // onTouchEvent may already have moved before the scroll lands.
            if (lastPosition != l) {
                lastPosition = l;
                scrollViewListener.onScrollChanged(this, currentPage);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // 開始地点を保持
                startX = (int) ev.getX();
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                int endX = (int) ev.getX();
                // 指定したスライド量に満たない場合は処理をしない
                if (Math.abs(endX - startX) >= _scrollThreshold && startX != -1) {
                    // 左に移動
                    if (startX > ev.getX()) {
                        // A leftward drag that began at x = 0 only snaps back to the current page
                        // without changing it.
                        if(startX == 0) {
                            scrollTo(currentPage * scrollWidth, 0);
                            startX = -1;
                            return true;
                        }
                        currentPage++;
                        // Clamps to the last page. Example: with maxPageCount 3, page 2 becomes 3
                        // and is clamped back to 2; with the default count of 0 the result is -1.
                        if (currentPage >= maxPageCount - 1) {
                            currentPage = maxPageCount - 1;
                        }
                    } else {
                        // 右に移動
                        currentPage--;
                        if (currentPage <= 0) {
                            currentPage = 0;
                        }
                    }
                }
                // UP returns true without calling super, so the built-in fling never runs and the
                // position always ends on a page boundary.
                scrollTo(currentPage * scrollWidth, 0);
                // 指を離す度にスクロール位置を初期化
                startX = -1;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startX == -1) {
                    // Captures a start point when the DOWN did not reach this method, so the UP
                    // branch still has a distance to measure.
                    startX = (int) ev.getX();
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollViewListener != null) {
            // The listener sees every event as it passes the intercept stage, before super decides
            // whether to take over the gesture.
            scrollViewListener.onNotifyTouchEventOnScrollView(this, ev);
        }

        return super.onInterceptTouchEvent(ev);
    }
}
