/*
 * Tests four Cordova plugins by calling execute directly with JSON arguments shaped as a page
 * would send them. Intents a plugin starts are read back from the host activity's shadow, and
 * activity results are fed by hand to CordovaInterfaceImpl.onActivityResult, which routes them to
 * the plugin that asked. Every PluginResult sent through a CallbackContext is appended to the
 * results list in order, so the tests read answers by index. Screens a plugin opens are built with
 * Robolectric from the recorded intent.
 */
package jp.or.evnedor.scoopbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the Cordova host's part with the served framework: a CordovaActivity, Cordova's own
 * CordovaInterfaceImpl, privateInitialize, and a CallbackContext whose results are read here.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaPluginsTest {
    /** The host's activity: the app ships no config.xml, so the host gives the settings itself. */
    public static class HostActivity extends CordovaActivity {
        @Override
        protected void loadConfig() {
            // Empty preferences, no plugin entries and about:blank as launch URL give
            // CordovaActivity the values loadConfig is expected to set.
            preferences = new CordovaPreferences();
            pluginEntries = new ArrayList<>();
            launchUrl = "about:blank";
        }
    }

    private CordovaActivity activity;
    private CordovaInterfaceImpl cordova;
    private final List<PluginResult> results = new ArrayList<>();
    private CordovaWebView webView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Plugins start activities for results through this object, so the tests deliver results
        // back through its onActivityResult.
        cordova = new CordovaInterfaceImpl(activity);
        // A dynamic proxy implementing CordovaWebView only far enough to capture results; every
        // other call returns null, which throws for any method with a primitive return type.
        webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CordovaWebView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendPluginResult")) {
                        results.add((PluginResult) args[0]);
                    }
                    return null;
                });
    }

    /** A new JavaScript callback for each call, as each exec from a page has its own. */
    private CallbackContext callback() {
        // Ids come from the result count, e.g. callback0 before any result arrives; answers are
        // matched by list position, not by id.
        return new CallbackContext("callback" + results.size(), webView);
    }

    private <T extends CordovaPlugin> T plugin(T plugin, String name) {
        // The same initialization Cordova gives a plugin, here with no web view and fresh empty
        // preferences.
        plugin.privateInitialize(name, cordova, null, new CordovaPreferences());
        return plugin;
    }

    private static JSONArray extras(String json) throws Exception {
        // Wraps the options as [{"extras": {...}}], the argument shape the browser and player
        // calls use. The text may use single quotes and bare keys, which org.json accepts.
        return new JSONArray().put(new JSONObject().put("extras", new JSONObject(json)));
    }

    private Intent started() {
        // Consumes the next recorded intent, so each call returns a later one, and null once none
        // is left.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private Activity openBrowser(CustomWebViewPlugin plugin) throws Exception {
        // Each specialUrls entry is itself a JSON string pairing a URL with the callback name to
        // report.
        assertTrue(plugin.execute("open", extras("{targetUrl:'https://news.example/top', headerTitle:'ニュース', enableFooter:true,"
                + " acceptHost:'news.example', denyUrls:['https://news.example/deny'],"
                + " specialUrls:['{\"url\":\"https://news.example/done\",\"callback\":\"finished\"}']}"), callback()));
        Intent intent = started();
        // The plugin only starts the browser activity; the test builds that activity from the
        // intent to run it.
        assertEquals(CustomWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CustomWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void customWebViewOpensTheBrowserAndReportsItsLinks() throws Exception {
        CustomWebViewPlugin plugin = plugin(new CustomWebViewPlugin(), "CustomWebView");
        Activity browser = openBrowser(plugin);
        assertEquals("ニュース", ((TextView) browser.findViewById(R.id.headerTitleTextView)).getText().toString());
        WebView web = browser.findViewById(R.id.customwebview);
        assertEquals("https://news.example/top", web.getUrl());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.customWebViewFooter).getVisibility());

        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        // A link on the accepted host returns false, so the web view loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://news.example/article"));
        // Listed in denyUrls: handled by starting an activity with that URL as data, even though
        // the host is accepted.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://news.example/deny"));
        assertEquals("https://news.example/deny", Shadows.shadowOf(browser).getNextStartedActivity().getDataString());
        // A link on another host goes out through ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/"));
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(browser).getNextStartedActivity().getAction());

        // A special URL finishes the browser. Its result is forwarded with request code 1001, the
        // code the plugin started it with, and the callback name comes back as the OK message.
        client.shouldOverrideUrlLoading(web, "https://news.example/done");
        assertTrue(browser.isFinishing());
        cordova.onActivityResult(1001, Shadows.shadowOf(browser).getResultCode(), Shadows.shadowOf(browser).getResultIntent());
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
        assertEquals("finished", results.get(0).getStrMessage());

        Activity closing = openBrowser(plugin);
        // Closing with the finish button, without reaching a special URL, reports ERROR to the
        // second callback.
        closing.findViewById(R.id.webViewfinishButton).performClick();
        cordova.onActivityResult(1001, Shadows.shadowOf(closing).getResultCode(), Shadows.shadowOf(closing).getResultIntent());
        assertEquals(PluginResult.Status.ERROR.ordinal(), results.get(1).getStatus());

        // Arguments without extras make execute return false.
        assertFalse(plugin.execute("open", new JSONArray().put(new JSONObject()), callback()));
    }

    @Test
    public void customWebViewHidesTheFooterUnlessEnabled() throws Exception {
        CustomWebViewPlugin plugin = plugin(new CustomWebViewPlugin(), "CustomWebView");
        plugin.execute("open", extras("{targetUrl:'https://news.example/top'}"), callback());
        Activity browser = Robolectric.buildActivity(CustomWebViewActivity.class, started()).setup().get();
        // A missing enableFooter counts as off, and the footer is GONE rather than INVISIBLE.
        assertEquals(View.GONE, browser.findViewById(R.id.customWebViewFooter).getVisibility());
    }

    @Test
    public void customWebViewKeepsItsPageAfterTheBrowserAndSurvivesLinksNoAppTakes() throws Exception {
        plugin(new CustomWebViewPlugin(), "CustomWebView").execute("open", extras("{targetUrl:'https://news.example/top', acceptHost:'news.example'}"), callback());
        org.robolectric.android.controller.ActivityController<CustomWebViewActivity> browser = Robolectric.buildActivity(CustomWebViewActivity.class, started()).setup();
        WebView web = browser.get().findViewById(R.id.customwebview);
        web.loadUrl("https://news.example/article");
        // A full stop and restart must keep the page the user navigated to, not reload targetUrl.
        browser.pause().stop().restart().start().resume();
        assertEquals("https://news.example/article", web.getUrl());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves. This checks that such a link is still reported as handled and the
        // browser stays open.
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nosuchapp://open"));
        assertFalse(browser.get().isFinishing());
    }

    @Test
    public void mediaSelectorPicksAVideoAndAnswersSuccess() throws Exception {
        MediaSelectorPlugin plugin = plugin(new MediaSelectorPlugin(), "MediaSelector");
        assertTrue(plugin.execute("select", new JSONArray(), callback()));
        Intent pick = started();
        // Picks from video content; request code 123, fed back below, must match the one the
        // plugin started with.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        cordova.onActivityResult(123, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/video/1")));
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
    }

    @Test
    public void moviePlayerOpensTheDownloadedCopyAndRefusesPathsThatClimbOut() throws Exception {
        MoviePlayerPlugin plugin = plugin(new MoviePlayerPlugin(), "MoviePlayer");
        assertTrue(plugin.execute("play", extras("{src:'clip.mp4'}"), callback()));
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        // The plugin copies the clip into the public Downloads folder and plays that copy through
        // a file URI; the copy must hold the bundled bytes.
        File expected = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "clip.mp4");
        assertEquals("file://" + expected.getPath(), view.getDataString());
        assertEquals("bundled clip", new String(java.nio.file.Files.readAllBytes(expected.toPath())));

        // A src that climbs out with .. and a src with nothing to copy are both refused with
        // false.
        assertFalse(plugin.execute("play", extras("{src:'../secret.mp4'}"), callback()));
        assertFalse(plugin.execute("play", extras("{src:'missing.mp4'}"), callback()));
        // The first play's intent was already consumed, so null here shows that neither refused
        // call started anything.
        assertEquals(null, started());
    }

    @Test
    public void locationStateAnswersTheProviderAndOpensSettings() throws Exception {
        LocationManagerState plugin = plugin(new LocationManagerState(), "LocationManagerState");
        LocationManager manager = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Each call names its provider under arg01.
        JSONArray gps = new JSONArray().put(new JSONObject().put("arg01", "gps"));
        assertTrue(plugin.execute("isProviderEnabled", gps, callback()));
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
        // The provider state comes back as an OK result whose message is the text true.
        assertEquals("true", results.get(0).getMessage().toString());

        // Cordova runs execute on its bridge thread, not the UI thread.
        boolean[] shown = new boolean[1];
        // execute runs on its own thread, which is joined, so the plugin must hand the dialog to
        // the main thread itself; idling the main looper then lets the dialog show.
        Thread bridge = new Thread(() -> shown[0] = plugin.execute("showAlertDialog", gps, callback()));
        bridge.start();
        bridge.join();
        assertTrue(shown[0]);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());

        // An unknown action returns false and still answers the callback with ERROR.
        assertFalse(plugin.execute("unknown", gps, callback()));
        assertEquals(PluginResult.Status.ERROR.ordinal(), results.get(results.size() - 1).getStatus());
    }
}
