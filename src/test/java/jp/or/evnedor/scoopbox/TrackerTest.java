/*
 * Robolectric tests of the Tracker wrapper around the Adobe Mobile SDK, checked through the SDK's
 * own log. setUp turns on Tracker debug logging so queued hits appear under the ADBMobile tag.
 * queued collects those lines, and waitForHit waits for one that contains a given key. Tests cover
 * screen states as MainActivity views come forward, actions and their extra keys, push permit and
 * opt-out, and loading config without assets.
 */
package jp.or.evnedor.scoopbox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.adobe.mobile.MobilePrivacyStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import jp.or.evnedor.scoopbox.services.Host;
import jp.or.evnedor.tracker.Tracker;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.agreeAll();
        Tracker.setDebugLogging(true);
    }

    /** The hits the Adobe SDK has queued so far, as it logs them. */
    private static List<String> queued() {
        // Only messages containing "Request Queued" are kept, so other SDK log lines under the
        // same tag are skipped.
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADBMobile")) {
            if (item.msg.contains("Request Queued")) {
                hits.add(item.msg);
            }
        }
        return hits;
    }

    /**
     * Returns the last matching message, or an empty string if none appears, so a miss fails the
     * following assertion instead of throwing. The result of idleUntil is not used here.
     */
    private static String waitForHit(String part) {
        Host.idleUntil(() -> queued().stream().anyMatch(m -> m.contains(part)));
        return queued().stream().filter(m -> m.contains(part)).reduce((a, b) -> b).orElse("");
    }

    @Test
    public void screensAreTrackedAsTheyComeToTheFront() {
        MainActivity main = Host.launch(MainActivity.class);
        // Ending the key with & stops pageName=WatchView from also matching
        // pageName=WatchViewDetail.
        String watch = waitForHit("pageName=WatchView&");
        assertTrue(watch.contains("pr_page=scoopbox%3AWatchView"));
        assertTrue(watch.contains("ev_layer1=scoopbox"));
        assertTrue(watch.contains("pr_site=jp.or.evnedor.scoopbox"));
        assertTrue(watch.contains("pr_tracking_ver=v4.0.0.0"));
        assertTrue(watch.contains("ev_time_yohbi="));

        // This is the same id WatchTest calls firstCategoryThumbnailId. Clicking it opens the
        // detail view, whose state hit must carry the encoded page title.
        main.findViewById(134152192 + 1).performClick();
        Host.runFor(700);
        assertTrue(waitForHit("pageName=WatchViewDetail&").contains("pr_page_title=%E5%8B%95%E7%94%BB%E8%A9%B3%E7%B4%B0"));

        main.findViewById(R.id.footer_view_post_button).performClick();
        Host.runFor(300);
        // The sub-view event is raised directly after switching to the post view, and the hit that
        // follows is PostViewResult.
        main.onNotifyMoveToSubViewEvent();
        Host.runFor(300);
        assertTrue(waitForHit("pageName=PostViewResult&").contains("pr_page=scoopbox%3APostViewResult"));
    }

    @Test
    public void actionsCarryTheLastScreenAndTheirOwnKeys() {
        // trackState runs first so the later action hit can carry WatchView in ev_page.
        Tracker.trackState("WatchView", null, null);
        Tracker.trackAction("tap_banner", null);
        String action = waitForHit("action=tap_banner&");
                assertTrue(action.contains("ev_page=scoopbox%3AWatchView"));
        assertTrue(action.contains("pr_site=jp.or.evnedor.scoopbox"));

        // The second argument goes into ev_action_id, and the hit also gets ce_action=1.
        Tracker.trackCeAction("share", "twitter", null);
        String ce = waitForHit("action=share&");
        assertTrue(ce.contains("ev_action_id=%5Bscoopbox%5Dtwitter"));
        assertTrue(ce.contains("ce_action=1"));
        Tracker.trackCeFind("雪", null);
        assertTrue(waitForHit("action=ce_find&").contains("ev_find_keyword=%E9%9B%AA"));
        // Null arguments still produce hits: a null push category is sent as NotSpecified, and
        // trackLogin(null) still sends the login action id.
        Tracker.trackCePushUnsealed(null, null);
        assertTrue(waitForHit("action=ce_push_unsealed&").contains("ev_push_category=%5Bscoopbox%5DNotSpecified"));
        Tracker.trackLogin(null);
        assertTrue(waitForHit("action=login&").contains("ev_action_id=%5Bscoopbox%5Dlogin"));
    }

    @Test
    public void pushPermitAndOptOutChangeWhatIsSent() throws Exception {
        // With push permit set to false, state hits carry ev_push_permit=2.
        Tracker.setIsPushPermit(false);
        Tracker.trackState("WatchViewDetail", null, null);
        assertTrue(waitForHit("pageName=WatchViewDetail&").contains("ev_push_permit=2"));

        // After opt-out, the state hit is not queued; the test looks for the SDK's log line saying
        // it ignored the hit. Opt-in is set again at the end.
        Tracker.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
        Host.idleUntil(() -> Tracker.getPrivacyStatus() == MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
        Tracker.trackState("PostViewResult", null, null);
        assertTrue(Host.idleUntil(() -> ShadowLog.getLogsForTag("ADBMobile").stream()
                .anyMatch(item -> item.msg.contains("Ignoring hit due to privacy status being opted out"))));
        Tracker.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN);
    }

    @Test
    public void missingConfigAssetsEndTheLoadAndTrackingGoesOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The AssetManager built by reflection has no assets, so loadConfig(Context) returns
        // false.
        AssetManager empty = AssetManager.class.getDeclaredConstructor().newInstance();
        Context noAssets = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return empty;
            }
        };
        assertFalse(Tracker.loadConfig(noAssets));

        // sApplicationStateHandler is set to null by reflection before the four-argument
        // loadConfig, which passes none.json for two of its files. That call returns true, and a
        // later action hit still carries pr_site.
        java.lang.reflect.Field handler = Tracker.class.getDeclaredField("sApplicationStateHandler");
        handler.setAccessible(true);
        handler.set(null, null);
        assertTrue(Tracker.loadConfig(app, "none.json", "screen-map.json", "none.json"));
        Tracker.trackAction("tap_after_reload", null);
        assertTrue(waitForHit("action=tap_after_reload&").contains("pr_site=jp.or.evnedor.scoopbox"));
    }
}
