/*
 * Robolectric tests of what MainActivity does at start. On a first run it starts AgreementActivity
 * and then PrivacyNoticeActivity, and each result is handed back to MainActivity before the splash
 * gives way to the main screen; Host.agreeAll lets a later run skip both. Other tests cover back
 * on the agreement, the one-time information dialog whose id is kept in preferences, failed page
 * loads, and the header and footer buttons. mainScreenUp is the check the start-up tests share.
 */
package jp.or.evnedor.scoopbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.or.evnedor.scoopbox.Agreement.AgreementActivity;
import jp.or.evnedor.scoopbox.CameraView.CameraActivity;
import jp.or.evnedor.scoopbox.MenuView.MenuActivity;
import jp.or.evnedor.scoopbox.PrivacyNoticeActivity.PrivacyNoticeActivity;
import jp.or.evnedor.scoopbox.services.AgreementManager;
import jp.or.evnedor.scoopbox.services.Host;
import jp.or.evnedor.scoopbox.services.PrivacyNoticeManager;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * The screen counts as up only when the splash is not VISIBLE (GONE and INVISIBLE both pass)
     * and both buttons are shown. isShown also requires every ancestor to be visible.
     */
    private static boolean mainScreenUp(MainActivity main) {
        return main.findViewById(R.id.main_splash).getVisibility() != View.VISIBLE
                && main.findViewById(R.id.header_view_post_button).isShown()
                && main.findViewById(R.id.footer_view_menu_button).isShown();
    }

    @Test
    public void firstStartWalksAgreementAndNoticeToTheMainScreen() throws Exception {
        // The launcher intent resolved from the package must name MainActivity, so the rest of the
        // test starts from the real entry point.
        Intent launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("jp.or.evnedor.scoopbox");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity main = Host.launch(MainActivity.class);
        assertTrue(main.findViewById(R.id.activity_main) != null);
        Activity agreement = Host.startNext(main);
        assertEquals(AgreementActivity.class, agreement.getClass());
        WebView page = agreement.findViewById(R.id.post_view_webview);
        // The URL must be the Host server base plus the terms path and its query, so the page is
        // served by the test server.
        assertEquals(Host.server.baseUrl() + "pages/terms.html?oout=00001", page.getUrl());
        Host.pageLoaded(page);
        agreement.findViewById(R.id.post_view_post_button).performClick();
        // Clicking post on the loaded agreement stores major version 1 before any result reaches
        // MainActivity.
        assertEquals(1, AgreementManager.shared().getMajorVersion());
        // Results are passed back by hand. The notice is only started by MainActivity after this
        // step.
        Host.returnResult(main, agreement);

        Activity notice = Host.startNext(main);
        assertEquals(PrivacyNoticeActivity.class, notice.getClass());
        Host.pageLoaded(notice.findViewById(R.id.privacy_notice_view_webview));
        notice.findViewById(R.id.privacy_notice_view_post_button).performClick();
        assertFalse(PrivacyNoticeManager.shared().isNeedShowNotice());
        Host.returnResult(main, notice);
        // runFor(500) comes after the last result and before mainScreenUp is checked.
        Host.runFor(500);
        assertTrue(mainScreenUp(main));
    }

    @Test
    public void agreementAndNoticeAlertOnceForAFailedLoadAndNotAfterTheyAreLeft() {
        // Each case uses its own activity instance. The agreement is left with onBackPressed while
        // loading. The notice gets a quick retry, and then a separate notice is left while
        // loading.
        ActivityController<AgreementActivity> agreement = Robolectric.buildActivity(AgreementActivity.class).setup();
        assertTrue(Host.leavingWhileLoadingShowsNoAlert(agreement, agreement.get().findViewById(R.id.post_view_webview), agreement.get()::onBackPressed));

        ActivityController<PrivacyNoticeActivity> notice = Robolectric.buildActivity(PrivacyNoticeActivity.class).setup();
        assertTrue(Host.quickRetryShowsThePage(notice.get().findViewById(R.id.privacy_notice_view_webview)));
        assertTrue(notice.get().findViewById(R.id.privacy_notice_view_post_button).isEnabled());
        ActivityController<PrivacyNoticeActivity> left = Robolectric.buildActivity(PrivacyNoticeActivity.class).setup();
        assertTrue(Host.leavingWhileLoadingShowsNoAlert(left, left.get().findViewById(R.id.privacy_notice_view_webview), left.get()::onBackPressed));
    }

    @Test
    public void backOnTheAgreementClosesTheApp() throws Exception {
        MainActivity main = Host.launch(MainActivity.class);
        Activity agreement = Host.startNext(main);
        // Back finishes the agreement. Its returned result makes MainActivity finish too, and the
        // major version stays 0 because nothing was agreed.
        agreement.onBackPressed();
        assertTrue(agreement.isFinishing());
        Host.returnResult(main, agreement);
        assertTrue(main.isFinishing());
        assertEquals(0, AgreementManager.shared().getMajorVersion());
    }

    @Test
    public void nextStartWithNothingNewGoesStraightToTheMainScreen() {
        // With everything agreed beforehand, launch starts no activity and shows no dialog, and
        // the main screen is up at once.
        Host.agreeAll();
        MainActivity main = Host.launch(MainActivity.class);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertTrue(mainScreenUp(main));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newInformationShowsOnceAndItsIdIsKept() {
        Host.agreeAll();
        // The server reports info id 2 with a title, and MainActivity shows a dialog whose title
        // is checked.
        Host.server.set("infoId", "2");
        Host.server.set("infoTitle", "新しいお知らせ");
        MainActivity main = Host.launch(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("新しいお知らせ", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive button and runFor(1100), id 2 is stored under infoId in the
        // Information preferences. A second launch then shows no dialog, so an id already stored
        // is not shown again.
        Host.runFor(1100);
        assertEquals(2, main.getSharedPreferences("Information", 0).getInt("infoId", 0));

        // Clears the earlier dialog, so the null check below only sees what the second launch
        // shows.
        ShadowDialog.reset();
        Host.launch(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void footerAndHeaderButtonsSwitchScreens() throws Exception {
        Host.agreeAll();
        MainActivity main = Host.launch(MainActivity.class);
        // The post view is toggled by footer post, footer watch and header post in turn, and each
        // click is followed by runFor(300) before visibility is read.
        View postDetail = main.findViewById(R.id.share_post_detail_root_view);
        main.findViewById(R.id.footer_view_post_button).performClick();
        Host.runFor(300);
        assertEquals(View.VISIBLE, postDetail.getVisibility());
        main.findViewById(R.id.footer_view_watch_button).performClick();
        Host.runFor(300);
        assertEquals(View.GONE, postDetail.getVisibility());
        main.findViewById(R.id.header_view_post_button).performClick();
        Host.runFor(300);
        assertEquals(View.VISIBLE, postDetail.getVisibility());

        main.findViewById(R.id.footer_view_menu_button).performClick();
        assertEquals(MenuActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.footer_view_camera_button).performClick();
        // The camera button asks for CAMERA first. After the result with request code 1, it asks
        // for RECORD_AUDIO, and after the result with code 5, CameraActivity is started. In the
        // result arrays, 0 is PERMISSION_GRANTED.
        assertEquals(Manifest.permission.CAMERA, Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(Manifest.permission.RECORD_AUDIO, Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.onRequestPermissionsResult(5, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        Intent camera = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
    }
}
