/*
 * Application subclass that stores itself in a static field on create, so shared() reaches it from
 * anywhere, though it returns null before then. It loads the tracker config and holds
 * current-activity and main-activity references that other code sets and reads.
 */
package jp.or.evnedor.scoopbox;

import android.app.Activity;
import android.app.Application;

import jp.or.evnedor.tracker.Tracker;

public class ScoopBoxApplication extends Application {
    private static ScoopBoxApplication instance = null;
    private Activity activity = null;
    private Activity mainActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Tracker.loadConfig(this);
    }

    public static ScoopBoxApplication shared() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setMainActivity(Activity activity) {
        this.mainActivity = activity;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }
}
