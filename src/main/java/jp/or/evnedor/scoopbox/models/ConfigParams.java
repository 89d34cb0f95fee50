/*
 * Parses the remote configuration JSON into Android OS version bounds, the app version, a message
 * and a store URL, all filled in one constructor pass.
 */
package jp.or.evnedor.scoopbox.models;

import android.util.Log;

import org.json.JSONObject;

public class ConfigParams {
    public int minAndroidOsVersion;
    public int maxAndroidOsVersion;
    public String androidAppVersion;
    public String androidMessage;
    public String androidStoreURL;

    public ConfigParams(JSONObject data) {

        minAndroidOsVersion = 0;
        maxAndroidOsVersion = 0;
        androidAppVersion = "";
        androidMessage = "";
        androidStoreURL = "";

        try {

            // An empty string maps to 999999 without parsing. A missing key or a non-numeric value
            // throws, and the catch leaves this field and every later one at its default, so the
            // order of these reads matters.
            if (data.getString("minAndroidOsVersion").equals("")) {
                minAndroidOsVersion = 999999;
            } else {
                minAndroidOsVersion = Integer.parseInt(data.getString("minAndroidOsVersion"));
            }

            if (data.getString("maxAndroidOsVersion").equals("")) {
                maxAndroidOsVersion = 999999;
            } else {
                maxAndroidOsVersion = Integer.parseInt(data.getString("maxAndroidOsVersion"));
            }

            androidAppVersion = data.getString("AndroidAppVersion");
            androidMessage = data.getString("AndroidMessage");
            androidStoreURL = data.getString("AndroidStoreURL");

        } catch (Exception ex) {
            Log.e("ConfigParams", ex.toString());
        }
    }
}
