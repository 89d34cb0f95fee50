/*
 * Downloads the app's startup data as a chain of asynchronous HTTP GETs and hands it to other
 * managers. update clears the progress flags and starts the chain in this order: terms version
 * XML, information JSON, service status JSON, config JSON, constants JSON and privacy-notice
 * version XML. Each step starts the next only from its own success handler. A failing step reports
 * CommunicationError to the callback and starts nothing further; Success is reported only after
 * the last step. Results land in initialInfo, config, AgreementManager, PrivacyNoticeManager and
 * InformationManager, and the flags show how far the current run got.
 */
package jp.or.evnedor.scoopbox.services;

import android.os.Build;
import android.util.Log;
import android.util.Xml;

import java.io.StringReader;

import jp.co.calrotec.framework.net.HttpSessionManager;
import jp.co.calrotec.framework.net.HttpSessionResult;
import jp.or.evnedor.scoopbox.models.ConfigParams;
import jp.or.evnedor.scoopbox.models.InitialInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class InitialInfoManager {
    private static InitialInfoManager instance = new InitialInfoManager();
    /**
     * Set true only in updateContents after the constants parse, and cleared at the start of each
     * update.
     */
    private boolean isAvailable = false;
    /**
     * Together with the next flag, it records the two version XML downloads; isAlreadySetVersion
     * is true only when both finished in the current run.
     */
    private boolean isAlreadySetVersion = false;
    private boolean isAlreadySetNoticeVersion = false;
    private int majorVersion = 0;               // 設定から取得したMajorバージョン
    private int minorVersion = 0;               // 設定から取得したMinorバージョン
    private int noticeMajorVersion = 0;               // 設定から取得したMajorバージョン
    private int noticeMinorVersion = 0;               // 設定から取得したMinorバージョン

    /**
     * The chain visits these endpoints in the order terms, info, service, config, constants,
     * privacy notice, which differs from the order declared here.
     */
    String serviceUrl = "https://service.example/app/service.json";
    String configUrl = "https://data.example/config_3_0/config.json";
    String constantsUrl = "https://data.example/config_3_0/constants.json";
    String termsVersionUrl = "https://terms.example/app/version.xml?oout=00001";
    String infoUrl = "https://data.example/config_3_0/info.json";
    String privacyNoticeUrl = "https://data.example/notice/version.xml";

    /**
     * Status codes for InitialInfoManagerCallback; the steps in this class pass Success or
     * CommunicationError.
     */
    public static int Success = 0;
    public static int CommunicationError = 1;
    public static int ServiceIsSuspended = 2;
    public static int ServiceIsStopped = 3;
    public static int VersionError = 4;
    public static int InProcess = 5;

    /**
     * The raw "version" array from the config download, kept for setConfig to scan.
     */
    public JSONArray config;
    public InitialInfo initialInfo = new InitialInfo();

    private InitialInfoManager() {}

    public static InitialInfoManager shared() {
        return instance;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public boolean isAlreadySetVersion() {
        // True only when both the terms and the privacy-notice versions were parsed in the current
        // update; a failure at any step in between leaves the notice flag false.
        return (isAlreadySetVersion && isAlreadySetNoticeVersion);
    }

    public boolean isServiceAvailable() {
        // Compared against InitialInfo.On, so every other status value counts as unavailable.
        return (initialInfo.serviceStatus == InitialInfo.On);
    }

    public String getServiceMessage() {
        // Returns the message of the first entry whose "status" equals the current serviceStatus;
        // no match or a malformed entry gives "".
        int len = initialInfo.statusInfo.length();
        try {
            for (int i = 0; i< len; i++) {
                JSONObject json = initialInfo.statusInfo.getJSONObject(i);
                if (json.getInt("status") == initialInfo.serviceStatus) {
                    return json.getString("message");
                }
            }
        }
        catch (Exception e) {}

        return "";
    }

    public interface InitialInfoManagerCallback {
        void resultFromInitialInfomanager(int status);
    }

    public void update(final InitialInfoManagerCallback callback) {
        // Clearing the flags before the first request keeps flags from an earlier run from
        // surviving a run that fails early.
        isAvailable = false;
        isAlreadySetVersion = false;
        isAlreadySetNoticeVersion = false;

        // Only the first step is started here; every later step is reached through its
        // predecessor's success handler.
        updateTermsVersion(callback);
        return;
    }

    public void updateService(final InitialInfoManagerCallback callback) {
        final HttpSessionManager sessionManager = new HttpSessionManager();
        sessionManager.get(
                serviceUrl,
                null,
                5000,
                5000,
                new HttpSessionManager.HttpSessionManagerCallback() {

                    @Override
                    public boolean progressFromHttpSession(int contentLength, int readLength) {
                        return true;
                    }

                    @Override
                    public void resultFromHttpSession(int statusCode, String body) {
                        // A non-success HTTP status, a body without a "service" object, or a
                        // missing "statuses" array all end the chain with CommunicationError.
                        if (statusCode == HttpSessionResult.Success) {
                            try {
                                JSONObject json = new JSONObject(body);
                                if (json.has("service")) {
                                    JSONObject service = json.getJSONObject("service");
                                    initialInfo.serviceStatus = service.getInt("status");
                                    initialInfo.statusInfo = json.getJSONArray("statuses");
                                } else {
                                    callback.resultFromInitialInfomanager(CommunicationError);
                                    return;
                                }
                            } catch (Exception e) {
                                callback.resultFromInitialInfomanager(CommunicationError);
                                return;
                            }

                            // Runs only after serviceStatus and statusInfo have been stored; the
                            // config download comes next.
                            updateConfig(callback);
                        } else {
                            callback.resultFromInitialInfomanager(CommunicationError);
                            return;
                        }
                    }
                }
        );
    }

    public void updateConfig(final InitialInfoManagerCallback callback) {
        final HttpSessionManager sessionManager = new HttpSessionManager();
        sessionManager.get(
                configUrl,
                null,
                5000,
                5000,
                new HttpSessionManager.HttpSessionManagerCallback() {

                    @Override
                    public boolean progressFromHttpSession(int contentLength, int readLength) {
                        return true;
                    }

                    @Override
                    public void resultFromHttpSession(int statusCode, String body) {
                        if (statusCode == HttpSessionResult.Success) {
                            try {
                                JSONObject json = new JSONObject(body);
                                // A missing "version" key is not an error: config and the Android
                                // fields in initialInfo keep their earlier values, and the chain
                                // continues.
                                if (json.has("version")) {
                                    config = json.getJSONArray("version");
                                    // setConfig catches its own exceptions, so a malformed entry
                                    // does not stop the chain here.
                                    setConfig();
                                }
                            } catch (Exception e) {
                                callback.resultFromInitialInfomanager(CommunicationError);
                                return;
                            }

                            // Moves on to the constants download.
                            updateContents(callback);
                        } else {
                            callback.resultFromInitialInfomanager(CommunicationError);
                            return;
                        }
                    }
                }
        );
    }

    // 先頭3文字を除き、末尾3文字を先頭に移動してAPIキーを復元する
    private String makeApiKey(String secretKey) {
        // Worked example: "xxx12345678" drops its first three characters to become "12345678",
        // then moves "678" to the front to give "67812345". Inputs shorter than six characters
        // throw, and updateContents turns that into CommunicationError.
        if (secretKey == null)
            return "";
        String srcApiKey = secretKey.substring(3);
        String firstPart = srcApiKey.substring(srcApiKey.length() - 3);
        String lastPart = srcApiKey.substring(0, srcApiKey.length() - 3);

        return firstPart + lastPart;
    }

    public void updateContents(final InitialInfoManagerCallback callback) {
        final HttpSessionManager sessionManager = new HttpSessionManager();
        sessionManager.get(
                constantsUrl,
                null,
                5000,
                5000,
                new HttpSessionManager.HttpSessionManagerCallback() {

                    @Override
                    public boolean progressFromHttpSession(int contentLength, int readLength) {
                        return true;
                    }

                    @Override
                    public void resultFromHttpSession(int statusCode, String body) {
                        if (statusCode == HttpSessionResult.Success) {
                            try {
                                JSONObject json = new JSONObject(body);
                                // Both the "api_info" and "camera_view" blocks are optional, and a
                                // missing block leaves the earlier values in initialInfo. A block
                                // that is present but lacks one of its fields throws and fails the
                                // step.
                                if (json.has("api_info")) {
                                    JSONObject api_info = json.getJSONObject("api_info");
                                    initialInfo.apiDomain = api_info.getString("domain");
                                    String secretKey = api_info.getString("getdata_api_key");
                                    initialInfo.apiKey = makeApiKey(secretKey);
                                }

                                if (json.has("camera_view")) {
                                    JSONObject camera_view = json.getJSONObject("camera_view");
                                    // splash_duration is a string in seconds and is converted to
                                    // milliseconds with truncation: "1.5" becomes 1500 and
                                    // "0.0005" becomes 0.
                                    float duration = Float.parseFloat(camera_view.getString("splash_duration"));
                                    initialInfo.splashWaitTime = (long) (duration * 1000);
                                }


                                // Set before the privacy-notice step, so isAvailable can be true
                                // even when that last step then reports CommunicationError.
                                isAvailable = true;
                            } catch (Exception e) {
                                callback.resultFromInitialInfomanager(CommunicationError);
                                return;
                            }

                            // The privacy-notice version is the last step in the chain.
                            updatePrivacyNoticeVersion(callback);

                        } else {
                            callback.resultFromInitialInfomanager(CommunicationError);
                            return;
                        }
                    }
                }
        );
    }

    public void updatePrivacyNoticeVersion(final InitialInfoManagerCallback callback) {
        final HttpSessionManager sessionManager = new HttpSessionManager();
        sessionManager.get(
                privacyNoticeUrl,
                null,
                5000,
                5000,
                new HttpSessionManager.HttpSessionManagerCallback() {

                    @Override
                    public boolean progressFromHttpSession(int contentLength, int readLength) {
                        return true;
                    }

                    @Override
                    public void resultFromHttpSession(int statusCode, String body) {
                        if (statusCode == HttpSessionResult.Success) {
                            try {
                                XmlPullParser parser = Xml.newPullParser();
                                parser.setInput(new StringReader(body));
                                int eventType = parser.getEventType();
                                // itemName holds the most recent start tag, and each TEXT event is
                                // matched against it.
                                String itemName = "";
                                while (eventType != XmlPullParser.END_DOCUMENT) {
                                    switch (eventType) {
                                        case XmlPullParser.START_DOCUMENT:
                                            break;
                                        case XmlPullParser.START_TAG:
                                            itemName = parser.getName();
                                            break;
                                        case XmlPullParser.TEXT:
                                            String txt = parser.getText();
                                            // Removes literal backslash-r pairs, turns literal
                                            // backslash-n pairs into CRLF, and strips runs of four
                                            // spaces, so an indented "    2" parses as 2.
                                            txt = txt.replace("\\r", "");
                                            txt = txt.replace("\\n", "\r\n");
                                            txt = txt.replace("    ", "");

                                            if (itemName.equals("NoticeMajorVersion")) {
                                                noticeMajorVersion = Integer.parseInt(txt);
                                            } else if (itemName.equals("NoticeMinorVersion")) {
                                                noticeMinorVersion = Integer.parseInt(txt);
                                            } else if (itemName.equals("NoticeandroidUrl")) {
                                                // The URL is passed to PrivacyNoticeManager as soon
                                                // as its text is read.
                                                PrivacyNoticeManager.shared().setNoticeUrl(txt);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    eventType = parser.next();
                                }

                                // The versions are handed over only after the whole document has
                                // parsed; a tag missing from the XML leaves the value from an
                                // earlier run, or 0.
                                PrivacyNoticeManager.shared().setVersion(noticeMajorVersion, noticeMinorVersion);
                                isAlreadySetNoticeVersion = true;

                            } catch (Exception e) {
                                // Parse failures, including version text that is not a number, are
                                // logged and reported as CommunicationError.
                                Log.e("XmlParser", "Parse Error " + e.toString());
                                callback.resultFromInitialInfomanager(CommunicationError);
                                return;
                            }

                            // The only place the chain reports Success.
                            callback.resultFromInitialInfomanager(Success);

                        } else {
                            callback.resultFromInitialInfomanager(CommunicationError);
                            return;
                        }
                    }
                }
        );
    }

    public void updateTermsVersion(final InitialInfoManagerCallback callback) {
        final HttpSessionManager sessionManager = new HttpSessionManager();
        sessionManager.get(
                termsVersionUrl,
                null,
                5000,
                5000,
                new HttpSessionManager.HttpSessionManagerCallback() {

                    @Override
                    public boolean progressFromHttpSession(int contentLength, int readLength) {
                        return true;
                    }

                    @Override
                    public void resultFromHttpSession(int statusCode, String body) {
                        if (statusCode == HttpSessionResult.Success) {
                            try {
                                XmlPullParser parser = Xml.newPullParser();
                                parser.setInput(new StringReader(body));
                                int eventType = parser.getEventType();
                                String itemName = "";
                                while (eventType != XmlPullParser.END_DOCUMENT) {
                                    switch (eventType) {
                                        case XmlPullParser.START_DOCUMENT:
                                            break;
                                        case XmlPullParser.START_TAG:
                                            itemName = parser.getName();
                                            break;
                                        case XmlPullParser.TEXT:
                                            String txt = parser.getText();
                                            // Same escape handling as the privacy-notice parse but
                                            // without stripping spaces, so version text must
                                            // already be bare digits for parseInt to succeed.
                                            txt = txt.replace("\\r", "");
                                            txt = txt.replace("\\n", "\r\n");

                                            if (itemName.equals("TermMajorVersion")) {
                                                majorVersion = Integer.parseInt(txt);
                                            } else if (itemName.equals("TermMinorVersion")) {
                                                minorVersion = Integer.parseInt(txt);
                                            } else if (itemName.equals("TermandroidUrl")) {
                                                // The URL is stored on AgreementManager for
                                                // getAgreementUrl.
                                                AgreementManager.shared().setAgreementUrl(txt);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    eventType = parser.next();
                                }

                                // AgreementManager gets the latest versions here, and
                                // isNeedShowAgreement compares them with the agreed major version.
                                AgreementManager.shared().setVersion(majorVersion, minorVersion);
                                isAlreadySetVersion = true;

                            } catch (Exception e) {
                                Log.d("XmlParser", "Parse Error " + e.toString());
                                callback.resultFromInitialInfomanager(CommunicationError);
                                return;
                            }

                            // The information download comes next.
                            updateInfo(callback);
                            return;

                        } else {
                            callback.resultFromInitialInfomanager(CommunicationError);
                            return;
                        }
                    }
                }
        );
    }

    public void updateInfo(final InitialInfoManagerCallback callback) {
        final HttpSessionManager sessionManager = new HttpSessionManager();
        sessionManager.get(
                infoUrl,
                null,
                5000,
                5000,
                new HttpSessionManager.HttpSessionManagerCallback() {

                    @Override
                    public boolean progressFromHttpSession(int contentLength, int readLength) {
                        return true;
                    }

                    @Override
                    public void resultFromHttpSession(int statusCode, String body) {
                        if (statusCode == HttpSessionResult.Success) {
                            try {
                                JSONObject json = new JSONObject(body);
                                if (json.has("information")) {
                                    // The id is read first, so a body with "information" but no
                                    // "id" throws before anything is stored.
                                    InformationManager.shared().setCurrentId(json.getInt("id"));
                                    InformationManager.shared().information = json.getJSONArray("information");
                                } else {
                                    callback.resultFromInitialInfomanager(CommunicationError);
                                    return;
                                }
                            } catch (Exception e) {
                                callback.resultFromInitialInfomanager(CommunicationError);
                                return;
                            }

                            // The service status download comes next.
                            updateService(callback);

                        } else {
                            callback.resultFromInitialInfomanager(CommunicationError);
                            return;
                        }
                    }
                }
        );
    }

    /**
     * Scans the config entries in array order, picks the first whose OS range fits the running SDK
     * level, and copies its Android fields into initialInfo.
     */
    private void setConfig() {
        try {
            int len = config.length();
            JSONObject json;
            for (int i = 0; i < len; i++) {
                json = config.getJSONObject(i);
                ConfigParams params = new ConfigParams(json);
                // && binds tighter than ||, so an entry matches when min ≤ SDK < max, or when both
                // bounds are 0 as a catch-all. On SDK 30, an entry of 26–34 matches, 30–30 does
                // not, and 0–0 always does.
                if (params.minAndroidOsVersion <= Build.VERSION.SDK_INT &&
                        params.maxAndroidOsVersion > Build.VERSION.SDK_INT ||
                        params.minAndroidOsVersion == 0 &&
                                params.maxAndroidOsVersion == 0) {
                    // Stores the entry's minimum, not the device's SDK level, as the OS version
                    // string.
                    shared().initialInfo.androidOsVersion = Integer.toString(params.minAndroidOsVersion);
                    shared().initialInfo.androidAppVersion = params.androidAppVersion;
                    shared().initialInfo.androidMessage = params.androidMessage;
                    shared().initialInfo.androidStoreURL = params.androidStoreURL;
                    // The first match wins; when nothing matches, the fields keep their earlier
                    // values.
                    return;
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so updateConfig carries on to the next step.
            Log.e("setConfig: ", e.toString());
        }
    }

}
