package jp.co.calrotec.framework.CameraManager;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryChecker {
    /**
     * The system's own low-battery flag from the sticky battery broadcast; false when unknown.
     */
    public static boolean isLowBatteryForCamera(Activity activity) {
        Intent status = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return status != null && status.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
    }
}
