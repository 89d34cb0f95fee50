/*
 * Holds startup values for both iOS and Android: versions, messages, store URLs, API domain and
 * key, splash wait time and service status, with empty-string defaults and statusInfo left null.
 */
package jp.or.evnedor.scoopbox.models;

import org.json.JSONArray;

public class InitialInfo {

    /**
     * The three status codes are mutable statics rather than constants; serviceStatus starts as
     * On.
     */
    public static int On = 0;
    public static int Mentenance = 1;
    public static int Finish = 2;

    public String iosAppVersion;
    public String androidAppVersion;
    public int serviceStatus;
    public String apiDomain;
    public String apiKey;
    public long splashWaitTime;
    public String iosOsVersion;
    public String androidOsVersion;
    public String iosMessage;
    public String androidMessage;
    public String iosStoreURL;
    public String androidStoreURL;
    public JSONArray statusInfo;

    public InitialInfo()
    {
        iosAppVersion = "";
        androidAppVersion = "";
        serviceStatus = On;
        apiDomain = "";
        apiKey = "";
        // 3000 stays in place unless a caller overwrites it.
        splashWaitTime = 3000;
        iosOsVersion = "";
        androidOsVersion = "";
        iosMessage = "";
        androidMessage = "";
        iosStoreURL = "";
        androidStoreURL = "";
    }
}
