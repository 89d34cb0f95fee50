/*
 * Persists the poster's current settings in the "Settings" preferences file, one key per field,
 * plus an availability flag. The fields are name, contact details, pref, title, explanation and
 * three flags. setCurrentPostSettings writes every field and raises the flag in one commit. clear
 * only lowers the flag, so getCurrentPostSettings still returns the last saved values afterwards.
 * getCurrentPostSettings never reports absence and falls back to per-field defaults, so
 * isAvailable is the only way to tell saved values from defaults. It implements
 * CurrentPostSettingsStore alongside the in-memory CurrentPostSettingsOnShareManager.
 */
package jp.or.evnedor.scoopbox.services;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;

import jp.or.evnedor.scoopbox.ScoopBoxApplication;
import jp.or.evnedor.scoopbox.models.CurrentPostSettings;

public class CurrentPostSettingsManager implements CurrentPostSettingsStore {
    private static CurrentPostSettingsManager instance = new CurrentPostSettingsManager();

    private String postSettingsNameKey = "currentPostSettings.name";
    private String postSettingsMailAddressKey = "currentPostSettings.mailAddress";
    private String postSettingsPhoneNumberKey = "currentPostSettings.phoneNumber";
    private String postSettingsPrefKey = "currentPostSettings.pref";
    private String postSettingsTitleKey = "currentPostSettings.title";
    private String postSettingsExplainKey = "currentPostSettings.explain";
    private String postSettingsIsUseGpsKey = "currentPostSettings.isUseGps";
    private String postSettingsIsSavePostInfoKey = "currentPostSettings.isSavePostInfoKey";
    private String postSettingsIsSavePostHistoryKey =  "currentPostSettings.isSavePostHistoryKey";
    /**
     * False until the first setCurrentPostSettings, and false again after each clear.
     */
    private String isCurrentSettingsAvailableKey =  "currentPostSettings.isCurrentSettingsAvailable";

    private CurrentPostSettings defaultSettings = new CurrentPostSettings();

    private CurrentPostSettingsManager() {}

    public static CurrentPostSettingsManager shared() {
        return instance;
    }

    public boolean isAvailable() {
        // Defaults to false when nothing has ever been saved, as on a fresh install.
        return ScoopBoxApplication.shared().getSharedPreferences("Settings", MODE_PRIVATE).getBoolean(isCurrentSettingsAvailableKey, false);
    }

    public void clear() {
        SharedPreferences.Editor editor = ScoopBoxApplication.shared().getSharedPreferences("Settings", MODE_PRIVATE).edit();
        // Only the flag is reset; the stored field values remain and are still returned by
        // getCurrentPostSettings.
        editor.putBoolean(isCurrentSettingsAvailableKey, false);
        editor.commit();
    }

    public CurrentPostSettings getCurrentPostSettings() {
        // A new object is built on every call, so callers can edit the result without changing the
        // stored values.
        CurrentPostSettings settings = new CurrentPostSettings();
        SharedPreferences preferences = ScoopBoxApplication.shared().getSharedPreferences("Settings", MODE_PRIVATE);

        settings.name = preferences.getString(postSettingsNameKey, "");
        settings.mailAddress = preferences.getString(postSettingsMailAddressKey, "");
        settings.phoneNumber = preferences.getString(postSettingsPhoneNumberKey, "");
        settings.pref = preferences.getString(postSettingsPrefKey, "");
        settings.title = preferences.getString(postSettingsTitleKey, "");
        settings.explain = preferences.getString(postSettingsExplainKey, "");
        // Missing keys fall back per field: empty strings for text, false for GPS use, and true
        // for both save flags, so a fresh install saves post info and history by default.
        settings.isUseGps = preferences.getBoolean(postSettingsIsUseGpsKey, false);
        settings.isSavePostInfo = preferences.getBoolean(postSettingsIsSavePostInfoKey, true);
        settings.isSavePostHistory = preferences.getBoolean(postSettingsIsSavePostHistoryKey, true);

        return settings;
    }

    public void setCurrentPostSettings(CurrentPostSettings settings) {
        SharedPreferences.Editor editor = ScoopBoxApplication.shared().getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString(postSettingsNameKey, settings.name);
        editor.putString(postSettingsMailAddressKey, settings.mailAddress);
        editor.putString(postSettingsPhoneNumberKey, settings.phoneNumber);
        editor.putString(postSettingsPrefKey, settings.pref);
        editor.putString(postSettingsTitleKey, settings.title);
        editor.putString(postSettingsExplainKey, settings.explain);
        editor.putBoolean(postSettingsIsUseGpsKey, settings.isUseGps);
        editor.putBoolean(postSettingsIsSavePostInfoKey, settings.isSavePostInfo);
        editor.putBoolean(postSettingsIsSavePostHistoryKey, settings.isSavePostHistory);

        // The flag goes into the same commit as the fields, so the flag and the field values are
        // stored together.
        editor.putBoolean(isCurrentSettingsAvailableKey, true);

        editor.commit();
    }
}
