package jp.co.calrotec.framework.ReBooter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the app afresh after a screen was recreated from saved state, and ends that screen.
 */
public class ReBooter {
    public void reBoot(Context current, Activity target) {
        Intent intent = target != null
                ? new Intent(current, target.getClass())
                : current.getPackageManager().getLaunchIntentForPackage(current.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        current.startActivity(intent);
        if (current instanceof Activity) {
            ((Activity) current).finish();
        }
    }
}
