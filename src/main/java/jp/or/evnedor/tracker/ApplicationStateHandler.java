/*
 * Holds the push-permission flag and the tracking config JSON, while the privacy status is not
 * stored here but read and written straight through the Adobe Config static API. The push flag
 * starts as null; setConfigData fills it from the config's "pushPermit" key only when forced or
 * still unset, so a value given earlier through setIsPushPermit survives a non-forced config load.
 */
package jp.or.evnedor.tracker;

import android.content.Context;

import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 「プッシュ許可」と「プライバシーステータス」の状態を保持する
 *
 */
public class ApplicationStateHandler {
    private static final String TAG = "ApplicationStateHandler";

    /**
     * プッシュ許可
     */
    Boolean mIsPushPermit;

    /**
     * NHKトラッキング用設定
     */
    JSONObject mConfigData;

    /**
     * Context
     */
    WeakReference<Context> mWeakContext;

    /**
     * コンストラクタ
     */
    public ApplicationStateHandler(Context context) {
        mWeakContext = new WeakReference<Context>(context);
    }

    /**
     * プッシュ許可を設定
     * @param isPermit　trueで許可
     */
    public void setIsPushPermit(Boolean isPermit) {
        mIsPushPermit = isPermit;
    }

    /**
     * adobe解析のプライバシーステータスを設定
     * @param status プライバシーステータス
     */
    public void setPrivacyStatus(MobilePrivacyStatus status) {
        Config.setPrivacyStatus(status);
    }

    /**
     * プッシュ許可の状態を返す
     * @return 　trueするとプッシュ許可済
     */
    public Boolean isPushPermit() {
        // Returns null until either setIsPushPermit or setConfigData has run.
        return mIsPushPermit;
    }

    /**
     * adobe解析のプライバシーステータスを返す
     */
    public MobilePrivacyStatus getPrivacyStatus() {
        return Config.getPrivacyStatus();
    }

    /**
     * コンフィグデータをセット
     * @param  configData コンフィグデータ
     * @param  isForceSetPushPermit すでにPushPermitの値が入っていても上書きする
     */
    void setConfigData(JSONObject configData,Boolean isForceSetPushPermit) throws JSONException {
        mConfigData = configData;
        // isForceSetPushPermit must not be null, since unboxing it here would throw
        // NullPointerException.
        if (isForceSetPushPermit || mIsPushPermit == null) {
            // Defaults to false so a config without "pushPermit" still leaves a definite value
            // rather than null.
            mIsPushPermit = false;
            if (mConfigData.has("pushPermit")) {
                // getBoolean throws JSONException when the value is neither a boolean nor the
                // string "true" or "false".
                mIsPushPermit = mConfigData.getBoolean("pushPermit");
            }
        }
    }
}
