/*
 * Robolectric tests that drive the share flow from end to end. A share intent starts
 * SharePostActivity, the terms page is marked loaded, its post button opens
 * SharePostDetailActivity, and the form is filled and sent. Results are checked through the upload
 * directory count, the post history list and the alert text. The private helpers are meant to run
 * in the order share, openForm, fill, send. Each test reads the upload count before sending, so it
 * checks a difference rather than an absolute number.
 */
package jp.or.evnedor.scoopbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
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

import java.io.File;
import java.util.ArrayList;

import jp.or.evnedor.scoopbox.SharePostActivity.SharePostActivity;
import jp.or.evnedor.scoopbox.SharePostDetailActivity.SharePostDetailActivity;
import jp.or.evnedor.scoopbox.models.PostHistoryData;
import jp.or.evnedor.scoopbox.services.Host;
import jp.or.evnedor.scoopbox.services.PostHistoryDataManager;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Runs before each test, so Host is started before any activity is built.
     */
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** The share sheet's part: starts SharePostActivity with the shared files. */
    private static SharePostActivity share(Intent intent) {
        // setClass points the caller's intent at SharePostActivity and keeps its action, type and
        // extras. setup() takes the activity through create, start and resume before it is
        // returned.
        return Robolectric.buildActivity(SharePostActivity.class, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), SharePostActivity.class)).setup().get();
    }

    /** Terms page loaded, Next, and the form as the system brings it up. */
    private static SharePostDetailActivity openForm(SharePostActivity terms) {
        // Host.pageLoaded is applied to the terms WebView before the post button is clicked, so
        // the click happens on a page treated as loaded.
        Host.pageLoaded(terms.findViewById(R.id.share_post_view_webview));
        terms.findViewById(R.id.share_post_view_post_button).performClick();
        // Robolectric records started activities instead of launching them. The intent is
        // therefore taken from the shadow and checked to target SharePostDetailActivity, and the
        // form is then built from it by hand.
        Intent next = Shadows.shadowOf(terms).getNextStartedActivity();
        assertEquals(SharePostDetailActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SharePostDetailActivity> form = Robolectric.buildActivity(SharePostDetailActivity.class, next).setup();
        // Window focus and Host.runFor(100) come before the form is returned, because callers
        // count thumbnails right after openForm.
        form.windowFocusChanged(true);
        Host.runFor(100);
        return form.get();
    }

    /**
     * Sets every form field. Only the title, mail and location spinner position change between
     * calls; the name, phone, comment and rule check box are always the same. Position 0 is
     * refused with the location alert in badInputIsRefusedAndAServerDownKeepsTheFiles, so callers
     * that want a valid form pass 1 or 2.
     */
    private static void fill(Activity form, String title, String mail, int place) {
        ((EditText) form.findViewById(R.id.share_post_detail_edit_title)).setText(title);
        ((EditText) form.findViewById(R.id.share_post_detail_edit_name)).setText("佐藤花子");
        ((EditText) form.findViewById(R.id.share_post_detail_edit_mail_address)).setText(mail);
        ((EditText) form.findViewById(R.id.share_post_detail_edit_phone_no)).setText("09012345678");
        ((Spinner) form.findViewById(R.id.share_post_detail_spinner_prefs)).setSelection(place);
        ((EditText) form.findViewById(R.id.share_post_detail_edit_comment)).setText("雪が積もりました");
        ((CheckBox) form.findViewById(R.id.share_post_detail_rule_check)).setChecked(true);
    }

    /**
     * Clicks upload, then presses the positive button of the latest dialog. The cast expects
     * upload to have shown an AlertDialog, so tests that expect a validation alert click upload
     * directly instead of calling this.
     */
    private static void send(Activity form) {
        form.findViewById(R.id.share_post_detail_upload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.runFor(200);
    }

    /**
     * listFiles returns null when the directory is missing, and that case counts as zero uploads.
     */
    private static int uploads() {
        File[] dirs = Host.UPLOADS.listFiles();
        return dirs == null ? 0 : dirs.length;
    }

    /**
     * A single ACTION_SEND image gives one thumbnail and exactly one new upload. The first history
     * entry then holds the sent title and the shared URI. Confirming the completion alert finishes
     * the form and then the terms screen.
     */
    @Test
    public void oneSharedPhotoIsPostedAndBothScreensClose() throws Exception {
        Uri photo = Uri.fromFile(PostTest.jpeg("shared.jpg"));
        SharePostActivity terms = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo));
        SharePostDetailActivity form = openForm(terms);
        assertEquals(1, Host.thumbnails(form));
        int before = uploads();
        fill(form, "雪景色", "hanako@example.com", 1);
        send(form);
        assertTrue(Host.runUntil(() -> "投稿が完了しました。".equals(Host.alertMessage())));
        assertEquals(before + 1, uploads());
        // Index 0 is checked against what was just sent, so the test treats it as the newest
        // entry.
        PostHistoryData entry = PostHistoryDataManager.shared().getPostHistoryDataList().get(0);
        assertEquals("雪景色", entry.title);
        assertEquals(photo.toString(), entry.fileURL);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.runFor(100);
        assertTrue(form.isFinishing());
        // Robolectric does not deliver results itself, so the form's result code is handed to the
        // terms activity by hand. Terms finishing shows that it closes on that result.
        Shadows.shadowOf(terms).receiveResult(form.getIntent(), Shadows.shadowOf(form).getResultCode(), null);
        assertTrue(terms.isFinishing());
    }

    /**
     * Two ACTION_SEND_MULTIPLE files plus one from the picker make three thumbnails. Removing the
     * first leaves two, and sending then adds two uploads, one per remaining file.
     */
    @Test
    public void severalFilesArePostedAndTheListCanBeChanged() throws Exception {
        ArrayList<Uri> files = new ArrayList<>();
        files.add(Uri.fromFile(PostTest.jpeg("first.jpg")));
        files.add(Uri.fromFile(PostTest.jpeg("second.jpg")));
        SharePostActivity terms = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
        SharePostDetailActivity form = openForm(terms);
        assertEquals(2, Host.thumbnails(form));

        form.findViewById(R.id.share_post_detail_add_media).performClick();
        Intent picker = Shadows.shadowOf(form).getNextStartedActivity();
        // The picker's answer is fed back as RESULT_OK with a single data URI.
        Shadows.shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PostTest.jpeg("third.jpg"))));
        assertEquals(3, Host.thumbnails(form));
        // The child at index 1 of the first cell in the first row is clicked as the remove
        // control. This depends on the child order of the thumbnail layout.
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) form.findViewById(R.id.share_post_detail_thumbnail_area)).getChildAt(0);
        ((ViewGroup) firstRow.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(2, Host.thumbnails(form));

        int before = uploads();
        fill(form, "二件の投稿", "hanako@example.com", 2);
        send(form);
        assertTrue(Host.runUntil(() -> "投稿が完了しました。".equals(Host.alertMessage())));
        assertEquals(before + 2, uploads());
    }

    @Test
    public void aShareWithNoUsableFileIsRefused() {
        share(new Intent(Intent.ACTION_SEND).setType("image/jpeg"));
        assertEquals("投稿できるファイルがありませんでした。", Host.alertMessage());
    }

    @Test
    public void theTermsPageAlertsOnceForAFailedLoadAndNotAfterCancel() throws Exception {
        Intent shared = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(PostTest.jpeg("slow.jpg")));
        // A copy is passed so that the second activity below is built from the untouched original
        // intent.
        SharePostActivity terms = share(new Intent(shared));
        // Each Host check returns a boolean that is asserted here. After a quick retry, the post
        // button must be enabled.
        assertTrue(Host.quickRetryShowsThePage(terms.findViewById(R.id.share_post_view_webview)));
        assertTrue(terms.findViewById(R.id.share_post_view_post_button).isEnabled());

        // A fresh SharePostActivity is built so the cancel case starts while its page is still
        // loading.
        ActivityController<SharePostActivity> cancelled = Robolectric.buildActivity(SharePostActivity.class, new Intent(shared).setClass(org.robolectric.RuntimeEnvironment.getApplication(), SharePostActivity.class)).setup();
        assertTrue(Host.leavingWhileLoadingShowsNoAlert(cancelled, cancelled.get().findViewById(R.id.share_post_view_webview),
                () -> cancelled.get().findViewById(R.id.share_post_view_cancel_button).performClick()));
    }

    @Test
    public void badInputIsRefusedAndAServerDownKeepsTheFiles() throws Exception {
        SharePostActivity terms = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(PostTest.jpeg("kept.jpg"))));
        SharePostDetailActivity form = openForm(terms);
        int before = uploads();
        fill(form, "", "hanako@example.com", 1);
        form.findViewById(R.id.share_post_detail_upload).performClick();
        assertEquals("タイトルが入力されていません。", Host.alertMessage());
        fill(form, "題", "hanako.example.com", 1);
        form.findViewById(R.id.share_post_detail_upload).performClick();
        assertEquals("メールアドレスの設定が正しくありません。", Host.alertMessage());
        fill(form, "題", "hanako@example.com", 0);
        form.findViewById(R.id.share_post_detail_upload).performClick();
        assertEquals("撮影地を選択してください。", Host.alertMessage());

        Host.pointAt("http://127.0.0.1:1/");
        fill(form, "題", "hanako@example.com", 1);
        send(form);
        assertTrue(Host.runUntil(() -> "投稿に失敗しました。".equals(Host.alertMessage())));
        assertEquals(before, uploads());
        assertEquals(1, Host.thumbnails(form));
    }
}
