/*
 * Robolectric tests of MainActivity's watch screen against the Host test server. They cover the
 * category tabs, the paged thumbnails, the rotating top view, and opening a thumbnail's detail
 * page. They also cover leaving the detail page by header back, the back key or a footer switch,
 * and retrying after a failed first load. listView and detailView return the parents of a view
 * found inside each screen, and visibility is checked on those parents.
 */
package jp.or.evnedor.scoopbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import jp.or.evnedor.scoopbox.services.Host;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    /**
     * The id of the first category thumbnail that these tests click; TrackerTest clicks the same
     * value.
     */
    private static final int firstCategoryThumbnailId = 134152192 + 1;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.agreeAll();
    }

    private static View listView(MainActivity main) {
        return (View) main.findViewById(R.id.watch_view_base_scroll_view).getParent();
    }

    private static View detailView(MainActivity main) {
        return (View) main.findViewById(R.id.watch_detail_view_web_view).getParent();
    }

    @Test
    public void listShowsTopRotationCategoriesAndTwoColumnPages() {
        MainActivity main = Host.launch(MainActivity.class);
        ViewGroup categories = main.findViewById(R.id.watch_view_category_view);
        assertEquals(2, categories.getChildCount());
        assertEquals("ニュース", ((TextView) categories.getChildAt(0)).getText().toString());
        ViewGroup pages = main.findViewById(R.id.watch_view_horizontal_view);
        assertEquals(2, pages.getChildCount());
        ViewGroup firstPage = pages.findViewWithTag("thumbnailPageView0");
        assertEquals(2, firstPage.getChildCount());
        assertEquals(2, ((ViewGroup) firstPage.getChildAt(0)).getChildCount());
        assertEquals(1, ((ViewGroup) pages.findViewWithTag("thumbnailPageView1")).getChildCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.watch_view_retry_base).getVisibility());

        ViewGroup top = main.findViewById(R.id.watch_view_video_view);
        assertTrue(top.getChildCount() > 0);
        assertTrue(Host.texts(top).contains("街の話題"));
        // runFor(3500) lets the top view move from its first title to the next one.
        Host.runFor(3500);
        assertTrue(Host.texts(top).contains("大雨の様子"));

        // Clicking the second category disables that tab and enables the first, so the selected
        // category is the one that cannot be clicked.
        categories.getChildAt(1).performClick();
        Host.runFor(300);
        assertFalse(categories.getChildAt(1).isEnabled());
        assertTrue(categories.getChildAt(0).isEnabled());
    }

    @Test
    public void thumbnailOpensDetailWithItsPageAndBackReturns() {
        MainActivity main = Host.launch(MainActivity.class);
        main.findViewById(firstCategoryThumbnailId).performClick();
        Host.runFor(300);
        // Waits until loadDataWithBaseURL has given the detail WebView its HTML before the title,
        // contributor and air-date fields and the page content are read.
        Host.idleUntil(() -> Shadows.shadowOf((WebView) main.findViewById(R.id.watch_detail_view_web_view)).getLastLoadDataWithBaseURL() != null);
        assertEquals(View.VISIBLE, detailView(main).getVisibility());
        assertEquals("街の話題", ((TextView) main.findViewById(R.id.watch_view_detail_title)).getText().toString());
        assertEquals("投稿者v101", ((TextView) main.findViewById(R.id.watch_detail_view_contributer_text)).getText().toString());
        assertEquals("12月1日 放送", ((TextView) main.findViewById(R.id.watch_detail_view_title_onair)).getText().toString());
        String page = Shadows.shadowOf((WebView) main.findViewById(R.id.watch_detail_view_web_view)).getLastLoadDataWithBaseURL().data;
        // The loaded HTML must reference the item's image and set data-de-fullscreen to false.
        assertTrue(page.contains("images/v101.png"));
        assertTrue(page.contains("data-de-fullscreen=\"false\""));

        // After detail is opened, three ways out are tried. Header back and the back key through
        // onKeyDown return to the list. A post-then-watch footer round trip instead keeps the
        // detail view visible.
        main.findViewById(R.id.header_view_back_button).performClick();
        Host.runFor(300);
        assertEquals(View.VISIBLE, listView(main).getVisibility());
        assertEquals(View.GONE, detailView(main).getVisibility());

        main.findViewById(firstCategoryThumbnailId).performClick();
        Host.runFor(300);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.runFor(300);
        assertEquals(View.VISIBLE, listView(main).getVisibility());

        main.findViewById(firstCategoryThumbnailId).performClick();
        Host.runFor(300);
        main.findViewById(R.id.footer_view_post_button).performClick();
        Host.runFor(300);
        main.findViewById(R.id.footer_view_watch_button).performClick();
        Host.runFor(300);
        assertEquals(View.VISIBLE, detailView(main).getVisibility());
    }

    @Test
    public void loadFailureAlertsAndRetryLoadsOnceTheServerAnswers() {
        // With an address nothing is expected to answer, launch shows the initial-information
        // failure alert and the retry area. After Host is pointed back at the server and retry is
        // tapped, the area is INVISIBLE again and the two categories are loaded.
        Host.pointAt("http://127.0.0.1:1/");
        MainActivity main = Host.launch(MainActivity.class);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("初期情報の取得に失敗しました。", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.watch_view_retry_base).getVisibility());

        Host.pointAt(Host.server.baseUrl());
        main.findViewById(R.id.watch_view_retry_button).performClick();
        Host.runFor(400);
        // settle runs after runFor(400), before the retry results are checked.
        Host.settle();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.watch_view_retry_base).getVisibility());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.watch_view_category_view)).getChildCount());
    }
}
