/*
 * Builds and runs a video-browsing screen with four parts: a top banner that cycles through
 * featured videos, a strip of category buttons, horizontally paged two-column thumbnail grids (one
 * page per category), and a pull-down gesture that reloads everything. onCreateView inflates the
 * layout and requests base data, and viewDidLayoutSubviews sizes the scroll views and looks up the
 * child views that later steps use. Once the data request succeeds, delayed runnables build the
 * category buttons, the banner and the pages, then select category 0. Page heights are recorded
 * into thumbnailViewHeightList by category index, and changeCategory reads them back to resize the
 * page container. A tap on a thumbnail writes the chosen category, video index and reset seek
 * position into the shared current-watch info, then asks the notification object to open the sub
 * view.
 */
package jp.or.evnedor.scoopbox.WatchView;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import jp.co.calrotec.framework.rect.IRect;
import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.ScoopBoxApplication;
import jp.or.evnedor.scoopbox.ViewEventHandler.ViewEventHandler;
import jp.or.evnedor.scoopbox.models.CurrentWatchViewInfo;
import jp.or.evnedor.scoopbox.models.WatchMovieCategoryInfo;
import jp.or.evnedor.scoopbox.models.WatchMovieVideoInfo;
import jp.or.evnedor.scoopbox.services.CurrentWatchViewInfoManager;
import jp.or.evnedor.scoopbox.services.SettingsManager;
import jp.or.evnedor.scoopbox.services.UpdateBaseDataHandler;
import jp.or.evnedor.scoopbox.services.WatchMovieInfoManager;

public class WatchViewEventHandler extends ViewEventHandler {


    /**
     * Returns the root inflated in onCreateView, so this is null until onCreateView has run.
     */
    @Override
    public View getView() {
        return baseView;
    }

    Activity getOwnActivity()
    {
        return notification.getActivity();
    }
    /**
     * Root of the inflated layout; every other view is looked up from it.
     */
    private View baseView;

    /**
     * Stored as a float so the page and thumbnail arithmetic divides without integer truncation;
     * it is cast back to int wherever a layout size is needed.
     */
    private float screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Screen height less header, footer and status bar height; it is computed in
     * viewDidLayoutSubviews.
     */
    private int contentsHeight = 0;

    private int statusbarHeight = 0;

    private int headerHeight;
    private int footerHeight;

    /**
     * Overlay made visible while a reload is running; it is hidden again once the rebuild finishes
     * or the request fails.
     */
    private FrameLayout barrierButton;
    /**
     * Shown when the base data request fails; its button starts a new request.
     */
    private FrameLayout retryView;
    private ProgressBar waitingView;

    /**
     * Pull distance in dp before a release triggers a reload; setReloadDistance converts it to
     * pixels.
     */
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 200;
    /**
     * Pull distance in dp after which the vertical scroll view is locked so the finger moves the
     * drag icon and not the content.
     */
    private static final int LOCK_SCROLL_DISTANCE = 10;

    // Base of the thumbnail view ids; the id minus this value gives the video index.
    private static final int customIdOrigin = 134152192;

    private ProgressBar dragIcon;
    /**
     * Pixel value of MAX_Y_OVERSCROLL_DISTANCE; with a density of 3.0 it is 600.
     */
    private int _maxYOverscrollDistance;
    /**
     * Pixel value of LOCK_SCROLL_DISTANCE; with a density of 3.0 it is 30.
     */
    private float _lockScrollDistance;


    private CustomScrollView baseScrollView;

    /**
     * Container for the top banner; during a fade it briefly holds two children, the old one at
     * index 0 and the incoming one on top of it.
     */
    private FrameLayout topViewBase;
    /**
     * Videos that the banner cycles through, indexed by currentTopViewIndex.
     */
    private ArrayList<WatchMovieVideoInfo> topVideoList;

    private HorizontalScrollView categoryScrollView;
    /**
     * Holds one CategoryButton per category, in category order; the child index equals the
     * category index.
     */
    private LinearLayout categoryView;

    /**
     * Holds one page view per category inside horizontalScrollView, tagged "thumbnailPageView"
     * plus the category index.
     */
    private LinearLayout thumbnailHorizontalView;
    private CustomHorizontalScrollView horizontalScrollView;

    /**
     * Horizontal gap unit for the thumbnail grid, scaled from a 320-pixel reference width.
     */
    private int padding = 0;

    /**
     * Index in topVideoList of the video the banner currently shows; it wraps to 0 after the last
     * video.
     */
    private int currentTopViewIndex = 0;

    /**
     * Category whose page and button are currently selected; the thumbnail tap handler copies it
     * into the current-watch info.
     */
    private int currentCategoryIndex = 0;
    public interface WatchViewCallback {
        void onTapWatchCategory();

    }
    /**
     * Optional listener told whenever a category button is tapped, before the category changes.
     */
    public WatchViewCallback callback = null;
    /**
     * True while a base data request is running; it blocks a second request and stops the banner
     * rotation.
     */
    private boolean inRetry;

    /**
     * Stays true until the first focus or failed request in quick-record mode clears it; while it
     * is set, quick-record mode skips building the views.
     */
    private boolean isStartUp = true;

    /**
     * Posts the banner rotation steps; it is kept in a field so updateWatchViewInfo and
     * viewDestroyed can remove a pending step.
     */
    private final Handler updateThumbnailHandler = new Handler();
    /**
     * Pending banner step, or null when none is scheduled; viewFocused uses null to mean the views
     * may need rebuilding.
     */
    private Runnable updateThumbnailRunnable = null;
    /**
     * Measured height of each category page; entry i belongs to category i only because the pages
     * are added and measured in category order.
     */
    ArrayList<Integer> thumbnailViewHeightList = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only views that exist from inflation are looked up here; the scroll and content views
        // are looked up in viewDidLayoutSubviews.
        baseView = inflater.inflate(R.layout.watch_view, container, false);
        retryView = baseView.findViewById(R.id.watch_view_retry_base);
        dragIcon = baseView.findViewById(R.id.watch_view_progressbar);
        barrierButton = baseView.findViewById(R.id.watch_view_barrier);
        waitingView = baseView.findViewById(R.id.watch_view_waiting);

        // A fresh creation requests data at once with no delay; when state is being restored, no
        // request is made here.
        if( savedInstanceState == null)
            updateWatchViewInfo(0);

        // Must run after inflation because it reads the display density through the owning
        // activity.
        setReloadDistance();

        Button retryButton = baseView.findViewById(R.id.watch_view_retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The barrier blocks further touches while the retry is running.
                barrierButton.setVisibility(View.VISIBLE);
                updateWatchViewInfo(300);
            }
        });
        adbMobileId = "WatchView";
        return baseView;
    }
    /**
     * Fetches base data and rebuilds the screen. The success path posts two runnables, the build
     * after waitTime and the category selection 200 ms later, so the pages exist before category 0
     * is selected. For example, with waitTime 300 the build runs at 300 ms and the selection at
     * 500 ms. The build uses views looked up in viewDidLayoutSubviews, so that method must already
     * have run.
     */
    private void updateWatchViewInfo( final int waitTime )
    {
        // Drops the call while a request is already running, so two retry taps cannot start
        // overlapping rebuilds.
        if( inRetry )
            return;
        inRetry = true;
        // Cancels the pending banner step before the banner views are cleared, so the step does
        // not run against an empty list.
        if( updateThumbnailRunnable != null ){
            updateThumbnailHandler.removeCallbacks(updateThumbnailRunnable);
            updateThumbnailRunnable = null;
        }
        removeAllTopThumbnail();
        UpdateBaseDataHandler.shared().update(getOwnActivity(), new UpdateBaseDataHandler.UpdateBaseDataHandlerCallback() {
            @Override
            public void resultFromUpdateBaseDataHandler(int errorCode) {
                if( errorCode == 0 ) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // On the first load in quick-record mode the build is skipped; only
                            // the category selection and the hiding of the overlays still run.
                            if( isStartUp == false ||
                                    !SettingsManager.shared().isQuickRecordMode() ) {
                                updateCategory();
                                setupTopView();
                                updateHorizontalScrollView();
                            }
                        }
                    }, waitTime);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeCategory(0);
                            retryView.setVisibility(View.INVISIBLE);
                            barrierButton.setVisibility(View.INVISIBLE);
                            waitingView.setVisibility(View.INVISIBLE);
                        }
                    }, waitTime+200);
                } else {
                    // The first failure in quick-record mode only clears the startup flag, without
                    // an alert; any later failure shows the alert.
                    if( isStartUp == true && SettingsManager.shared().isQuickRecordMode() ){
                        isStartUp = false;

                    } else {
                        // The alert is posted 50 ms later and only while an activity is attached,
                        // since the dialog needs a window.
                        if (notification.getActivity() != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    displayAlert("初期情報の取得に失敗しました。");
                                }
                            }, 50);
                        }
                    }
                    // On failure the retry view replaces the overlays, and the user must tap retry
                    // to try again.
                    retryView.setVisibility(View.VISIBLE);
                    barrierButton.setVisibility(View.INVISIBLE);
                    waitingView.setVisibility(View.INVISIBLE);
                }
                // Cleared as soon as the callback returns, before the delayed build runs, so a new
                // request is possible during that gap.
                inRetry = false;
            }
        });
    }

    @Override
    public void viewFocused()
    {
        super.viewFocused();
        // Nothing can be built until base data has loaded.
        if( WatchMovieInfoManager.shared().watchMovieInfo == null )
            return;
        ArrayList<WatchMovieCategoryInfo> categoryList = WatchMovieInfoManager.shared().watchMovieInfo.categoryList;
        if( categoryList != null && categoryList.size() > 0 )
        {
            // The first focus in quick-record mode only clears the startup flag, so the views are
            // built on a later focus.
            if( isStartUp == true && SettingsManager.shared().isQuickRecordMode() ){
                isStartUp = false;
                return;
            }
            // Rebuilds when some page heights are missing or the first height is 0. When
            // categoryList has at least one entry and the list is shorter, the || short-circuits,
            // so get(0) is only reached when the list holds at least one height. The rebuild is
            // skipped while a banner step is pending, which marks a banner that is already built.
            if( isStartUp == false &&
                    (thumbnailViewHeightList.size() < categoryList.size() || thumbnailViewHeightList.get(0) == 0) ) {
                if( updateThumbnailRunnable == null ) {
                    updateCategory();
                    setupTopView();
                    updateHorizontalScrollView();
                    return;
                }
            }
        }
        // A first page that exists but measured at height 0 means it was laid out while not shown;
        // after 500 ms every page is rebuilt and category 0 is selected again 100 ms later.
        View view = thumbnailHorizontalView.findViewWithTag("thumbnailPageView" + 0);

        if( currentCategoryIndex == 0 && view != null && view.getHeight() == 0  ){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArrayList<WatchMovieCategoryInfo> categoryList = WatchMovieInfoManager.shared().watchMovieInfo.categoryList;
                    FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams((int) screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    thumbnailHorizontalView.setLayoutParams(layoutParam);

                    thumbnailViewHeightList.clear();
                    removeAllThumbnailInCategory();

                    for (int i = 0; i < categoryList.size(); i++) {
                        setupThumbnailInCategory(i);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeCategory(0);
                        }
                    },100);
                }
            },500);

        }
    }
    @Override
    public void viewDestroyed()
    {
        super.viewDestroyed();
        // Stops the banner rotation so no step runs after the view is gone.
        if( updateThumbnailRunnable != null ){
            updateThumbnailHandler.removeCallbacks(updateThumbnailRunnable);
            updateThumbnailRunnable = null;
        }
    }
    @Override
    public void onActivityResume()
    {
        super.onActivityResume();
        // Repeats the zero-height recovery from viewFocused for when the activity comes back to
        // the foreground.
        View view = thumbnailHorizontalView.findViewWithTag("thumbnailPageView" + 0);

        if( currentCategoryIndex == 0 && view != null && view.getHeight() == 0  ){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArrayList<WatchMovieCategoryInfo> categoryList = WatchMovieInfoManager.shared().watchMovieInfo.categoryList;
                    FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams((int) screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    thumbnailHorizontalView.setLayoutParams(layoutParam);

                    thumbnailViewHeightList.clear();
                    removeAllThumbnailInCategory();

                    for (int i = 0; i < categoryList.size(); i++) {
                        setupThumbnailInCategory(i);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeCategory(0);
                        }
                    },100);
                }
            },500);

        }

    }

    /**
     * Sets up paging: the page width is the screen width and the page count is the number of
     * categories.
     */
    private void updateHorizontalScrollView()
    {
        horizontalScrollView.setScrollWidth( (int)screenWidth);
        ArrayList<WatchMovieCategoryInfo> categoryList = WatchMovieInfoManager.shared().watchMovieInfo.categoryList;
        // Without a category list the task is closed rather than showing an empty screen.
        if( categoryList == null ) {
            ScoopBoxApplication.shared().getActivity().finishAndRemoveTask();
            return;
        }
        horizontalScrollView.setPageCount(categoryList.size());
    }

    private void displayAlert( String msg ){
        new AlertDialog.Builder(ScoopBoxApplication.shared().getActivity())
                .setTitle("NHKスクープBOX")
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();

    }
    /**
     * Sizes the layout from the host's measurements and stores them for later use. The vertical
     * scroll view fills the screen above the footer, and a spacer as tall as the header pushes the
     * content down below it. The views that later build steps use are looked up here.
     */
    @Override
    public void viewDidLayoutSubviews(int screenWidth, int screenHeight,
                                      int headerHeight, int footerHeight,
                                      boolean isActivityResult) {
        baseScrollView = baseView.findViewById(R.id.watch_view_base_scroll_view);
        // For example, a 1920 screen height with a 150 footer gives a 1770 body height; the header
        // is not subtracted because the spacer covers it.
        int bodyHeight = screenHeight - footerHeight;
        Log.e("viewDidLayoutSubviews","viewDidLayoutSubviews:"+screenHeight+" :  : "+footerHeight+" : "+bodyHeight );
        FrameLayout.LayoutParams baseViewParam = new FrameLayout.LayoutParams(screenWidth, bodyHeight);
        baseScrollView.setLayoutParams(baseViewParam);
        baseScrollView.setOnScrollViewListener(onScrollChange);

        this.screenHeight = screenHeight;
        this.headerHeight = headerHeight;
        this.footerHeight = footerHeight;
        this.contentsHeight = screenHeight - (footerHeight + headerHeight + this.statusbarHeight );
        View topSpaceView = baseView.findViewById(R.id.watch_view_top_space);
        LinearLayout.LayoutParams topParam = new LinearLayout.LayoutParams(screenWidth, headerHeight );
        topSpaceView.setLayoutParams(topParam);

        topViewBase = baseView.findViewById(R.id.watch_view_video_view);
        categoryScrollView = baseView.findViewById(R.id.watch_view_category_scroll_view);
        categoryView = baseView.findViewById(R.id.watch_view_category_view);

        thumbnailHorizontalView = baseView.findViewById(R.id.watch_view_horizontal_view);

        horizontalScrollView = baseView.findViewById(R.id.watch_view_horizontal_scroll_view);
        horizontalScrollView.setOnScrollViewListener(onHorizontalScrollChange);

        // screenWidth must be set before padding is computed from it.
        this.screenWidth = screenWidth;
        // The cast to int comes before the multiplication, so the scale is truncated first; for a
        // width of 1080, 1080/320 = 3.375 becomes 3, giving a padding of 24.
        this.padding = (int)((float)screenWidth / 320.0f) * 8;

    }

    private void removeAllThumbnailInCategory(){
        if( thumbnailHorizontalView != null )
            thumbnailHorizontalView.removeAllViews();
    }
    /**
     * Rebuilds the category buttons and every page from scratch, then selects category 0 after 100
     * ms so the pages have time to be laid out. Any exception thrown during the rebuild is caught
     * and ignored, leaving whatever was already built.
     */
    private void updateCategory()
    {
        try {
            categoryView.removeAllViews();
            removeAllThumbnailInCategory();

            int i = 0;
            ArrayList<WatchMovieCategoryInfo> categoryList = WatchMovieInfoManager.shared().watchMovieInfo.categoryList;

            for (WatchMovieCategoryInfo category : categoryList) {
                CategoryButton button = new CategoryButton(baseView.getContext());
                // The button receives its position i along with the name; the tap handler later
                // reads that index back from the view tag.
                button.setCategory(category.name, i);
                button.setOnClickListener(onTapCategoryButton);
                if (categoryView != null)
                    categoryView.addView(button);
                i++;
            }
            // The container is reset to wrap its content so each new page can measure its natural
            // height.
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams((int) screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            thumbnailHorizontalView.setLayoutParams(layoutParam);

            // Old heights are cleared so the list is refilled in category order by the pages built
            // below.
            thumbnailViewHeightList.clear();

            for (i = 0; i < categoryList.size(); i++) {
                setupThumbnailInCategory(i);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeCategory(0);
                }
            }, 100);
        } catch( Exception e ){}
    }
    /**
     * Loads the featured video list and shows the first entry, which starts the rotation when
     * there is more than one video.
     */
    private void setupTopView()
    {
        topVideoList = WatchMovieInfoManager.shared().getTopVideoInfoList();
        prepareFirstView();
    }


    /**
     * Builds one full-width 16:9 banner entry; with a width of 1080 the integer arithmetic gives a
     * height of 607. It returns null when createThumbnailView gives up, and that null surfaces as
     * a failed addView in prepareFirstView.
     */
    LinearLayout  PrepareView(int currentIndex)
    {
        IRect dummyThumbnailFrame;

        int width = (int)screenWidth;
        int height = width * 9 / 16;

        dummyThumbnailFrame = new IRect(0, 0, width, height);
        LinearLayout thumbnailButton = createThumbnailView(dummyThumbnailFrame, topVideoList.get(currentIndex), currentIndex, true, false );


        return thumbnailButton;
    }

    private void prepareFirstView(){
        try {
            // On a fresh load currentTopViewIndex is 0, because removeAllTopThumbnail reset it.
            LinearLayout thumbnail = PrepareView(currentTopViewIndex);
            topViewBase.addView(thumbnail);

            // A single video is shown without rotating.
            if ( topVideoList.size() > 1)
                prepareNextView();
        } catch( Exception e ){}

    }


    /**
     * Schedules one banner step 3 s later. The step adds the next video on top of the current one,
     * fades it in over 300 ms, then removes the old child at index 0 and schedules the next step,
     * so the rotation keeps itself going. With 3 videos the index runs 0, 1, 2, 0, and so on.
     */
    private void prepareNextView(){
        updateThumbnailRunnable = new Runnable() {
            @Override
            public void run() {
                // The rotation stops for good while a reload is running; the reload starts a new
                // one through setupTopView.
                if( inRetry )
                    return;
                if( getOwnActivity() == null )
                    return;
                currentTopViewIndex++;
                if( currentTopViewIndex >= topVideoList.size() )
                    currentTopViewIndex = 0;

                LinearLayout thumbnail = PrepareView(currentTopViewIndex);
                if( thumbnail == null )
                    return;
                // addView appends the child, so the new entry is drawn above the one still at
                // index 0.
                topViewBase.addView(thumbnail );

                AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
                alpha.setDuration(300);
                alpha.setFillAfter(false);

                alpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if( topViewBase == null )
                            return;
                        if( topViewBase.getChildAt(0) == null )
                            return;
                        // Index 0 is the entry that was showing before the fade, so removing it
                        // leaves only the new one.
                        topViewBase.removeViewAt(0);

                        prepareNextView();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                thumbnail.startAnimation(alpha);

            }
        };
        updateThumbnailHandler.postDelayed(updateThumbnailRunnable, 3000);
    }
    /**
     * Resets the banner to an empty state with index 0, so the next setupTopView starts from the
     * first video.
     */
    private void removeAllTopThumbnail()
    {
        if( topVideoList != null )
            topVideoList.clear();
        if( topViewBase != null )
            topViewBase.removeAllViews();
        currentTopViewIndex = 0;
    }
    /**
     * Returns the cell size for one grid column. The width is half the screen, because the padding
     * set in createThumbnailView is taken out inside the cell. The height is 16:9 of the width
     * left after that padding. For a width of 1080 with padding 24: 540 - (24 + 12) = 504, and 504
     * * 9 / 16 = 283.5, so the result is (540, 283).
     */
    private Point calcThumbnailBaseFrameSize()
    {
        float width = screenWidth;
        float thumbnailWidth = (width / 2f) - (padding + padding/2 );
        float thumbnailHeight = thumbnailWidth * 9.0f / 16.0f;
        return new Point( (int)(width / 2), (int)thumbnailHeight );
    }

    /**
     * Builds a vertical pair: an image loaded from the video's image URL, with a title view below
     * it. isFirst marks a banner entry, which gets a text view with the contribute day and the top
     * tap handler. Grid entries get outer and inner padding that depend on isLeft, so the gap
     * between the two columns is padding/2 + padding/2. Returns null once the view is destroyed or
     * when no activity is attached.
     */
    private LinearLayout createThumbnailView(IRect frame, WatchMovieVideoInfo videoInfo, int videoIndex, boolean isFirst, boolean isLeft){
        if( this._viewDestroyed)
            return null;
        // A null image URL becomes empty, which skips loading, so the image view stays blank.
        String videoImage = (videoInfo.videoImage != null)?videoInfo.videoImage: "";

        ThumbnailButtonFactory.shared().setActivity(getOwnActivity());
        if( getOwnActivity() == null )
            return null;
        ImageView thumbnail = new ImageView(getOwnActivity());
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(frame.width, frame.height);
        thumbnail.setLayoutParams(params);
        if( isFirst == false && isLeft )
            thumbnail.setPadding(padding, 0, padding/2, 0);
        else if( isFirst == false && !isLeft )
            thumbnail.setPadding(padding/2, 0, padding, 0);

        // Shows the error drawable if loading fails, and turns off the fade so recycled images
        // appear at once.
        RequestOptions options = new RequestOptions();
        options.error(R.drawable.file_delete);
        options.dontAnimate();

        if( videoImage.length() > 0 && getOwnActivity() != null)
        {
            Glide.with(getOwnActivity()).load(videoImage).apply(options).into(thumbnail);
        }

        String title =  (videoInfo.title != null )? videoInfo.title: "";

        // Callers pass the video index for banner entries and the video index plus one for grid
        // entries. The two tap handlers subtract the matching offset, so for grid video 2 the id
        // is the base plus 3 and the handler recovers 2.
        thumbnail.setId(customIdOrigin + videoIndex);
        if( isFirst )
            thumbnail.setOnClickListener(onTapThumbnailInTop);
        else
            thumbnail.setOnClickListener(onTapThumbnailInCategory);

        IRect titleFrame = new IRect(frame.x, thumbnail.getHeight(), frame.width, frame.height);
        View titleView;
        ThumbnailTitleViewFactory.shared().setActivity(getOwnActivity());
        if( isFirst )
            titleView = ThumbnailTitleViewFactory.shared().createThumbnailTextView( titleFrame, title, videoInfo.contributeDay );
        else {
            // Narrows the title to the image content width: 540 - 36 = 504 with padding 24. The
            // margins below then restore the full 540 cell.
            titleFrame.width -= (padding + padding / 2);
            titleView = ThumbnailTitleViewFactory.shared().createThumbnailTitle(titleFrame, title);
        }
        LinearLayout.LayoutParams titleViewParam = new LinearLayout.LayoutParams( titleFrame.width, LinearLayout.LayoutParams.WRAP_CONTENT);
        if( isFirst == false && isLeft )
        {
            titleViewParam.setMargins(padding, 0, padding/2, 0 );
            titleView.setLayoutParams(titleViewParam);
        }
        else if( isFirst == false && !isLeft )
        {
            titleViewParam.setMargins(padding/2, 0, padding, 0 );
            titleView.setLayoutParams(titleViewParam);
        }

        LinearLayout base = new LinearLayout(baseView.getContext());


        base.setOrientation(LinearLayout.VERTICAL);
        base.addView(thumbnail);
        base.addView(titleView);

        return base;
    }
    /**
     * Builds one category's page as rows of two thumbnails and adds it to the page container. The
     * page's height is recorded once it has been laid out. If a thumbnail cannot be built, the
     * method returns without adding the page.
     */
    private void setupThumbnailInCategory( int categoryIndex )
    {
        if( getOwnActivity() == null )
            return;
        ArrayList<WatchMovieVideoInfo> videoList = WatchMovieInfoManager.shared().getVideoListByCategoryIndex(categoryIndex);
        Point dummyFrameSize = calcThumbnailBaseFrameSize();
        IRect dummyThumbnailFrame = new IRect(0, 0, dummyFrameSize.x, dummyFrameSize.y );


        LinearLayout pageBase = new LinearLayout(getOwnActivity());
        pageBase.setOrientation(LinearLayout.VERTICAL);
        LinearLayout horizontalView = null;

        int videoIndex = 0;
        int maxLine = 0;
        // Row spacing, truncated the same way as padding: a width of 1080 gives 3 * 9 = 27.
        int topMargine = (int)((float)screenWidth / 320.0f) * 9;
        for( WatchMovieVideoInfo info : videoList ) {

            // Even positions start a new row. With 5 videos, positions 0, 2 and 4 each open a row.
            boolean isLeft = (videoIndex % 2) == 0;
            if( isLeft ) {
                horizontalView = new LinearLayout(getOwnActivity());
                horizontalView.setOrientation(LinearLayout.HORIZONTAL);
                pageBase.addView(horizontalView,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
                LinearLayout.LayoutParams horizontalParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                horizontalParam.setMargins(0,topMargine, 0, 0);
                horizontalView.setLayoutParams(horizontalParam);
                ++maxLine;
            }
            // This is the number of rows; when the last row is opened it also gets a bottom
            // margin. With 5 videos there are (5 + 1) / 2 = 3 rows, and the row opened at position
            // 4 gets the bottom margin.
            int childCount = (videoList.size() + 1) / 2;
            if( childCount == maxLine ) {
                LinearLayout.LayoutParams horizontalParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                horizontalParam.setMargins(0, topMargine, 0, topMargine);
                horizontalView.setLayoutParams(horizontalParam);
            }
            // Incremented before createThumbnailView, so grid ids carry index plus one.
            videoIndex++;
            LinearLayout thumbnail = createThumbnailView(dummyThumbnailFrame, info,  videoIndex, false, isLeft );
            if( thumbnail == null )
                return;
            horizontalView.addView(thumbnail);
            if (isLeft == true)
                dummyThumbnailFrame = new IRect(dummyFrameSize.x, dummyThumbnailFrame.y, dummyFrameSize.x, dummyFrameSize.y);
            else
                dummyThumbnailFrame = new IRect(0, dummyThumbnailFrame.y + dummyFrameSize.y, dummyFrameSize.x, dummyFrameSize.y);
        }
        // Stops the container from holding more pages than there are category buttons.
        if( categoryView.getChildCount() <= thumbnailHorizontalView.getChildCount() )
            return;
        LinearLayout.LayoutParams thumbBaseParam = new LinearLayout.LayoutParams((int)screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        pageBase.setLayoutParams(thumbBaseParam);
        pageBase.setTag("thumbnailPageView" + categoryIndex);
        thumbnailHorizontalView.addView(pageBase);

        // The height is read in a posted runnable, because getHeight is 0 until the page has been
        // measured.
        pageBase.post(new Runnable() {

            @Override
            public void run() {
                thumbnailViewHeightList.add(pageBase.getHeight());
            }
        });

    }
    /**
     * Selects a category. When its page height is known, the container is resized to that height
     * so the vertical scroll ends at the page's content. The page scroll is posted so it runs
     * after any pending layout. The selected button is disabled and the rest are enabled, which is
     * how the current tab is marked.
     */
    private void changeCategory( int categoryIndex )
    {

        if( thumbnailViewHeightList.size() > categoryIndex  ){
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams((int) screenWidth, thumbnailViewHeightList.get(categoryIndex));
            thumbnailHorizontalView.setLayoutParams(layoutParam);
            horizontalScrollView.invalidate();

        }

        horizontalScrollView.post(new Runnable() {

            @Override
            public void run() {
                horizontalScrollView.scrollToCurrentIndex(categoryIndex);
            }
        });


        for( int i = 0; i < categoryView.getChildCount(); i++ ) {
            View button = categoryView.getChildAt(i);
            if( i == categoryIndex ) {
                button.setEnabled(false);
            } else {
                button.setEnabled(true);
            }
        }
        currentCategoryIndex = categoryIndex;
    }
    /**
     * Button bounds in the coordinates of its parent, the category strip content.
     */
    Rect getCategoryButtonRect(View view)
    {
        int left = (int)view.getX();
        int top = (int)view.getY();
        int width = view.getWidth();
        int height = view.getHeight();
        return new Rect( left, top, left + width, top + height );
    }
    /**
     * Visible window of the category scroll view, shifted by its scroll offset so it can be
     * compared with the button bounds.
     */
    Rect getScrolledRect()
    {
        int left = (int)categoryScrollView.getX();
        left += categoryScrollView.getScrollX();
        int top = (int)categoryScrollView.getY();
        int width = categoryScrollView.getWidth();
        int height = categoryScrollView.getHeight();

        return new Rect( left, top, left + width, top + height );
    }
    /**
     * Scrolls the category strip just enough to bring the selected button fully into view. For
     * example, with the button at left 600, width 200, a strip width of 720 and a margin of 10,
     * the right edge 800 is past the window, so the strip scrolls to 600 - 720 + 200 + 10 = 90.
     */
    private void updateCategoryScrollPosition()
    {
        CategoryButton cBtn = (CategoryButton)categoryView.getChildAt(currentCategoryIndex);

        Rect rect = getCategoryButtonRect(cBtn);

        Rect scrolledRect = getScrolledRect();
        if( rect.right > scrolledRect.right ) {
            categoryScrollView.smoothScrollTo(rect.left - categoryScrollView.getWidth() + rect.width() + cBtn.getLeftMargin(), 0);
        } else if( rect.left < scrolledRect.left ) {
            int relX = rect.left;
            categoryScrollView.smoothScrollTo(relX - cBtn.getLeftMargin() , 0);
        }

    }

    private View.OnClickListener onTapCategoryButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if( callback != null )
                callback.onTapWatchCategory();
            // The tag must hold an Integer category index, or the cast throws.
            int index = (int)view.getTag();
            changeCategory(index);
        }
    };
    private View.OnClickListener onTapThumbnailInTop = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            CurrentWatchViewInfo currentWatchViewInfo = CurrentWatchViewInfoManager.shared().getCurrentWatchViewInfo();
            // A category index of -1 marks a video chosen from the banner and not from a category
            // page.
            currentWatchViewInfo.categoryIndex = -1;
            currentWatchViewInfo.seekPos = 0;
            currentWatchViewInfo.videoIndex = view.getId() - customIdOrigin;
            currentWatchViewInfo.needReload = true;
            notification.onNotifyMoveToSubViewEvent();
        }
    };

    private View.OnClickListener onTapThumbnailInCategory = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CurrentWatchViewInfo currentWatchViewInfo = CurrentWatchViewInfoManager.shared().getCurrentWatchViewInfo();
            currentWatchViewInfo.categoryIndex = currentCategoryIndex;
            currentWatchViewInfo.seekPos = 0;
            // The extra 1 undoes the offset added when grid ids were assigned.
            currentWatchViewInfo.videoIndex = view.getId() - customIdOrigin - 1;
            currentWatchViewInfo.needReload = true;
            notification.onNotifyMoveToSubViewEvent();
        }
    };

    private CustomHorizontalScrollView.OnScrollChangedListener onHorizontalScrollChange = new CustomHorizontalScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(CustomHorizontalScrollView scrollView, int newPage) {
            // Only a real page change updates the selection, which avoids redundant work while a
            // drag stays on the same page.
            if( currentCategoryIndex != newPage ){
                {
                    currentCategoryIndex = newPage;
                    changeCategory(currentCategoryIndex);
                    updateCategoryScrollPosition();
                }
            }
        }

        @Override
        public void onNotifyTouchEventOnScrollView(CustomHorizontalScrollView scrollView, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            switch (action){
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                default:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }

        }
    };
    private int currentScrollPos = 0;

    private CustomScrollView.OnScrollChangedListener onScrollChange = new CustomScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldX, int oldY) {
            // Stored so getCurrentScrollPos can report it to the host, which is notified right
            // after.
            currentScrollPos = y;

            notification.onNotifyScrollEvent();
        }

        @Override
        public void onNotifyTouchEventOnScrollView(CustomScrollView scrollView, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            switch (action){
                case MotionEvent.ACTION_DOWN:
                    onStartDrag( motionEvent );
                    break;
                case MotionEvent.ACTION_MOVE:
                    onDrag( motionEvent );
                    break;
                case MotionEvent.ACTION_UP:
                    onEndDrag( motionEvent );
                    break;
            }
        }
    };

    private View.OnTouchListener onHorizontalScroll = new View.OnTouchListener() {
        private int oldX = 0;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            switch (action){
                case MotionEvent.ACTION_DOWN:
                    oldX = view.getScrollX();
                    break;
                case MotionEvent.ACTION_UP:
                    // Swiped at least half a page: move to the neighbouring category.
                    if( screenWidth / 2.0f <= Math.abs(view.getScrollX() - oldX) ) {
                        if( 0.0f <= view.getScrollX() - currentCategoryIndex * screenWidth )
                            changeCategory(currentCategoryIndex + 1);
                        else
                            changeCategory(currentCategoryIndex - 1);
                    } else if( currentCategoryIndex == 0 ) {
                        view.setScrollX(0);
                    } else {
                        view.setScrollX((int)(view.getScrollX() - currentCategoryIndex * screenWidth));
                    }
                    if( oldX != view.getScrollX() )
                        oldX = view.getScrollX();
                    break;
            }
            return false;
        }
    };

    /**
     * Last vertical scroll offset seen by the scroll listener.
     */
    @Override
    public int getCurrentScrollPos(){
        return currentScrollPos;
    }

    private boolean isScrollEnable(){
        int categoryScrollHeight = categoryScrollView.getHeight();
        View scrollHead = baseView.findViewById(R.id.watch_view_top_space);
        int headerHeight = scrollHead.getHeight();
        int thumbnailViewHeight = thumbnailViewHeightList.get(currentCategoryIndex);
        int baseScrollHeight = baseScrollView.getHeight();
        float y = scrollHead.getY() + headerHeight;
        if( y + categoryScrollHeight + thumbnailViewHeight > baseScrollHeight )
            return true;

        return false;
    }

    /**
     * Converts the dp constants to pixels; the float result is truncated to int before being
     * stored.
     */
    private void setReloadDistance(){
        float density  = getOwnActivity().getResources().getDisplayMetrics().density;
        _maxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
        _lockScrollDistance = (int) (density * LOCK_SCROLL_DISTANCE);
    }

    /**
     * Finger Y at the start of the current pull gesture.
     */
    public float startDragPos = 0;
    /**
     * Drag icon Y at the start of the gesture, restored on release.
     */
    public float startDragIconPos;

    /**
     * True only when the gesture began with the content scrolled to the very top, which is the
     * only case where a pull can reload.
     */
    public boolean canDragIcon = false;
    private void onStartDrag(MotionEvent motionEvent){
        startDragPos = motionEvent.getY();
        // A gesture that starts partway down the content is normal scrolling, so no pull is armed.
        if( baseScrollView.getScrollY() != 0) {
            canDragIcon = false;
            return;
        }

        canDragIcon = true;
        startDragIconPos = dragIcon.getY();
    }
    private void onDrag(MotionEvent motionEvent){
        if( !canDragIcon )
            return;
        dragIcon.setVisibility( View.VISIBLE );
        float currentDragPos = motionEvent.getY();
        float movePos = currentDragPos - startDragPos;

        // Once the finger has moved more than the lock distance downward, content scrolling is
        // turned off so the pull only moves the icon.
        if( movePos > _lockScrollDistance ) {
            baseScrollView.setScrollEnable(false);
        }

        // The icon is placed at the raw pull distance, not offset from its starting Y.
        setDragIconPos( movePos );
    }
    private void onEndDrag(MotionEvent motionEvent){

        if( !canDragIcon )
            return;
        // Scrolling is re-enabled on every armed release, including short pulls that never locked
        // it.
        baseScrollView.setScrollEnable(true);

        float currentDragPos = motionEvent.getY();
        float movePos = currentDragPos - startDragPos;

        dragIcon.setY(startDragIconPos);
        dragIcon.setVisibility( View.INVISIBLE );

        // For example, with a density of 3.0, a pull longer than 600 px starts a reload.
        if( movePos > _maxYOverscrollDistance ) {
            // Pulled down far enough: reload the data.
            new Handler().post(new Runnable() {

                @Override
                public void run() {

                    barrierButton.setVisibility( View.VISIBLE );
                    waitingView.setVisibility( View.VISIBLE );
                    updateWatchViewInfo(300);

                }});

        }
    }

    private void setDragIconPos(float pos){
        dragIcon.setY( pos );
    }
}
