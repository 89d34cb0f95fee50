/*
 * startMonitor replaces any earlier listener and maps each raw angle to the nearest right angle.
 * It calls back only when that value differs from the last one reported. lastOrientation is kept
 * through stopMonitor, so a restarted monitor stays silent until the value changes.
 */
package jp.co.calrotec.framework.View;

import android.app.Activity;
import android.view.OrientationEventListener;

/**
 * Reports the device's orientation (0, 90, 180 or 270 degrees) each time it changes while
 * monitoring.
 */
public class ViewOrientationHandler {
    public interface ViewOrientationHandlerCallback {
        void onNotifyDirectionChanged(int orientation);
    }

    private OrientationEventListener listener;
    private int lastOrientation = -1;

    public ViewOrientationHandler() {}

    public void startMonitor(Activity activity, final ViewOrientationHandlerCallback callback) {
        stopMonitor();
        listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Rounds to the nearest multiple of 90: 44 gives 0, 46 gives 90, and 350 gives 395
                // / 90 = 4, then 4 % 4 = 0.
                int orientation = ((degrees + 45) / 90 % 4) * 90;
                if (orientation != lastOrientation) {
                    lastOrientation = orientation;
                    callback.onNotifyDirectionChanged(orientation);
                }
            }
        };
        // Where orientation cannot be detected, the listener stays disabled and no callback ever
        // comes.
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    public void stopMonitor() {
        if (listener != null) {
            listener.disable();
            listener = null;
        }
    }
}
