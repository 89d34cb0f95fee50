/*
 * Keeps one shared instance that remembers the last scroll position and the current offset of a
 * sliding view, so the view can be moved partly or fully out of sight as content scrolls.
 * updateHeaderFooterPos must get each scroll position in turn, because each call works from the
 * difference to the previous one. showHeaderFooter separately shows or hides a header and footer
 * pair, either at once or with a slide animation, and skips the request when the stored shown
 * state already matches. Both paths move views by writing the y of their AbsoluteLayout params.
 */
package jp.or.evnedor.scoopbox.HeaderFooterPosUpdater;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

import jp.or.evnedor.scoopbox.ViewEventHandler.ViewEventHandler;
import jp.or.evnedor.scoopbox.models.Settings;

public class HeaderFooterPosUpdater {
    private Settings defaultSettings;
    int prevScrollPos = 0;
    private boolean isShow = true;

    private static HeaderFooterPosUpdater instance = new HeaderFooterPosUpdater();
    private static final int fastScrollThreshold = 12;
    /**
     * Smallest backward jump, in px, that snaps the view fully back; it is 20 until setDensity
     * replaces it, e.g. density 2.0 gives 12*2 = 24.
     */
    private float scrollThreshold = 20;
    /**
     * Current y of the sliding view, kept between minus its height and 0.
     */
    float originY = 0;

    private HeaderFooterPosUpdater() {
    }

    public static HeaderFooterPosUpdater shared() {
        return instance;
    }

    public void setDensity(float density) {
        scrollThreshold = fastScrollThreshold * density;
    }

    //==============================
    //位置調整とアニメーション実装
    //==============================

    private int getPos(View v) {
        AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
        return lParams.y;
    }

    private int getHeight(View v) {
        AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
        return lParams.height;
    }

    private void setPos(View v, int y) {
        AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
        lParams.y = y;
        v.setLayoutParams(lParams);
    }

    private void setFooterPos(View v, int y) {
        AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
        lParams.y = y;
        v.setLayoutParams(lParams);
    }


    /**
     * Example with a view height of 100, starting at 0: scrolling to 30 moves the view to -30, and
     * scrolling on to 150 gives -150, clamped to -100. Scrolling back to 80 (at or below the
     * height) gives -80, which is above -100, so the view shows again in step. Scrolling back from
     * 400 to 370 (above the height) only snaps it to 0 if the 30 px jump exceeds scrollThreshold.
     */
    public void updateHeaderFooterPos(ViewEventHandler scroller, View hiddenObjectView) {
        int currentScrollPos = scroller.getCurrentScrollPos();

        //隠れるオブジェクトとの相対位置
        float hiddenObjHeight = getHeight(hiddenObjectView);

        // Equal positions also land here; the difference is then 0, so the view stays where it is.
        if (currentScrollPos >= prevScrollPos) {
            //上に隠す
            float newPos = originY - (currentScrollPos - prevScrollPos);
            if (newPos < -hiddenObjHeight) {
                newPos = -hiddenObjHeight;
            }
            originY = newPos;
            setPos(hiddenObjectView, (int) newPos);

        } else if (currentScrollPos <= hiddenObjHeight) {
            //下に動かす
            float newPos = -currentScrollPos;
            if (newPos < -hiddenObjHeight) {
                newPos = -hiddenObjHeight;
            }
            // Only lets the view move down in this branch, so a backward scroll never pushes it
            // further up.
            if (newPos > originY) {
                originY = newPos;
                setPos(hiddenObjectView, (int) newPos);
            }
        } else {
            //currentScrollPos > hiddenObjHeightの領域
            if (prevScrollPos - currentScrollPos > scrollThreshold) {
                //高速に前に（上に）スクロールした場合
                originY = 0;
                setPos(hiddenObjectView, 0);
            }
        }
        // Must run on every path, or the next call would measure its difference from an old
        // position.
        prevScrollPos = currentScrollPos;
    }

    /**
     * The header moves by its own measured height in px, and the footer by 1.0 of its own height
     * downward. Fill-after keeps the view at the end offset once the animation stops, so a hidden
     * view stays off screen even though its layout y is unchanged.
     */
    public void showView(View v, boolean isShow, int viewY, int show, boolean isHeader, long duration, long delay) {
        float offset = v.getHeight();
        TranslateAnimation transAnim;
        if (isShow) {
            if(isHeader) {
                transAnim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, -offset,
                        Animation.ABSOLUTE, 0
                );
            }else {
                transAnim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0f
                );
            }
        } else {
            if(isHeader) {
                transAnim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, -offset
                );
            }else {
                transAnim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1.0f
                );
            }
        }

        transAnim.setDuration(duration);
        transAnim.setRepeatCount(0);
        transAnim.setFillAfter(true);

        v.startAnimation(transAnim);
    }

    public void showHeaderFooter(View layout, View footLayout, int currentPos, int originalPos, boolean isShow, long duration, long delay) {

        if (isShow) {
            // Showing resets both positions to 0 before the state check, so the views return to
            // place even when they are already marked as shown.
            setPos(layout, 0);
            setFooterPos(footLayout, 0);
        }
        if (isShow == this.isShow) {
            //状態が同一の場合は何もしない
            return;
        }
        // A zero duration only switches visibility, with no animation.
        if (duration == 0) {
            if (isShow) {
                layout.setVisibility(View.VISIBLE);
                footLayout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
                footLayout.setVisibility(View.GONE);
            }
            this.isShow = isShow;
            return;
        }
        if (!isShow) {
            if (duration != 0) {
                // Before a hide animation, both views are placed at originalPos so the slide
                // starts from there.
                setPos(layout, originalPos);
                setFooterPos(footLayout, originalPos);
            }
        }

        showView(layout, isShow, currentPos, originalPos, true, duration, delay);
        showView(footLayout, isShow, currentPos, originalPos, false, duration, delay);

        this.isShow = isShow;
    }

}
