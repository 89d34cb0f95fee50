/*
 * Runs the posting flow end to end from MainActivity. A photo enters through the camera result or
 * the document picker, the form is filled and sent, and the outcome is read from the screen, the
 * post history and the upload folders under Host.UPLOADS. setUp starts the host, records every
 * agreement and grants camera and audio permissions before launching. Each test steers server
 * behaviour through Host.server values or Host.pointAt.
 */
package jp.or.evnedor.scoopbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import jp.or.evnedor.scoopbox.models.PostHistoryData;
import jp.or.evnedor.scoopbox.models.PostMediaData;
import jp.or.evnedor.scoopbox.services.CapturedPostMediaDataManager;
import jp.or.evnedor.scoopbox.services.Host;
import jp.or.evnedor.scoopbox.services.PostHistoryDataManager;

@RunWith(RobolectricTestRunner.class)
public class PostTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.agreeAll();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        main = Host.launch(MainActivity.class);
    }

    /**
     * Writes a real 64 by 36 JPEG into the cache's images folder, creating the folder first if
     * needed, and returns the file.
     */
    static File jpeg(String name) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The camera's part: it saved a photo and the user answered はい, as CameraActivity does. */
    private void captureFromCamera() throws Exception {
        main.findViewById(R.id.footer_view_camera_button).performClick();
        // CameraActivity is not launched; the photo is queued in the shared captured-media
        // manager, and RESULT_OK is delivered for the started intent, which is what main reacts
        // to.
        Intent camera = Shadows.shadowOf(main).getNextStartedActivity();
        PostMediaData photo = new PostMediaData();
        photo.mediaType = PostMediaData.Photo;
        photo.uri = Uri.fromFile(jpeg("SCOOPBOX_20261217.jpg"));
        CapturedPostMediaDataManager.shared().addPostMediaData(photo);
        Shadows.shadowOf(main).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        Host.runFor(300);
    }

    /**
     * Fills every field; spinner index 13 is the prefecture the first test expects in the pref
     * field, and the rule box is ticked so only the given title and mail can cause a refusal.
     */
    private void fillForm(String title, String mail) {
        ((EditText) main.findViewById(R.id.share_post_detail_edit_title)).setText(title);
        ((EditText) main.findViewById(R.id.share_post_detail_edit_name)).setText("山田太郎");
        ((EditText) main.findViewById(R.id.share_post_detail_edit_mail_address)).setText(mail);
        ((EditText) main.findViewById(R.id.share_post_detail_edit_phone_no)).setText("0312345678");
        ((Spinner) main.findViewById(R.id.share_post_detail_spinner_prefs)).setSelection(13);
        ((EditText) main.findViewById(R.id.share_post_detail_edit_comment)).setText("川が増水しています");
        ((CheckBox) main.findViewById(R.id.share_post_detail_rule_check)).setChecked(true);
    }

    /** Send, then 送信 in the confirm. */
    private void send() {
        // Send first shows a confirm dialog; pressing its positive button starts the upload.
        main.findViewById(R.id.share_post_detail_upload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.runFor(200);
    }

    private static File[] uploads() {
        // listFiles gives null when the folder is missing or unreadable, which counts as no
        // uploads.
        File[] dirs = Host.UPLOADS.listFiles();
        return dirs == null ? new File[0] : dirs;
    }

    @Test
    public void capturedPhotoIsPostedAndTheResultViewShows() throws Exception {
        // Each upload adds one folder, so the count is taken before and compared after.
        int before = uploads().length;
        captureFromCamera();
        View postView = main.findViewById(R.id.share_post_detail_root_view);
        assertEquals(View.VISIBLE, postView.getVisibility());
        // Host.thumbnails counts the media queued on the form: one after the capture.
        assertEquals(1, Host.thumbnails(main));

        fillForm("増水の様子", "taro@example.com");
        send();
        assertTrue(Host.runUntil(() -> main.findViewById(R.id.post_view_result_gif).isShown()));
        assertEquals(before + 1, uploads().length);
        File stored = null;
        // Picks the most recently modified folder holding filename.jpg, which is the one this post
        // created.
        for (File dir : uploads()) {
            if (new File(dir, "filename.jpg").exists() && (stored == null || dir.lastModified() >= stored.lastModified())) {
                stored = dir;
            }
        }
        Properties fields = new Properties();
        // Read as UTF-8 through a Reader, since Properties.load on a raw stream uses Latin-1 and
        // would garble the Japanese values.
        try (java.io.Reader in = new java.io.InputStreamReader(new FileInputStream(new File(stored, "fields.properties")), "UTF-8")) {
            fields.load(in);
        }
        assertEquals("増水の様子", fields.getProperty("title"));
        assertEquals("山田太郎", fields.getProperty("username"));
        assertEquals("taro@example.com", fields.getProperty("email"));
        assertEquals("0312345678", fields.getProperty("phoneno"));
        assertEquals("東京都", fields.getProperty("pref"));
        assertEquals("川が増水しています", fields.getProperty("description"));
        // No location was given, so both coordinates are sent empty.
        assertEquals("", fields.getProperty("gpslatitude"));
        assertEquals("", fields.getProperty("gpslongitude"));

        // Index 0 is the newest history entry; after a success, the queued media is cleared.
        PostHistoryData entry = PostHistoryDataManager.shared().getPostHistoryDataList().get(0);
        assertEquals("増水の様子", entry.title);
        assertEquals(PostHistoryData.PostSuccess, entry.postStatus);
        assertEquals(0, Host.thumbnails(main));

        // The result view's top button leads back to the watch screen.
        main.findViewById(R.id.post_view_result_top_button).performClick();
        Host.runFor(300);
        assertTrue(main.findViewById(R.id.watch_view_base_scroll_view).isShown());
    }

    @Test
    public void aCaptureAndAPickedPhotoAreSentOneAfterTheOther() throws Exception {
        int before = uploads().length;
        captureFromCamera();
        main.findViewById(R.id.share_post_detail_add_media).performClick();
        Intent picker = Shadows.shadowOf(main).getNextStartedActivity();
        // Adding media opens the system document picker, and its result carries the picked file's
        // URI.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Shadows.shadowOf(main).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("picked.jpg"))));
        Host.runFor(100);
        assertEquals(2, Host.thumbnails(main));

        fillForm("二枚の写真", "taro@example.com");
        send();
        // Two media go out one upload at a time, with the progress dialog counting 1 / 2 then 2 /
        // 2, and two new folders result.
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("1 / 2")));
        assertTrue(Host.runUntil(() -> Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("2 / 2")));
        assertTrue(Host.runUntil(() -> main.findViewById(R.id.post_view_result_gif).isShown()));
        assertEquals(before + 2, uploads().length);
    }

    @Test
    public void badInputGivesTheAlertAndSendsNothing() throws Exception {
        int before = uploads().length;
        captureFromCamera();
        // Each refusal shows its alert before anything is sent: an empty title, then a mail with
        // nothing after the at sign, then the rule box unticked.
        fillForm("", "taro@example.com");
        main.findViewById(R.id.share_post_detail_upload).performClick();
        assertEquals("タイトルが入力されていません。", Host.alertMessage());
        fillForm("題", "taro@");
        main.findViewById(R.id.share_post_detail_upload).performClick();
        assertEquals("メールアドレスの設定が正しくありません。", Host.alertMessage());
        fillForm("題", "taro@example.com");
        ((CheckBox) main.findViewById(R.id.share_post_detail_rule_check)).setChecked(false);
        main.findViewById(R.id.share_post_detail_upload).performClick();
        assertTrue(Host.alertMessage().contains("利用規約に同意してください。"));
        // Four seconds pass with no new upload folder, so none of the refused sends started later.
        Host.runFor(4000);
        assertEquals(before, uploads().length);
    }

    @Test
    public void aRefusedOrUnreachableUploadKeepsTheMediaAndRecordsAFailure() throws Exception {
        // The server answering 500 must produce the failure alert and a PostError entry, and must
        // keep the photo queued for another try.
        Host.server.set("uploadStatus", "500");
        captureFromCamera();
        fillForm("拒否される投稿", "taro@example.com");
        send();
        assertTrue(Host.runUntil(() -> "投稿に失敗しました。".equals(Host.alertMessage())));
        Host.runFor(600);
        assertEquals(PostHistoryData.PostError, PostHistoryDataManager.shared().getPostHistoryDataList().get(0).postStatus);
        assertEquals(1, Host.thumbnails(main));
        assertFalse(main.findViewById(R.id.post_view_result_gif).isShown());

        Host.server.set("uploadStatus", "200");
        // Nothing listens on port 1 of the loopback address, so the retry can't connect and must
        // fail the same way, adding a second history entry.
        Host.pointAt("http://127.0.0.1:1/");
        send();
        assertTrue(Host.runUntil(() -> "投稿に失敗しました。".equals(Host.alertMessage()) && PostHistoryDataManager.shared().getPostHistoryDataList().size() == 2));
        assertEquals(PostHistoryData.PostError, PostHistoryDataManager.shared().getPostHistoryDataList().get(0).postStatus);
        assertEquals(1, Host.thumbnails(main));
    }

    @Test
    public void aNewerAppVersionOnTheServerAsksForTheUpdateInsteadOfPosting() throws Exception {
        // A server version above the app's own, 9.1.0 against the 3.2.7 in the menu URL, asks for
        // an update instead of sending.
        Host.server.set("appVersion", "9.1.0");
        int before = uploads().length;
        captureFromCamera();
        fillForm("古い版からの投稿", "taro@example.com");
        send();
        assertTrue(Host.runUntil(() -> "新しいバージョンがあります。ストアから更新してください。".equals(Host.alertMessage())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.runFor(100);
        Intent store = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Host.server.baseUrl() + "pages/store.html", store.getDataString());
        Host.runFor(1000);
        assertEquals(before, uploads().length);
    }

    @Test
    public void cancellingDuringTheUploadRecordsACancel() throws Exception {
        captureFromCamera();
        fillForm("取り消す投稿", "taro@example.com");
        send();
        // The dialog's count shows the upload is under way before its cancel button is pressed;
        // the entry is then recorded as PostCancel.
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("1 / 1")));
        ShadowDialog.getLatestDialog().findViewById(R.id.post_view_detail_cancel_upload).performClick();
        Host.runFor(100);
        assertEquals("投稿をキャンセルしました。", Host.alertMessage());
        assertEquals(PostHistoryData.PostCancel, PostHistoryDataManager.shared().getPostHistoryDataList().get(0).postStatus);
    }
}
