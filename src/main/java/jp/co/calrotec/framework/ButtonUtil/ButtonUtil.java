/*
 * Converts the dp margins to pixels, then posts work to the parent so the button's hit rect is
 * read once the parent has been laid out. The enlarged rect becomes a plain TouchDelegate appended
 * to a MultiTouchDelegate on the parent, created on first use and reused after that, and the
 * parent hands each touch to that combined delegate.
 */
package jp.co.calrotec.framework.ButtonUtil;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;

/**
 * Grows a button's touch area inside its parent. Several buttons on one parent each keep theirs.
 */
public class ButtonUtil {
    public static void expandHitAreaOfButton(Activity activity, final View button, int left, int top, int right, int bottom) {
        final View parent = (View) button.getParent();
        final float density = activity.getResources().getDisplayMetrics().density;
        // Example: 80 dp at density 3 gives 240 px on that side; the cast drops any fraction.
        final int l = (int) (left * density), t = (int) (top * density), r = (int) (right * density), b = (int) (bottom * density);
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                button.getHitRect(rect);
                rect.left -= l;
                rect.top -= t;
                rect.right += r;
                rect.bottom += b;
                TouchDelegate current = parent.getTouchDelegate();
                // Reusing the existing MultiTouchDelegate is what lets several buttons share one
                // parent; any other delegate already set on the parent is replaced.
                MultiTouchDelegate multi = current instanceof MultiTouchDelegate ? (MultiTouchDelegate) current : new MultiTouchDelegate(parent);
                multi.delegates.add(new TouchDelegate(rect, button));
                parent.setTouchDelegate(multi);
            }
        });
    }

    private static class MultiTouchDelegate extends TouchDelegate {
        final ArrayList<TouchDelegate> delegates = new ArrayList<>();

        MultiTouchDelegate(View parent) {
            // The empty bounds given to super go unused, because onTouchEvent is overridden and
            // never calls super.
            super(new Rect(), parent);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            for (TouchDelegate delegate : delegates) {
                // Each delegate gets its own copy because a TouchDelegate may change the event's
                // coordinates; the copy is recycled after use.
                MotionEvent copy = MotionEvent.obtain(event);
                boolean handled = delegate.onTouchEvent(copy);
                copy.recycle();
                // The first delegate that handles the event wins, in the order the buttons were
                // added.
                if (handled) {
                    return true;
                }
            }
            return false;
        }
    }
}
