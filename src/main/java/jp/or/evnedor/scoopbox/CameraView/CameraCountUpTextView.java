/*
 * Text view that shows the time since start as HH:MM:SS. A daemon Timer fires every 200 ms and
 * posts each tick to a Handler created on the thread that called start, where the text is updated.
 * stop cancels and discards the timer, and reset also writes zeros.
 */
package jp.or.evnedor.scoopbox.CameraView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CameraCountUpTextView extends TextView {

    public CameraCountUpTextView(Context context) {
        super(context);
    }

    public CameraCountUpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    Timer timer = null;
    Date startTime = null;
    CountTimerTask countTimerTask = null;

    public void start() {
        // A second start while running is ignored, so the first start time is kept.
        if (timer != null) return;
        startTime = new Date();
        timer = new Timer(true);
        countTimerTask = new CountTimerTask();
        timer.schedule(countTimerTask, 0, 200);
    }

    public void set(String time) {
        setText(time);
    }

    class CountTimerTask extends TimerTask {
        Handler handler = new Handler();

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    timerCounter();
                }
            });
        }
    }

    public void timerCounter() {
        Date nowTime = new Date();
        // レックの経過秒数に変換
        long diff = (nowTime.getTime() - startTime.getTime()) / 1000;
        int hour = (int)(diff / 3600);
        int min = (int)(diff / 60) % 60;
        int sec = (int)(diff % 60);
        set(String.format("%02d:%02d:%02d", hour, min, sec));
    }

    void stop() {
        if (timer == null) return;
        if (countTimerTask != null) {
            countTimerTask.cancel();
            countTimerTask = null;
        }
        timer.cancel();
        timer.purge();
        // Clearing the field lets the next start create a new Timer, since a cancelled one cannot
        // be scheduled again.
        timer = null;
    }

    void reset() {
        stop();
        set("00:00:00");
    }
}
