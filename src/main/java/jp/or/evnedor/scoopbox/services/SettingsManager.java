/*
 * Reads and writes each setting straight through SharedPreferences, with no cached copy, so a
 * value committed by a setter is what the next getter returns. The flags fall back to a default
 * Settings instance; the three post contact fields fall back to empty strings instead.
 */
package jp.or.evnedor.scoopbox.services;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;

import jp.or.evnedor.scoopbox.ScoopBoxApplication;
import jp.or.evnedor.scoopbox.models.PostSettings;
import jp.or.evnedor.scoopbox.models.Settings;

/**
 * Keeps models.Settings in the "AppSettings" preferences; missing keys give the defaults of
 * models.Settings.
 */
public class SettingsManager {
    private static final String quickRecordModeKey = "settings.isQuickRecordMode";
    private static final String savePostInfoKey = "settings.isSavePostInfo";
    private static final String savePostHistoryKey = "settings.isSavePostHistory";
    private static final String nameKey = "settings.postSettings.name";
    private static final String mailAddressKey = "settings.postSettings.mailAddress";
    private static final String phoneNumberKey = "settings.postSettings.phoneNumber";

    private static SettingsManager instance = new SettingsManager();
    /**
     * Built once and only read for its default flag values.
     */
    private final Settings defaultSettings = new Settings();

    private SettingsManager() {}

    public static SettingsManager shared() {
        return instance;
    }

    /**
     * Looked up on each call; Android returns the same SharedPreferences instance for the same
     * name within a process.
     */
    private SharedPreferences preferences() {
        return ScoopBoxApplication.shared().getSharedPreferences("AppSettings", MODE_PRIVATE);
    }

    public boolean isQuickRecordMode() {
        return preferences().getBoolean(quickRecordModeKey, defaultSettings.isQuickRecordMode);
    }

    public void setQuickRecordMode(boolean isQuickRecordMode) {
        // commit blocks until written, so the new mode is stored before the caller continues.
        preferences().edit().putBoolean(quickRecordModeKey, isQuickRecordMode).commit();
    }

    public boolean isSavePostInfo() {
        return preferences().getBoolean(savePostInfoKey, defaultSettings.isSavePostInfo);
    }

    public boolean isSavePostHistory() {
        return preferences().getBoolean(savePostHistoryKey, defaultSettings.isSavePostHistory);
    }

    public PostSettings getPostSettings() {
        // A new PostSettings on each call, so changing the returned object stores nothing until it
        // is passed to setPostSettings.
        PostSettings postSettings = new PostSettings();
        SharedPreferences preferences = preferences();
        postSettings.name = preferences.getString(nameKey, "");
        postSettings.mailAddress = preferences.getString(mailAddressKey, "");
        postSettings.phoneNumber = preferences.getString(phoneNumberKey, "");
        return postSettings;
    }

    public void setPostSettings(PostSettings postSettings) {
        SharedPreferences.Editor editor = preferences().edit();
        // All three fields go in one commit; a null field removes its key, so the next read gives
        // an empty string.
        editor.putString(nameKey, postSettings.name);
        editor.putString(mailAddressKey, postSettings.mailAddress);
        editor.putString(phoneNumberKey, postSettings.phoneNumber);
        editor.commit();
    }
}
