/*
 * Keeps post settings for the share flow in memory only, behind the same CurrentPostSettingsStore
 * interface as the preferences-backed manager, so nothing survives a process restart.
 * setCurrentPostSettings copies six text fields into one long-lived object and raises the
 * availability flag. clear lowers the flag but keeps the copied values.
 */
package jp.or.evnedor.scoopbox.services;

import static android.content.Context.MODE_PRIVATE;

import jp.or.evnedor.scoopbox.ScoopBoxApplication;
import jp.or.evnedor.scoopbox.models.CurrentPostSettings;

public class CurrentPostSettingsOnShareManager implements CurrentPostSettingsStore {
    private static CurrentPostSettingsOnShareManager instance = new CurrentPostSettingsOnShareManager();
    private boolean isAvailable = false;

    /**
     * One object for the whole process; getCurrentPostSettings hands out this same instance, so
     * edits made by one caller are seen by later callers.
     */
    private CurrentPostSettings currentPostSettings = new CurrentPostSettings();

    private CurrentPostSettingsOnShareManager() {}

    public static CurrentPostSettingsOnShareManager shared() {
        return instance;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void clear() {
        isAvailable = false;
    }

    public CurrentPostSettings getCurrentPostSettings() {
        return currentPostSettings;
    }

    public void setCurrentPostSettings(CurrentPostSettings settings) {
        ScoopBoxApplication.shared().getSharedPreferences("Settings", MODE_PRIVATE).edit();

        // Values are copied rather than keeping the caller's reference, so later changes to the
        // caller's object do not show up here; only the six text fields are copied, and the flags
        // on this object are left as they were.
        currentPostSettings.name = settings.name;
        currentPostSettings.mailAddress = settings.mailAddress;
        currentPostSettings.phoneNumber = settings.phoneNumber;
        currentPostSettings.title = settings.title;
        currentPostSettings.pref = settings.pref;
        currentPostSettings.explain = settings.explain;

        isAvailable = true;
    }
}
