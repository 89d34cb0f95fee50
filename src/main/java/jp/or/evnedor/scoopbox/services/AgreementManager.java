/*
 * Tracks which terms-of-use version the user has agreed to and decides whether the agreement must
 * be shown again. The latest major and minor versions and the viewing URL are pushed in at runtime
 * by the terms download in InitialInfoManager. The agreed versions live in the "TermsVersion"
 * preferences file. Until setVersion runs, the latest major is 0, so isNeedShowAgreement returns
 * false and updateVersion would store 0.0.
 */
package jp.or.evnedor.scoopbox.services;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;

import jp.or.evnedor.scoopbox.ScoopBoxApplication;

public class AgreementManager {
    static final int agreementVersion = 4;

    private int termMajorVersion = 0;               // 設定から取得したMajorバージョン
    private int termMinorVersion = 0;               // 設定から取得したMinorバージョン
    private String agreementUrl = "";               // 利用規約の閲覧URL

    private static AgreementManager instance = new AgreementManager();
    private AgreementManager() {}

    public static AgreementManager shared() {
        return instance;
    }

    // 利用規約の再同意が必要か
    public boolean isNeedShowAgreement() {
        // Only major versions are compared, so a minor bump never forces re-agreement: agreed 2
        // with latest 3 gives true, and agreed 3 with latest 3 gives false whatever the minors
        // are.
        return (getMajorVersion() < termMajorVersion);
    }

    // 設定から取得した最新バージョン
    public void setVersion(int major, int minor) {
        termMajorVersion = major;
        termMinorVersion = minor;
    }

    // 保存された利用規約バージョン取得
    public int getVersion() {
        // Reads a separate "AgreementManager" preferences file and "version" key, not the values
        // updateVersion writes, and defaults to 0.
        return ScoopBoxApplication.shared().getSharedPreferences("AgreementManager", MODE_PRIVATE).getInt("version", 0);
    }

    // 同意済みの利用規約バージョン取得
    public int getMajorVersion() {
        return ScoopBoxApplication.shared().getSharedPreferences("TermsVersion", MODE_PRIVATE).getInt("majorVersion", 0);
    }
    public int getMinorVersion() {
        return ScoopBoxApplication.shared().getSharedPreferences("TermsVersion", MODE_PRIVATE).getInt("minorVersion", 0);
    }

    // 同意した利用規約を更新
    public void updateVersion() {
        SharedPreferences.Editor editor = ScoopBoxApplication.shared().getSharedPreferences("TermsVersion", MODE_PRIVATE).edit();
        editor.putInt("majorVersion", termMajorVersion);
        editor.putInt("minorVersion", termMinorVersion);
        // commit writes synchronously, so the new agreed versions are in place as soon as this
        // returns.
        editor.commit();
    }

    public void setAgreementUrl(String url) {
            agreementUrl = url;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }
}
