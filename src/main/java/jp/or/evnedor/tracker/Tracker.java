/*
 * Static facade that loads tracking configuration from app assets and turns screen views and user
 * actions into calls on the com.adobe.mobile Analytics and Config classes. loadConfig must run
 * first: it keeps the application context, reads a screen map, a tracker config and an SDK config,
 * and only then installs the screen map that trackState and the action binders look up. Each track
 * method fills a data map through bindData, which never overwrites a key the caller already set.
 * The added keys are common keys, page and layer keys that TrackUrl derives from the screen's URL,
 * and the previous screen's URL as referer. State lives in static fields shared by all calls,
 * including the last tracked screen, which later actions report as their page.
 */
package jp.or.evnedor.tracker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import jp.or.evnedor.tracker.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracker {
    private static final String TAG = Tracker.class.getSimpleName();
    /**
     * Created lazily by getApplicationStateHandler or replaced by setApplicationStateHandler; the
     * public privacy and push-permission accessors all delegate to it.
     */
    private static ApplicationStateHandler sApplicationStateHandler;
    /**
     * Weak reference to the application context, set by loadConfig; start and
     * getApplicationStateHandler read it, so both depend on loadConfig having run.
     */
    private static WeakReference<Context> sWeakContext;
    private static ScreenMap sScreenMap;
    /**
     * Screen of the most recent successful trackState; actions use its URL for their page and
     * layer keys.
     */
    private static ScreenMap.Screen sLastScreen;
    /**
     * urlAndParm of the previous state, sent as the referer of the next state; null for the first
     * state.
     */
    private static String sReferer;
    private static String sPackageName;

    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so index 0 is
     * only a placeholder.
     */
    private static final String[] WEEKDAYS = {"", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    /**
     * Parsed tracker config stored by setConfigData; null until that succeeds.
     */
    private static JSONObject sConfigData;

    /**
     * Splits a screen URL into the parts reported as page, layer and URL keys. The URL is prefixed
     * with the screen map's urlRoot and extended with query parameters. If building or parsing the
     * URI fails, parse returns early and every field stays null, including all layers.
     */
    private static class TrackUrl {
        String urlAndParm;
        String url;
        String path;
        String param;
        String page;
        String[] layers = new String[5];

        /**
         * Query parameters are appended in the map's iteration order, joined with '&' when the URL
         * already holds a '?'. Example: url "/news/top" with {"q":"a b"} gives urlRoot +
         * "/news/top?q=a%20b". A NullPointerException, such as one from a null url, is handled
         * like a syntax error.
         */
        void parse(String url, Map<String, Object> params) {
            URI uri;
            try {
                if (params != null && !params.isEmpty()) {
                    Set<String> keys = params.keySet();
                    StringBuilder paramString = new StringBuilder();
                    for (String key : keys) {
                        try {
                            Object paramValue = params.get(key);
                            // A collection value repeats the key once per element, e.g. {"id":
                            // ["1","2"]} gives "id=1&id=2"; a null element or value gives a bare "id=".
                            if (paramValue != null && paramValue.getClass().isArray()) {
                                Object[] values = (Object[]) paramValue;
                                for (Object value : values) {
                                    if (paramString.length() > 0) {
                                        paramString.append("&");
                                    }
                                    paramString.append(key).append("=");
                                    if (value != null) {
                                        paramString.append(Tracker.urlEncode(value.toString()));
                                    }
                                }
                            } else if (List.class.isInstance(paramValue)) {
                                List<Object> values = (List<Object>) paramValue;
                                for (Object value : values) {
                                    if (paramString.length() > 0) {
                                        paramString.append("&");
                                    }
                                    paramString.append(key).append("=");
                                    if (value != null) {
                                        paramString.append(Tracker.urlEncode(value.toString()));
                                    }
                                }
                            } else {
                                if (paramString.length() > 0) {
                                    paramString.append("&");
                                }
                                paramString.append(key).append("=");
                                if (params.get(key) != null) {
                                    paramString.append(Tracker.urlEncode(params.get(key).toString()));
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    urlAndParm = sScreenMap.urlRoot + url + (url.contains("?") ? "&" : "?") +
                            paramString.toString();
                } else {
                    urlAndParm = sScreenMap.urlRoot + url;
                }
                uri = new URI(urlAndParm);

            } catch (URISyntaxException e) {
                e.printStackTrace();
                return;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return;
            }

            path = uri.getPath();
            param = uri.getQuery();

            // Each layer accumulates the path segments up to its depth, joined by ':'
            String[] segments = path.substring(1).split("/");
            // Example: path "/news/top/detail" gives news, news:top and news:top:detail, and the
            // last two slots repeat news:top:detail. Path "/" splits into one empty segment, so
            // every layer is the empty string.
            for (int i = 0; i < 5; i++) {
                if (segments.length > i) {
                    if (i > 0) {
                        layers[i] = layers[i - 1] + ":" + segments[i];
                    } else {
                        layers[i] = segments[i];
                    }
                } else if (i > 0) {
                    layers[i] = layers[i - 1];
                } else {
                    layers[i] = null;
                }
            }
            // Drops the query, so url holds only scheme, host and path, while urlAndParm keeps the
            // parameters.
            this.url = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
            // Uses the same ':' joining as the layers but includes every segment, e.g.
            // "news:top:detail".
            page = path.substring(1).replace("/", ":");
        }
    }

    /**
     * Reads the SDK config text, applies analytics.privacyDefault to the state handler, then hands
     * the same text to Config.overrideConfigStream. A value other than the three recognised
     * strings leaves the privacy status unchanged. A missing analytics object or privacyDefault
     * throws JSONException before the override, so the SDK config is then not passed on.
     */
    private static void setAdbConfigData(InputStream stream) throws IOException, JSONException {
        String temp = FileUtils.readText(stream, "UTF-8");
        JSONObject jObj = new JSONObject(temp);
        jObj = jObj.getJSONObject("analytics");
        String status = jObj.getString("privacyDefault");

        if (sApplicationStateHandler == null) {
            sApplicationStateHandler = getApplicationStateHandler();
        }

        if (status.equals("optunknown")) {
            sApplicationStateHandler.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN);
        } else if (status.equals("optedin")) {
            sApplicationStateHandler.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN);
        } else if (status.equals("optedout")) {
            sApplicationStateHandler.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
        }

        // The input stream was already consumed, so a fresh stream is built from the text;
        // getBytes uses the platform default charset.
        InputStream tempStream = new ByteArrayInputStream(temp.getBytes());
        Config.overrideConfigStream(tempStream);
    }

    /**
     * Parses the whole tracker config into sConfigData and passes it to the state handler with
     * true; setApplicationStateHandler passes false when it re-sends the stored config.
     */
    static void setConfigData(InputStream stream) throws IOException, JSONException {
        if (sApplicationStateHandler == null) {
            sApplicationStateHandler = getApplicationStateHandler();
        }

        String temp = FileUtils.readText(stream, "UTF-8");
        sConfigData = new JSONObject(temp);
        sApplicationStateHandler.setConfigData(sConfigData, true);
    }

    /**
     * Formats Tokyo local time as a 12-hour clock plus weekday. Example: 13:05 on a Tuesday gives
     * "1:05 PM|Tuesday"; because h is taken modulo 12, 12:30 gives "0:30 PM" and 00:10 gives "0:10
     * AM".
     */
    static String getTimeYohbi(long currentTimeMillis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        calendar.setTimeInMillis(currentTimeMillis);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        int youbi = calendar.get(Calendar.DAY_OF_WEEK);

        String ampm = h >= 12 ? "PM" : "AM";
        h %= 12;

        return String.format(Locale.JAPANESE, "%d:%02d %s|%s", h, m, ampm, WEEKDAYS[youbi]);
    }

    static String getTimeYohbi() {
        return getTimeYohbi(System.currentTimeMillis());
    }

    // Percent-encodes like URLEncoder, but with spaces as %20 and asterisks as %2A
    static String urlEncode(String src) throws UnsupportedEncodingException {
        // Example: "a b*c" becomes "a%20b%2Ac".
        return URLEncoder.encode(src, "UTF-8").replaceAll("\\+", "%20").replaceAll("\\*",
                "%2A");
    }

    public static String getAdbVersion() {
        return Config.getVersion();
    }

    /**
     * Loads every file under its default asset name.
     */
    public static Boolean loadConfig(Context context) {
        return loadConfig(context, null, (ScreenMap) null, null);
    }


    /**
     * Stores the application context, then reads the tracker config and the SDK config from assets
     * and installs the screen map. With a null screen map it defers to the overload that loads one
     * from a JSON asset, which then calls back here. Read or parse errors in either config file
     * are logged, and loading continues with the next step.
     */
    public static Boolean loadConfig(Context context, String configPath, ScreenMap screenMap, String adbPath) {
        Context applicationContext = context.getApplicationContext();
        sWeakContext = new WeakReference<>(applicationContext);

        sPackageName = context.getPackageName();
        Config.setContext(applicationContext);

        if (screenMap == null) {
            return loadConfig(context, configPath, (String) null, adbPath);
        }

        if (TextUtils.isEmpty(configPath)) {
            configPath = "TrackerConfig.json";
        }

        InputStream configStream = null;
        InputStream adbStream = null;
        try {
            try {
                configStream = applicationContext.getAssets().open(configPath);
                if (configStream != null) {
                    setConfigData(configStream);
                } else {
                    Log.d(TAG, String.format("%s is not found.", configPath));
                }
            } catch (IOException e) {
                Log.w(TAG, e);
            } catch (JSONException e) {
                Log.w(TAG, e);
            }

            if (TextUtils.isEmpty(adbPath)) {
                adbPath = "ADBMobileConfig.json";
            }

            try {
                adbStream = applicationContext.getAssets().open(adbPath);
                if (adbStream != null) {
                    setAdbConfigData(adbStream);
                } else {
                    Log.d(TAG, String.format("%s is not found.", adbPath));
                    return false;
                }
            } catch (IOException e) {
                Log.w(TAG, e);
            } catch (JSONException e) {
                Log.w(TAG, e);
            }

            // Installed last, after both config files were attempted; trackState and the action
            // binders read it from here on.
            sScreenMap = screenMap;
            return true;
        } finally {
            if (configStream != null) {
                try {
                    configStream.close();
                } catch (Exception e) {
                }
            }
            if (adbStream != null) {
                try {
                    adbStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Opens the screen-map asset (default "screen-map.json"), builds a ScreenMap from it and
     * passes it to the ScreenMap overload. A missing asset or a parse failure returns false before
     * any config is loaded.
     */
    public static Boolean loadConfig(Context context, String configPath, String screenMapPath, String adbPath) {
        InputStream stream = null;
        ScreenMap screenMap = null;

        try {
            try {
                if (TextUtils.isEmpty(screenMapPath)) {
                    screenMapPath = "screen-map.json";
                }
                stream = context.getAssets().open(screenMapPath);
            } catch (IOException e) {
                Log.w(TAG, e);
            }

            if (stream == null) {
                Log.d(TAG, "screen-map.json is not found.");
                return false;
            } else {
                try {
                    screenMap = ScreenMap.createInstance(stream);
                } catch (JSONException e) {
                    Log.w(TAG, e);
                    return false;
                } catch (IOException e) {
                    Log.w(TAG, e);
                    return false;
                }
            }

            return Tracker.loadConfig(context, configPath, screenMap, adbPath);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Needs the context stored by loadConfig; without it nothing is started. The context is set on
     * Config again before lifecycle collection resumes.
     */
    public static void start() {
        if (sWeakContext == null || sWeakContext.get() == null) {
            Log.w(TAG, "context is null");
            return;
        }

        Config.setContext(sWeakContext.get());
        Config.collectLifecycleData();
    }

    /**
     * Counterpart of start; pauses the SDK's lifecycle collection.
     */
    public static void stop() {
        Config.pauseCollectingLifecycleData();
    }

    public static void setDebugLogging(Boolean debugLogging) {
        Config.setDebugLogging(debugLogging);
    }

    /**
     * These push-permission and privacy accessors create the state handler on first use.
     */
    public static void setIsPushPermit(Boolean isPushPermit) {
        getApplicationStateHandler().setIsPushPermit(isPushPermit);
    }

    public static void setPrivacyStatus(MobilePrivacyStatus privacyStatus) {
        getApplicationStateHandler().setPrivacyStatus(privacyStatus);
    }

    public static Boolean isPushPermit() {
        return getApplicationStateHandler().isPushPermit();
    }

    public static MobilePrivacyStatus getPrivacyStatus() {
        return getApplicationStateHandler().getPrivacyStatus();
    }

    /**
     * Replaces the handler and re-sends the config stored by setConfigData. That config is null if
     * no tracker config has been loaded yet. A JSONException is printed, and the new handler stays
     * installed.
     */
    public static void setApplicationStateHandler(ApplicationStateHandler applicationStateHandler) {
        sApplicationStateHandler = applicationStateHandler;
        try {
            sApplicationStateHandler.setConfigData(sConfigData, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily builds the handler from the context kept by loadConfig, so the first call needs
     * loadConfig to have run.
     */
    public static ApplicationStateHandler getApplicationStateHandler() {
        if (sApplicationStateHandler == null) {
            sApplicationStateHandler = new ApplicationStateHandler(sWeakContext.get());
        }

        return sApplicationStateHandler;
    }

    /**
     * Looks up the screen by state name; an unknown name is logged and nothing is sent, leaving
     * sLastScreen and sReferer unchanged. Otherwise the screen becomes the last screen for later
     * actions. Common and page keys are then added to data before it is sent under the screen's
     * state.
     */
    public static void trackState(String aState, Map<String, Object> params, Map<String, Object> data) {
        ScreenMap.Screen screen = sScreenMap.getScreen(aState);
        if (screen == null) {
            Log.w(TAG, String.format("trackStateStart : %s is not found.", aState));
            return;
        }

        sLastScreen = screen;

        if (data == null) {
            data = new HashMap<>();
        }

        Log.v(TAG, "trackState " + screen.state);
        bindStateCommonKeys(screen, data, params);
        Analytics.trackState(screen.state, data);
    }

    /**
     * Same flow as the state-name overload, with the screen looked up by class.
     */
    public static void trackState(Class aClass, Map<String, Object> params, Map<String, Object> data) {
        ScreenMap.Screen screen = sScreenMap.getScreen(aClass);
        if (screen == null) {
            Log.w(TAG, String.format("trakStateStart : %s is not found.", aClass.getName()));
            return;
        }

        sLastScreen = screen;

        if (data == null) {
            data = new HashMap<>();
        }

        Log.v(TAG, "trackState " + screen.state);
        bindStateCommonKeys(screen, data, params);
        Analytics.trackState(screen.state, data);
    }

    /**
     * Adds the last screen's page and layers plus the common keys to data, then sends it. A
     * non-null caller map receives these keys directly, and keys it already holds keep their
     * values.
     */
    public static void trackAction(String action, Map<String, Object> data) {
        Log.v(TAG, "trackAction " + action);

        if (data == null) {
            data = new HashMap<>();
        }
        bindActionCommonKeys(data);
        Analytics.trackAction(action, data);
    }

    /**
     * Adds the query keys, then sends the data under the find action name. The action common keys
     * are bound in bindCeFind and again in trackAction; the second pass changes nothing because
     * bindData skips existing keys.
     */
    public static void trackCeFind(String query, Map<String, Object> data) {
        if (data == null) {
            data = new HashMap<>();
        }

        bindCeFind(data, query);
        trackAction(AnalyticsKeys.AcCeFind, data);
    }

    /**
     * Sets the push-unsealed flag and a push category built from the title, then sends the data as
     * the push-unsealed action.
     */
    public static void trackCePushUnsealed(String title, Map<String, Object> data) {
        if (data == null) {
            data = new HashMap<>();
        }

        bindCePushUnsealed(title, data);
        trackAction(AnalyticsKeys.AcCePushUnsealed, data);
    }

    /**
     * type becomes the action name sent to Analytics, while name goes into the action ID keys.
     */
    public static void trackCeAction(String type, String name, Map<String, Object> data) {
        if (data == null) {
            data = new HashMap<>();
        }

        bindCeAction(data, name);
        trackAction(type, data);
    }

    /**
     * Login, auto-login and logout each use one constant as both the action name and the action ID
     * name.
     */
    public static void trackLogin(Map<String, Object> data) {
        if (data == null) {
            data = new HashMap<>();
        }

        trackCeAction(AnalyticsKeys.AcLogin, AnalyticsKeys.AcLogin, data);
    }

    public static void trackAutoLogin(Map<String, Object> data) {
        if (data == null) {
            data = new HashMap<>();
        }

        trackCeAction(AnalyticsKeys.AcLogin2, AnalyticsKeys.AcLogin2, data);
    }

    public static void trackLogout(Map<String, Object> data) {
        if (data == null) {
            data = new HashMap<>();
        }

        trackCeAction(AnalyticsKeys.AcLogout, AnalyticsKeys.AcLogout, data);
    }

    /**
     * First write wins: a key already present, even with a null value, is never replaced, so
     * callers can override any default by setting the key before tracking.
     */
    static void bindData(Map<String, Object> data, String key, Object value) {
        if (data.containsKey(key)) {
            return;
        }

        data.put(key, value);
    }

    /**
     * Binds the timestamp, the package name as both site and domain ID, the version strings and
     * the push-permission flag ("1" permitted, "2" not). The flag key is left out when the
     * permission is null.
     */
    static void bindCommonKeys(Map<String, Object> data) {
        bindData(data, AnalyticsKeys.EvTimeYohbi, Tracker.getTimeYohbi());
        bindData(data, AnalyticsKeys.PrSite, sPackageName);
        bindData(data, AnalyticsKeys.PrDomainID, sPackageName);
        bindData(data, AnalyticsKeys.PrTrackingVer, AnalyticsKeys.TrackingVersion);
        bindData(data, AnalyticsKeys.PrAdobeSdkVer, Config.getVersion());
        bindData(data, AnalyticsKeys.PrSdrVer, AnalyticsKeys.SDRVersion);

        Boolean isPushPermit = getApplicationStateHandler().isPushPermit();
        if (isPushPermit != null) {
            bindData(data, AnalyticsKeys.EvPushPermit, isPushPermit ? "1" : "2");
        }
    }

    /**
     * Binds the keys for one screen view. Layers 0 to 3 become pr_layer1 to pr_layer4 and
     * ev_layer1 to ev_layer4; the fifth layer is not sent.
     */
    static void bindStateCommonKeys(ScreenMap.Screen screen, Map<String, Object> data, Map<String, Object> params) {
        Log.v(TAG, "trackScreen " + screen.state);
        TrackUrl trackUrl = new TrackUrl();
        trackUrl.parse(screen.screenUrl, params);

        if (data == null) {
            data = new HashMap<>();
        }
        bindCommonKeys(data);
        bindData(data, AnalyticsKeys.PrPage, trackUrl.page);
        bindData(data, AnalyticsKeys.EvPage, trackUrl.page);
        bindData(data, AnalyticsKeys.PrPageTitle, screen.screenName);
        for (int i = 0; i < 4; i++) {
            bindData(data, "pr_layer" + (i + 1), trackUrl.layers[i]);
            bindData(data, "ev_layer" + (i + 1), trackUrl.layers[i]);
        }

        bindData(data, AnalyticsKeys.PrURLAndParm, trackUrl.urlAndParm);
        bindData(data, AnalyticsKeys.PrURL, trackUrl.url);
        // The referer is bound from the previous view before sReferer is overwritten with this
        // view's URL; swapping these steps would make each view its own referer.
        bindData(data, AnalyticsKeys.PrReferer, sReferer);

        sReferer = trackUrl.urlAndParm;
    }

    /**
     * Uses the last tracked screen's URL without query parameters; before any trackState, only the
     * common keys are added.
     */
    static void bindActionCommonKeys(Map<String, Object> data) {
        if (data == null) {
            data = new HashMap<>();
        }
        if (sLastScreen != null) {
            TrackUrl trackUrl = new TrackUrl();
            trackUrl.parse(sLastScreen.screenUrl, null);
            bindData(data, AnalyticsKeys.EvPage, trackUrl.page);
            for (int i = 0; i < 4; i++) {
                bindData(data, "ev_layer" + (i + 1), trackUrl.layers[i]);
            }
        }
        bindCommonKeys(data);
    }

    /**
     * An empty or null query still binds both keys with null, so they are present in the data; a
     * null data map gets nothing.
     */
    static void bindCeFind(Map<String, Object> data, String query) {
        if (data == null) {
            return;
        }

        if (!TextUtils.isEmpty(query)) {
            bindData(data, AnalyticsKeys.PrSiteFind, query);
            bindData(data, AnalyticsKeys.EvFindKeyword, query);
        } else {
            bindData(data, AnalyticsKeys.PrSiteFind, null);
            bindData(data, AnalyticsKeys.EvFindKeyword, null);
        }
        bindActionCommonKeys(data);
    }

    /**
     * Needs a loaded screen map, since the category is prefixed with the root screen's state.
     * Example: root state "home" and an empty title give "[home]NotSpecified".
     */
    static void bindCePushUnsealed(String title, Map<String, Object> data) {
        if (data == null) {
            return;
        }

        bindData(data, AnalyticsKeys.CePushUnsealed, "1");

        bindData(data, AnalyticsKeys.EvPushCategory,
                String.format("[%s]%s",
                        sScreenMap.rootScreen.state,
                        TextUtils.isEmpty(title) ? "NotSpecified" : title));
        bindActionCommonKeys(data);
    }

    /**
     * The action ID is the root screen's state in brackets followed by name, e.g. "[home]login",
     * and is sent under both the ev and pr action ID keys.
     */
    static void bindCeAction(Map<String, Object> data, String name) {
        if (data == null) {
            return;
        }

        bindData(data, AnalyticsKeys.CeAction, "1");

        String actionId = String.format("[%s]%s", sScreenMap.rootScreen.state, name);
        bindData(data, AnalyticsKeys.EvActionID, actionId);
        bindData(data, AnalyticsKeys.PrActionID, actionId);
        bindActionCommonKeys(data);
    }

    public static JSONObject getConfigData() {
        return sConfigData;
    }

    public static ScreenMap getScreenMap() {
        return sScreenMap;
    }

    /**
     * These version getters return constants from AnalyticsKeys, while getAdbVersion asks the SDK.
     */
    public static String getSdrVersion() {
        return AnalyticsKeys.SDRVersion;
    }

    public static String getTrackingVersion() {
        return AnalyticsKeys.TrackingVersion;
    }

    public static String getVersion() {
        return AnalyticsKeys.NHKTrackerVersion;
    }
}
