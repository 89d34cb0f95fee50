/*
 * Slides a view from its current y to endY over duration milliseconds by reposting one runnable
 * about every 25 ms and placing the view at a linearly interpolated y on each run.
 */
package jp.or.evnedor.scoopbox.Animation;

import android.os.Handler;
import android.view.View;

import jp.co.calrotec.framework.layoututil.AbsoluteLayoutUtil;
import jp.co.calrotec.framework.rect.IRect;

public class UpDownAnimation {
    static final long timerInterval = 25;

    public static void upDown(final View targetView, final int endY, final long duration) {
        final Handler handler = new Handler();
        final IRect orgRect = AbsoluteLayoutUtil.getRect(targetView);
        final int targetHeight = endY - orgRect.y;
        final int orgY = orgRect.y;

        handler.post(new Runnable() {
            long totalInterval = 0;
            long nextInterval = timerInterval;
            @Override
            public void run() {
                // For example, from y 100 to 200 over 100 ms the runs place it at 125, 150, 175
                // and 200. The last step shrinks to the time left, e.g. duration 60 gives steps
                // 25, 25 and 10, so the view ends exactly on endY.
                totalInterval += nextInterval;
                orgRect.y = orgY + (int)(targetHeight * totalInterval / duration);
                AbsoluteLayoutUtil.setRect(targetView, orgRect);
                long timerLastTime = duration - totalInterval;
                if (timerLastTime > 0) {
                    if (timerLastTime > timerInterval) {
                        nextInterval = timerInterval;
                    } else {
                        nextInterval = timerLastTime;
                    }
                    handler.postDelayed(this, nextInterval);
                }
            }
        });
    }
}
