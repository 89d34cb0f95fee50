/*
 * Drives the menu screen, whose WebView page links open the other screens, and the screens it
 * opens: terms, privacy, notices, information, settings and poster info. Each test starts from
 * Host.start and a fresh MenuActivity. A link tap is simulated by handing the URL to the WebView's
 * client, then starting whatever activity the menu requested. Results reach the menu through
 * Host.returnResult, and the server-backed pages read values a test can change on Host.server
 * before refreshing the base data.
 */
package jp.or.evnedor.scoopbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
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

import jp.or.evnedor.scoopbox.InformationActivity.InformationActivity;
import jp.or.evnedor.scoopbox.MenuPrivacyNoticeActivity.MenuPrivacyNoticeActivity;
import jp.or.evnedor.scoopbox.MenuView.MenuActivity;
import jp.or.evnedor.scoopbox.PostSettingView.PostSettingViewEventHandler;
import jp.or.evnedor.scoopbox.PrivacyActivity.PrivacyActivity;
import jp.or.evnedor.scoopbox.SettingView.SettingViewEventHandler;
import jp.or.evnedor.scoopbox.TermsActivity.TermsActivity;
import jp.or.evnedor.scoopbox.models.PostSettings;
import jp.or.evnedor.scoopbox.services.Host;
import jp.or.evnedor.scoopbox.services.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        Host.start();
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /** Does the WebView's part of a tap on a menu.html link. */
    private Activity tap(String link) throws Exception {
        WebView web = menu.findViewById(R.id.menu_view_base_web_view);
        // Calls the client directly, as the WebView would for a tapped link; a link that opens a
        // screen leaves an intent queued on the menu.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        // Returns null when the link started nothing, so callers can tell apart links that only
        // act on the menu itself.
        return Shadows.shadowOf(menu).peekNextStartedActivity() == null ? null : Host.startNext(menu);
    }

    @Test
    public void menuHtmlLinksEveryScreen() throws Exception {
        // Reads the bundled page to prove each scoop-app link the client handles is really on it;
        // the URL check shows the app version passed as a query parameter.
        String html = new String(menu.getAssets().open("menu.html").readAllBytes(), "UTF-8");
        for (String link : new String[]{"closeWindow", "terms", "settings", "postHistoryData", "information", "menuPrivacyNotice", "privacy"}) {
            assertTrue(link, html.contains("href=\"scoop-app://" + link + "\""));
        }
        assertEquals("file:///android_asset/menu.html?appVer=3.2.7", ((WebView) menu.findViewById(R.id.menu_view_base_web_view)).getUrl());
    }

    @Test
    public void termsCloseClosesTheMenuAndBackReturnsToIt() throws Exception {
        Activity terms = tap("scoop-app://terms");
        assertEquals(TermsActivity.class, terms.getClass());
        assertTrue(((WebView) terms.findViewById(R.id.activity_terms_base_web_view)).getUrl().endsWith("/rules/terms/app/android/"));
        // Back finishes only the terms screen; returning its result to the menu leaves the menu
        // running.
        terms.findViewById(R.id.activity_terms_back_button).performClick();
        assertTrue(terms.isFinishing());
        Host.returnResult(menu, terms);
        assertFalse(menu.isFinishing());

        // Over a second passes between the two taps, as it does before each later tap in these
        // tests.
        Host.runFor(1100);
        terms = tap("scoop-app://terms");
        // Close finishes terms with an upward slide, and returning its result also finishes the
        // menu, unlike back above.
        terms.findViewById(R.id.activity_terms_close_button).performClick();
        assertEquals(R.anim.slide_out_toup_animation, Shadows.shadowOf(terms).getPendingTransitionExitAnimationResourceId());
        Host.returnResult(menu, terms);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void privacyAndPrivacyNoticeLoadTheServersPages() throws Exception {
        // The refresh must return zero before the links are tapped; both pages then load from
        // Host.server's base URL with their own path and query.
        assertEquals(0, Host.refreshBaseData());
        Activity privacy = tap("scoop-app://privacy");
        assertEquals(PrivacyActivity.class, privacy.getClass());
        assertEquals(Host.server.baseUrl() + "pages/terms.html?oout=00001#section2", ((WebView) privacy.findViewById(R.id.activity_privacy_base_web_view)).getUrl());
        Host.returnResult(menu, privacy);

        Host.runFor(1100);
        Activity notice = tap("scoop-app://menuPrivacyNotice");
        assertEquals(MenuPrivacyNoticeActivity.class, notice.getClass());
        assertEquals(Host.server.baseUrl() + "pages/notice.html?oout=00001", ((WebView) notice.findViewById(R.id.activity_menu_privacy_notice_base_web_view)).getUrl());
    }

    @Test
    public void menuPagesAlertOnceForAFailedLoadAndNotAfterTheyAreClosed() {
        // Each screen's WebView goes through Host's checks: leaving while a page loads must raise
        // no alert, and for privacy a quick retry must show the page. A separate controller is
        // built for each check, since a closed activity can't be reused.
        ActivityController<TermsActivity> terms = Robolectric.buildActivity(TermsActivity.class).setup();
        assertTrue(Host.leavingWhileLoadingShowsNoAlert(terms, terms.get().findViewById(R.id.activity_terms_base_web_view),
                () -> terms.get().findViewById(R.id.activity_terms_close_button).performClick()));

        ActivityController<PrivacyActivity> privacy = Robolectric.buildActivity(PrivacyActivity.class).setup();
        assertTrue(Host.quickRetryShowsThePage(privacy.get().findViewById(R.id.activity_privacy_base_web_view)));
        ActivityController<PrivacyActivity> closed = Robolectric.buildActivity(PrivacyActivity.class).setup();
        assertTrue(Host.leavingWhileLoadingShowsNoAlert(closed, closed.get().findViewById(R.id.activity_privacy_base_web_view),
                () -> closed.get().findViewById(R.id.activity_privacy_close_button).performClick()));

        ActivityController<MenuPrivacyNoticeActivity> notice = Robolectric.buildActivity(MenuPrivacyNoticeActivity.class).setup();
        assertTrue(Host.leavingWhileLoadingShowsNoAlert(notice, notice.get().findViewById(R.id.activity_menu_privacy_notice_base_web_view),
                () -> notice.get().findViewById(R.id.activity_menu_privacy_notice_close_button).performClick()));
    }

    private String informationText() throws Exception {
        // Builds a new InformationActivity on each call, so the text reflects the data as it
        // stands after the latest refresh.
        Host.runFor(1100);
        ActivityController<InformationActivity> controller = Robolectric.buildActivity(InformationActivity.class).setup();
        // Focus is delivered before reading, so any rows the screen adds on gaining focus are
        // present.
        controller.windowFocusChanged(true);
        ViewGroup list = controller.get().findViewById(R.id.information_view_linear_layout);
        StringBuilder text = new StringBuilder();
        // Only TextView children are read, each followed by a bar, so two lines read as "A|B|" and
        // the assertion sees messages and dates in order.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView) {
                text.append(((TextView) list.getChildAt(i)).getText()).append('|');
            }
        }
        return text.toString();
    }

    @Test
    public void informationListsEntriesInTheirWindowOrSaysThereAreNone() throws Exception {
        assertEquals(0, Host.refreshBaseData());
        assertEquals(InformationActivity.class, tap("scoop-app://information").getClass());
        String shown = informationText();
        assertTrue(shown, shown.startsWith("投稿アプリのサービスを開始しました。\n\n|2026年4月1日\n|投稿をお待ちしています。\n\n|2026年12月1日\n|"));

        // Moving the window's end before the entries and refreshing leaves none, and the screen
        // shows its single no-entries line.
        Host.server.set("infoEndDate", "202601010000");
        assertEquals(0, Host.refreshBaseData());
        assertEquals("お知らせはありません|", informationText());
    }

    @Test
    public void posterInfoIsSavedCheckedAndDeleted() throws Exception {
        // Stored settings seed the poster form, checked on its first two fields.
        PostSettings saved = new PostSettings();
        saved.name = "山田";
        saved.mailAddress = "yamada@example.com";
        saved.phoneNumber = "0312345678";
        SettingsManager.shared().setPostSettings(saved);

        Activity settings = tap("scoop-app://settings");
        assertEquals(SettingViewEventHandler.class, settings.getClass());
        ListView list = settings.findViewById(R.id.setting_view_listView);
        // populateItems lays out the rows so the click on row 0 has a view to hit; row 0 opens
        // poster info.
        Shadows.shadowOf(list).populateItems();
        Shadows.shadowOf(list).performItemClick(0);
        Activity poster = Host.startNext(settings);
        assertEquals(PostSettingViewEventHandler.class, poster.getClass());
        EditText name = poster.findViewById(R.id.post_setting_view_name);
        EditText mail = poster.findViewById(R.id.post_setting_view_mail_address);
        EditText phone = poster.findViewById(R.id.post_setting_view_phone_number);
        assertEquals("山田", name.getText().toString());
        assertEquals("yamada@example.com", mail.getText().toString());

        // Surrounding spaces in the name are dropped once a save succeeds; this mail is refused
        // with an alert.
        name.setText(" 鈴木 ");
        mail.setText("suzuki@example");
        poster.findViewById(R.id.post_setting_view_save_button).performClick();
        assertEquals("メールアドレスの設定が正しくありません。", Host.alertMessage());
        mail.setText("suzuki@example.com");
        phone.setText("12345");
        poster.findViewById(R.id.post_setting_view_save_button).performClick();
        assertEquals("電話番号の設定が正しくありません。", Host.alertMessage());
        // Neither refused save changed the stored settings.
        assertEquals("山田", SettingsManager.shared().getPostSettings().name);
        phone.setText("09012345678");
        poster.findViewById(R.id.post_setting_view_save_button).performClick();
        assertEquals("保存が完了しました。", Host.alertMessage());
        assertEquals("鈴木", SettingsManager.shared().getPostSettings().name);
        assertEquals("09012345678", SettingsManager.shared().getPostSettings().phoneNumber);

        // Delete asks first; confirming clears the form, and the stored mail becomes an empty
        // string.
        poster.findViewById(R.id.post_setting_view_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.runFor(100);
        assertEquals("", name.getText().toString());
        assertEquals("", SettingsManager.shared().getPostSettings().mailAddress);
    }

    @Test
    public void quickRecordSwitchKeepsItsState() throws Exception {
        Activity settings = tap("scoop-app://settings");
        ListView list = settings.findViewById(R.id.setting_view_listView);
        View row = list.getAdapter().getView(1, null, list);
        Switch quick = row.findViewById(R.id.setting_view_switch);
        assertFalse(quick.isChecked());
        // A touch down reaches the switch before the change, so the switch has seen a user touch
        // when setChecked fires its listener.
        quick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        quick.setChecked(true);
        assertTrue(SettingsManager.shared().isQuickRecordMode());

        // A new settings screen must show the switch on, proving the value was stored and not just
        // held by the first screen.
        Activity again = Robolectric.buildActivity(SettingViewEventHandler.class).setup().get();
        ListView newList = again.findViewById(R.id.setting_view_listView);
        assertTrue(((Switch) newList.getAdapter().getView(1, null, newList).findViewById(R.id.setting_view_switch)).isChecked());
    }

    @Test
    public void closeWindowClosesAndBackWalksThePageHistory() {
        WebView web = menu.findViewById(R.id.menu_view_base_web_view);
        // Two history entries give the WebView a page to go back to, so the back key steps back
        // once instead of finishing.
        Shadows.shadowOf(web).pushEntryToHistory("file:///android_asset/menu.html?appVer=3.2.7");
        Shadows.shadowOf(web).pushEntryToHistory("file:///android_asset/menu.html#second");
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(menu.isFinishing());
        assertEquals(1, Shadows.shadowOf(web).getGoBackInvocations());

        // The client claims the closeWindow link by returning true, and the menu finishes.
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "scoop-app://closeWindow"));
        assertTrue(menu.isFinishing());
    }
}
