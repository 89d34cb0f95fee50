/*
 * Compares the agreed major version, read from preferences on every call, with the version the
 * settings last set. The pair is stored once the user agrees.
 */
package jp.or.evnedor.scoopbox.services;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;

import jp.or.evnedor.scoopbox.ScoopBoxApplication;

/**
 * Holds the server's latest privacy notice version and the version the user last agreed to. The
 * agreed version is kept in the "NoticeVersion" preferences.
 */
public class PrivacyNoticeManager {
    private int noticeMajorVersion = 0;             // 設定から取得したMajorバージョン
    private int noticeMinorVersion = 0;             // 設定から取得したMinorバージョン
    private String noticeUrl = "";                  // プライバシー通知の閲覧URL

    private static PrivacyNoticeManager instance = new PrivacyNoticeManager();
    private PrivacyNoticeManager() {}

    public static PrivacyNoticeManager shared() {
        return instance;
    }

    // プライバシー通知の再同意が必要か
    public boolean isNeedShowNotice() {
        // Only the major version decides: with agreed major 2, a server version of 3.0 gives true
        // but 2.5 gives false. Before setVersion runs, the server side is 0, so the answer is
        // false.
        return (getMajorVersion() < noticeMajorVersion);
    }

    // 設定から取得した最新バージョン
    public void setVersion(int major, int minor) {
        noticeMajorVersion = major;
        noticeMinorVersion = minor;
    }

    // 同意済みのプライバシー通知バージョン取得
    public int getMajorVersion() {
        return ScoopBoxApplication.shared().getSharedPreferences("NoticeVersion", MODE_PRIVATE).getInt("majorVersion", 0);
    }

    // 同意したプライバシー通知を更新
    public void updateVersion() {
        SharedPreferences.Editor editor = ScoopBoxApplication.shared().getSharedPreferences("NoticeVersion", MODE_PRIVATE).edit();
        // Stores the values last passed to setVersion, or 0 and 0 if it was never called; commit
        // writes them synchronously.
        editor.putInt("majorVersion", noticeMajorVersion);
        editor.putInt("minorVersion", noticeMinorVersion);
        editor.commit();
    }

    public void setNoticeUrl(String url) {
        noticeUrl = url;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }
}
