package jp.or.evnedor.scoopbox.services;

import android.os.Looper;

import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * The host's part for the tests: the stub server, the app's server setting pointed at it, and the
 * main looper run until something has happened.
 */
public class Host {
    public static StubServer server;
    public static final File UPLOADS = new File("target/uploads");

    /** Starts the stub server once per JVM, resets its values and points the app at it. */
    public static StubServer start() throws Exception {
        if (server == null) {
            server = new StubServer(0, UPLOADS);
        }
        server.reset();
        pointAt(server.baseUrl());
        resetField(PostHistoryDataManager.shared(), "postHistoryDataList", null);
        waiting().clear();
        return server;
    }

    /** Refreshes the base data as the app does at start-up, and waits for the answer. */
    public static int refreshBaseData() {
        int[] result = {-1};
        UpdateBaseDataHandler.shared().update(null, r -> result[0] = r);
        idleUntil(() -> result[0] != -1);
        return result[0];
    }

    /** Stores what a user who agreed to the current terms and notice, and saw information 1, has. */
    public static void agreeAll() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences("TermsVersion", 0).edit().putInt("majorVersion", 1).commit();
        app.getSharedPreferences("NoticeVersion", 0).edit().putInt("majorVersion", 1).commit();
        app.getSharedPreferences("Information", 0).edit().putInt("infoId", 1).commit();
    }

    /** Starts MainActivity as the launcher does and runs it through the splash and start-up. */
    public static <T extends android.app.Activity> T launch(Class<T> launcher) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .addCategory(android.content.Intent.CATEGORY_LAUNCHER).setPackage("jp.or.evnedor.scoopbox");
        T activity = org.robolectric.Robolectric.buildActivity(launcher, intent).setup().get();
        runFor(2100);
        settle();
        return activity;
    }

    /** Lets every base-data refresh in flight answer, and what they post run. */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            idleUntil(() -> waiting().isEmpty());
            runFor(300);
        }
    }

    private static java.util.List<?> waiting() {
        try {
            return (java.util.List<?>) field(UpdateBaseDataHandler.shared(), "waiting");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity the given one started last, as the system would. */
    public static android.app.Activity startNext(android.app.Activity from) throws Exception {
        android.content.Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        Class<? extends android.app.Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class);
        android.app.Activity started = org.robolectric.Robolectric.buildActivity(cls, next).setup().get();
        runFor(200);
        return started;
    }

    /** Hands a finished child's result back to the activity that started it. */
    public static void returnResult(android.app.Activity parent, android.app.Activity child) {
        org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(child);
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        runFor(200);
    }

    /** Does a WebView's part: tells its client that the page started and finished loading. */
    public static void pageLoaded(android.webkit.WebView webView) {
        android.webkit.WebViewClient client = Shadows.shadowOf(webView).getWebViewClient();
        String url = webView.getUrl();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        runFor(100);
    }

    /** A page whose first load fails at once and is retried from its alert's first button, the
     * retry finishing 4.6 s later: true if the page then shows with that one alert only. */
    public static boolean quickRetryShowsThePage(android.webkit.WebView webView) {
        android.webkit.WebViewClient client = Shadows.shadowOf(webView).getWebViewClient();
        int alerts = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        client.onPageStarted(webView, webView.getUrl(), null);
        runFor(500);
        client.onReceivedError(webView, android.webkit.WebViewClient.ERROR_HOST_LOOKUP, "", webView.getUrl());
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        client.onPageStarted(webView, webView.getUrl(), null);
        runFor(4600);
        client.onPageFinished(webView, webView.getUrl());
        return webView.getVisibility() == android.view.View.VISIBLE
                && org.robolectric.shadows.ShadowDialog.getShownDialogs().size() == alerts + 1;
    }

    /** A page that starts loading and is left by the given step before it finishes: true if no
     * alert comes in the 5 s after the screen is gone. */
    public static boolean leavingWhileLoadingShowsNoAlert(org.robolectric.android.controller.ActivityController<?> screen,
                                                          android.webkit.WebView webView, Runnable leave) {
        Shadows.shadowOf(webView).getWebViewClient().onPageStarted(webView, webView.getUrl(), null);
        int alerts = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        leave.run();
        screen.pause().stop().destroy();
        runFor(5100);
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().size() == alerts;
    }

    /** The message of the dialog shown last, "" when it has none. */
    public static String alertMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Every text under a view, in order. */
    public static String texts(android.view.View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i))).append('|');
            }
        }
        return all.toString();
    }

    /** The thumbnails in a post form's media area. */
    public static int thumbnails(android.app.Activity activity) {
        android.view.ViewGroup area = activity.findViewById(jp.or.evnedor.scoopbox.R.id.share_post_detail_thumbnail_area);
        int count = 0;
        for (int i = 0; i < area.getChildCount(); i++) {
            count += ((android.view.ViewGroup) area.getChildAt(i)).getChildCount();
        }
        return count;
    }

    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The app's setting for where its servers are: InitialInfoManager's six URLs. */
    public static void pointAt(String base) {
        InitialInfoManager manager = InitialInfoManager.shared();
        manager.termsVersionUrl = base + "app/version.xml?oout=00001";
        manager.infoUrl = base + "config_3_0/info.json";
        manager.serviceUrl = base + "app/service.json";
        manager.configUrl = base + "config_3_0/config.json";
        manager.constantsUrl = base + "config_3_0/constants.json";
        manager.privacyNoticeUrl = base + "notice/version.xml";
    }

    /** Runs the main looper, letting background requests finish, until done or 10 s pass. */
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Like idleUntil, but moves the clock on too, for work that waits on delays: 100 ms of the
     * looper's clock for each 50 ms of real time, for 20 s at most. */
    public static boolean runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        for (int i = 0; System.currentTimeMillis() < end; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (i % 5 == 4) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** Runs the main looper's clock forward, letting requests answer on the way. */
    public static void runFor(long ms) {
        for (long t = 0; t < ms; t += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Empties a singleton's in-memory state, as a new process would have it. */
    public static void resetField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
