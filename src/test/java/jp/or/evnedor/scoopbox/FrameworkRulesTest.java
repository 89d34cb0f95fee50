/*
 * Checks framework behaviours the screens depend on: how Version orders dotted strings, how IRect
 * fits a centred rectangle of a given aspect, and how ButtonUtil grows the touch areas of two
 * sibling buttons. The last test builds MenuActivity with a saved-state bundle and checks that it
 * finishes itself and relaunches MainActivity in a cleared task.
 */
package jp.or.evnedor.scoopbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import jp.co.calrotec.framework.ButtonUtil.ButtonUtil;
import jp.co.calrotec.framework.rect.IRect;
import jp.co.calrotec.framework.stringutil.Version;
import jp.or.evnedor.scoopbox.MenuView.MenuActivity;
import jp.or.evnedor.scoopbox.services.Host;

/** Rules the jobs rest on that their own tests don't reach. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {
    @Test
    public void versionsCompareByNumberWithMissingAndBadPartsAsZero() {
        // Parts compare as numbers and a missing part counts as zero, so 8.1 ties with 8.1.0, and
        // 3.10 beats 3.2.7 because 10 > 2, which a text comparison would reverse.
        assertEquals(0, new Version("8.1").compareTo(new Version("8.1.0")));
        assertTrue(new Version("3.10").compareTo(new Version("3.2.7")) > 0);
        assertTrue(new Version("13").compareTo(new Version("26")) < 0);
        // An empty string and a part that is not a number both count as zero.
        assertEquals(0, new Version("").compareTo(new Version("0")));
        assertEquals(0, new Version("x.1").compareTo(new Version("0.1")));
    }

    @Test
    public void fitRectIsTheLargestCentredRectOfTheAspect() {
        // Worked: a 1000 by 1000 square fitted to 16:9 keeps width 1000 and takes height 1000 * 9
        // / 16 = 562.5, truncated to 562, centred at y = (1000 - 562) / 2 = 219; the 9:16 case
        // swaps the axes.
        IRect wide = new IRect(0, 0, 1000, 1000).getFitRect(new Size(16, 9));
        assertEquals(0, wide.x);
        assertEquals(219, wide.y);
        assertEquals(1000, wide.width);
        assertEquals(562, wide.height);
        IRect tall = new IRect(0, 0, 1000, 1000).getFitRect(new Size(9, 16));
        assertEquals(219, tall.x);
        assertEquals(562, tall.width);
        assertEquals(1000, tall.height);
    }

    /**
     * Dispatching through the parent lets the parent's touch handling pick the target; Android
     * posts the click on the up event, so a short run is needed before the counts change.
     */
    private static void tap(View parent, float x, float y) {
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        Host.runFor(100);
    }

    @Test
    public void twoButtonsOnOneParentBothKeepTheirGrownHitAreas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        Button left = new Button(activity);
        Button right = new Button(activity);
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(40, 40);
        leftParams.setMargins(100, 100, 0, 0);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(40, 40);
        rightParams.setMargins(250, 100, 0, 0);
        parent.addView(left, leftParams);
        parent.addView(right, rightParams);
        activity.setContentView(parent);
        Host.runFor(100);
        int[] clicks = new int[2];
        left.setOnClickListener(v -> clicks[0]++);
        right.setOnClickListener(v -> clicks[1]++);

        // The buttons span x 100 to 140 and 250 to 290; growing each by 20 gives 80 to 160 and 230
        // to 310, so the grown areas do not overlap.
        ButtonUtil.expandHitAreaOfButton(activity, left, 20, 20, 20, 20);
        ButtonUtil.expandHitAreaOfButton(activity, right, 20, 20, 20, 20);
        Host.runFor(100);
        // Both taps miss the buttons' own bounds but hit the grown areas; the left tap registers
        // only if the second expansion kept the first one.
        tap(parent, 90, 120);
        tap(parent, 300, 120);
        assertEquals(1, clicks[0]);
        assertEquals(1, clicks[1]);
        // A point outside both grown areas must leave the total at two.
        tap(parent, 200, 300);
        assertEquals(2, clicks[0] + clicks[1]);
    }

    @Test
    public void aScreenRestoredFromSavedStateRestartsTheAppAndEnds() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).create(new Bundle()).get();
        assertTrue(menu.isFinishing());
        Intent restart = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
