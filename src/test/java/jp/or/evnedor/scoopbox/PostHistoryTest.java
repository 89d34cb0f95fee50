/*
 * Tests the post history screen against two entries that setUp stores through
 * PostHistoryDataManager: a photo post that succeeded and a movie post that failed. Each test
 * builds the screen fresh and reads rows straight from its adapter, checking the order, the viewer
 * each tap opens, ticking and deleting entries, and the result each exit button returns.
 */
package jp.or.evnedor.scoopbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

import jp.or.evnedor.scoopbox.PlayVideoActivity.PlayVideoActivity;
import jp.or.evnedor.scoopbox.PostHistoryView.PostHistoryViewEventHandler;
import jp.or.evnedor.scoopbox.ShowImageActivity.ShowImageActivity;
import jp.or.evnedor.scoopbox.models.PostHistoryData;
import jp.or.evnedor.scoopbox.services.Host;
import jp.or.evnedor.scoopbox.services.PostHistoryDataManager;

@RunWith(RobolectricTestRunner.class)
public class PostHistoryTest {
    private Uri photo;
    private Uri video;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // A real 32 by 18 PNG is written so the photo thumbnail and viewer have something to
        // decode; the movie URI names a file that is never written.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo = Uri.fromFile(image);
        video = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "movie.mp4"));
        PostHistoryDataManager history = PostHistoryDataManager.shared();
        // Added oldest first; the list must show them in reverse.
        history.addPostHistoryDataList(RuntimeEnvironment.getApplication(), "2026/12/01 10:00", "写真の投稿", photo, PostHistoryData.Photo, true, PostHistoryData.PostSuccess, null);
        history.addPostHistoryDataList(RuntimeEnvironment.getApplication(), "2026/12/02 11:00", "動画の投稿", video, PostHistoryData.Movie, false, PostHistoryData.PostError, null);
    }

    /**
     * getView with no recycled view builds a new row on each call, so a row read after a change
     * shows the adapter's current state.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEachEntryNewestFirst() {
        Activity screen = Robolectric.buildActivity(PostHistoryViewEventHandler.class).setup().get();
        ListView list = screen.findViewById(R.id.posthistory_view_history_list);
        assertEquals(2, list.getAdapter().getCount());
        View newest = row(list, 0);
        assertEquals("2026/12/02 11:00", text(newest, R.id.post_history_view_cell_date));
        assertEquals("動画の投稿", text(newest, R.id.post_history_view_cell_title));
        // Each row's result text follows its entry's status: failure for the movie, success for
        // the photo.
        assertEquals("投稿失敗", text(newest, R.id.post_history_view_cell_result));
        View older = row(list, 1);
        assertEquals("投稿成功", text(older, R.id.post_history_view_cell_result));
        ImageView thumbnail = older.findViewById(R.id.post_history_view_thumbnail);
        // The thumbnail arrives later, so the test waits until a drawable is set.
        assertTrue(Host.idleUntil(() -> thumbnail.getDrawable() != null));
    }

    @Test
    public void tappingAnEntryOpensItsViewer() throws Exception {
        Activity screen = Robolectric.buildActivity(PostHistoryViewEventHandler.class).setup().get();
        ListView list = screen.findViewById(R.id.posthistory_view_history_list);
        Shadows.shadowOf(list).populateItems();
        // Position 1 is the older photo entry, which opens the image viewer.
        Shadows.shadowOf(list).performItemClick(1);
        Activity viewer = Host.startNext(screen);
        assertEquals(ShowImageActivity.class, viewer.getClass());
        ImageView image = viewer.findViewById(R.id.show_image_image_view);
        assertTrue(Host.idleUntil(() -> image.getDrawable() != null));

        // Position 0 is the movie; the player is built from the intent the list started, so it
        // receives the entry's URI.
        Shadows.shadowOf(list).performItemClick(0);
        org.robolectric.android.controller.ActivityController<PlayVideoActivity> playing =
                Robolectric.buildActivity(PlayVideoActivity.class, Shadows.shadowOf(screen).getNextStartedActivity()).setup();
        Activity player = playing.get();
        assertEquals(PlayVideoActivity.class, player.getClass());
        VideoView videoView = player.findViewById(R.id.play_video_view);
        assertEquals(video.toString(), Shadows.shadowOf(videoView).getVideoPath());
        // Robolectric's VideoView records the calls: started in onCreate, resumed in onResume.
        assertEquals(ShadowVideoView.START, Shadows.shadowOf(videoView).getPrevVideoState());
        assertEquals(ShadowVideoView.RESUME, Shadows.shadowOf(videoView).getCurrentVideoState());
        player.findViewById(R.id.play_video_close_button).performClick();
        assertTrue(player.isFinishing());
        // After the full teardown, no receiver for the audio-becoming-noisy broadcast may remain
        // registered.
        playing.pause().stop().destroy();
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getIntentFilter().hasAction(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)));
    }

    @Test
    public void tickedEntriesAreDeletedAfterTheConfirmAndStayDeleted() throws Exception {
        Activity screen = Robolectric.buildActivity(PostHistoryViewEventHandler.class).setup().get();
        ListView list = screen.findViewById(R.id.posthistory_view_history_list);
        Button delete = screen.findViewById(R.id.post_history_view_cell_delete);
        Button cancel = screen.findViewById(R.id.post_history_view_cancel);
        // Delete starts disabled because nothing is ticked.
        assertFalse(delete.isEnabled());

        // The row's clear button ticks that entry and enables delete and cancel; cancel unticks it
        // and disables delete again.
        row(list, 0).findViewById(R.id.post_history_view_cell_clear_button).performClick();
        assertTrue(delete.isEnabled());
        assertTrue(cancel.isEnabled());
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.post_history_view_cell_checkbox)).isChecked());
        cancel.performClick();
        assertFalse(delete.isEnabled());
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.post_history_view_cell_checkbox)).isChecked());

        row(list, 0).findViewById(R.id.post_history_view_cell_clear_button).performClick();
        // Ticking row 0 selects the movie; after the confirm, only the photo entry remains.
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.runFor(100);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("写真の投稿", text(row(list, 0), R.id.post_history_view_cell_title));

        // With the manager's in-memory list cleared, the photo entry must still be the only one
        // read back, so the deletion reached stored data.
        Host.resetField(PostHistoryDataManager.shared(), "postHistoryDataList", null);
        assertEquals(1, PostHistoryDataManager.shared().getPostHistoryDataList().size());
        assertEquals(photo.toString(), PostHistoryDataManager.shared().getPostHistoryDataList().get(0).fileURL);
    }

    @Test
    public void backLeavesTheMenuOpenAndCloseClosesIt() {
        Activity back = Robolectric.buildActivity(PostHistoryViewEventHandler.class).setup().get();
        // Back finishes with RESULT_OK and close with RESULT_CANCELED; the two codes are how the
        // caller tells these exits apart.
        back.findViewById(R.id.posthistory_view_back_button).performClick();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(back).getResultCode());

        Activity close = Robolectric.buildActivity(PostHistoryViewEventHandler.class).setup().get();
        close.findViewById(R.id.posthistory_view_close_button).performClick();
        assertTrue(close.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(close).getResultCode());
        assertNotNull(close);
    }
}
