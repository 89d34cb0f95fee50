/*
 * Hosts the app's main screen: once attached to a window it shows a splash, hides the system bars,
 * waits two seconds, refreshes base data, and then decides whether to launch the agreement and
 * privacy notice activities before building the screen. The screen stacks four view handlers
 * (watch list, watch detail, post detail, post result) in one container, with a header and a
 * footer. switchTo moves focus between handlers, with or without a slide, and updateUI then sets
 * the header and footer buttons to match. Opening the camera runs a camera, then microphone, then
 * storage permission chain, and each step continues in onRequestPermissionsResult.
 * currentViewHandler, the layout size and the splash flags are shared by all of these paths.
 */
package jp.or.evnedor.scoopbox;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import jp.co.calrotec.framework.FileUtil.ExternalFolderInfo;
import jp.co.calrotec.framework.ReBooter.ReBooter;
import jp.co.calrotec.framework.layoututil.ScreenSize;
import jp.co.calrotec.framework.webview.WebViewSupport;
import jp.or.evnedor.scoopbox.Agreement.AgreementActivity;
import jp.or.evnedor.scoopbox.CameraView.CameraActivity;
import jp.or.evnedor.scoopbox.FooterView.FooterView;
import jp.or.evnedor.scoopbox.HeaderFooterPosUpdater.HeaderFooterPosUpdater;
import jp.or.evnedor.scoopbox.HeaderView.HeaderView;
import jp.or.evnedor.scoopbox.MenuView.MenuActivity;
import jp.or.evnedor.scoopbox.PostViewDetail.PostViewDetailEventHandler;
import jp.or.evnedor.scoopbox.PostViewResult.PostViewResultEventHandler;
import jp.or.evnedor.scoopbox.PrivacyNoticeActivity.PrivacyNoticeActivity;
import jp.or.evnedor.scoopbox.ViewEventHandler.ViewEventHandler;
import jp.or.evnedor.scoopbox.ViewEventHandler.ViewEventHandlerNotification;
import jp.or.evnedor.scoopbox.WatchView.WatchViewEventHandler;
import jp.or.evnedor.scoopbox.WatchViewDetail.WatchViewDetailEventHandler;
import jp.or.evnedor.scoopbox.models.Information;
import jp.or.evnedor.scoopbox.models.RequestPermissionDefine;
import jp.or.evnedor.scoopbox.services.AgreementManager;
import jp.or.evnedor.scoopbox.services.ApplicationFolderManager;
import jp.or.evnedor.scoopbox.services.CutOutManager;
import jp.or.evnedor.scoopbox.services.InformationManager;
import jp.or.evnedor.scoopbox.services.PrivacyNoticeManager;
import jp.or.evnedor.scoopbox.services.SettingsManager;
import jp.or.evnedor.scoopbox.services.UpdateBaseDataHandler;

public class MainActivity extends AppCompatActivity implements ViewEventHandlerNotification, HeaderView.HeaderViewCallback, FooterView.FooterViewCallback {

    /**
     * Request code for the camera runtime permission. It has the same value as
     * requestCodeCameraActivity, but one arrives in onRequestPermissionsResult and the other in
     * onActivityResult, so they never meet.
     */
    private final static int REQUEST_CODE = 1;

    private HeaderView headerView;
    private FooterView footerView;
    /**
     * The four handlers are created in setupFragments and stay null until initScreen runs. Code
     * that runs earlier, such as onPause, onResume and onKeyDown, must cope with that.
     */
    private PostViewDetailEventHandler postViewDetailEventHandler;
    private PostViewResultEventHandler postViewResultEventHandler;
    private WatchViewEventHandler watchViewEventHandler;
    private WatchViewDetailEventHandler watchViewDetailEventHandler;

    /**
     * The handler that currently has focus, compared by identity with the four fields above
     * throughout this class. It is null until initViews sets it to the watch list.
     */
    private ViewEventHandler currentViewHandler;
    /**
     * Guards initScreen so the views are built only once. initScreen can be reached from the
     * startup callback and also from the agreement or notice results.
     */
    private boolean viewIsAlreadyCreated = false;
    /**
     * First computed in adjustLayout as the screen size minus cutouts and system bars. switchTo
     * later overwrites it with the measured size of the root frame.
     */
    private int layoutWidth;
    private int layoutHeight;
    /**
     * 1 when the watch detail view was the last watch view shown, 0 for the list.
     * onTapWatchInFooterView uses it to return to the same view.
     */
    private int watchViewIndex = 0;
    private int postViewIndex = 0;

    //permission
    private final static int requestCodeCameraActivity = 1;
    /**
     * Activity request codes. The gallery and menu codes also select which permissions
     * requestPermission asks for.
     */
    private final static int requestCodeMenuActivity = 2;
    private final static int requestCodeGalleryActivity = 3;
    private final static int requestAgreementActivity = 4;
    private final static int requestPrivacyNoticeActivity = 5;

    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Stored by requestPermission and answered from the fallback branch of
     * onRequestPermissionsResult. It is not cleared after use.
     */
    private RequestPermissionDefine.RequestPermissioCallback requestPermissioCallback = null;

    /**
     * True while the splash covers the screen. onKeyDown then ignores the back key on the watch
     * list.
     */
    private boolean isShowSplash = false;
    /**
     * Both flags are set in the startup callback after the base data update. They decide whether
     * initScreen waits for activity results.
     */
    private boolean isNeedShowAgreement = false;
    private boolean isNeedShowNotice = false;
    /**
     * System UI flags captured before setFullscreen. Each place that removes the splash restores
     * them.
     */
    private int orgScreenSetting;

    /**
     * Refreshed on every isNeedDisplayInformation call. displayInformation reads only its first
     * entry.
     */
    private ArrayList<Information> infoList;

    private ImageView splashView = null;

    /**
     * Called from onCreate when the activity is recreated with saved state, so the app restarts
     * instead of rebuilding the handler views from that state.
     */
    private void reboot() {
        ReBooter reb = new ReBooter();
        // pass any context and specify an Activity class that you wish to start upon reboot
        reb.reBoot(this, this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Cutout insets are refreshed before startInitialize, because adjustLayout and
        // getSystemBarHeight later read them through CutOutManager.
        CutOutManager.shared().updateInset(this);
        startInitialize();
    }

    public void startInitialize() {

        // Registers this activity with the application singleton so that other code can reach the
        // current and main activity.
        ScoopBoxApplication.shared().setActivity(this);
        ScoopBoxApplication.shared().setMainActivity(this);

        setContentView(R.layout.activity_main);

        ImageView splash = findViewById(R.id.main_splash);

        // Swaps the values so that x is always the short side, which keeps the ratio below
        // orientation-independent. For example, 1920x1080 becomes x=1080, y=1920.
        Point screenSize = ScreenSize.getScreenSize(this);
        if (screenSize.x > screenSize.y) {
            int width = screenSize.x;

            screenSize.x = screenSize.y;
            screenSize.y = width;
        }

        // Long side over short side. 1920/1080 gives about 1.78, which is nearer 16/9 and keeps
        // the default splash. 2048/1536 gives 1.33, which is nearer 4/3 and picks the 4:3 image;
        // tablets always get the 4:3 image.
        float screenRate = (float) screenSize.y / (float) screenSize.x;

        Log.e("scoopbox", "ScreenSize　width:" + screenSize.x + " height:" + screenSize.y);

        if (Math.abs(4.0d / 3.0d - (double) screenRate) <= Math.abs(16.0d / 9.0d - (double) screenRate) || isTablet(this)) {
            //スプラッシュ画像(4:3)
            splash.setImageResource(R.drawable.app_splash02);
        }
        isShowSplash = true;

        // Both branches capture the UI flags, go fullscreen, wait 2000 ms, update base data, and
        // then re-post the decision step with zero delay so it runs as a later message rather than
        // inside the update callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            orgScreenSetting = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            setFullscreen();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    UpdateBaseDataHandler.shared().update(getActivity(), new UpdateBaseDataHandler.UpdateBaseDataHandlerCallback() {
                        @Override
                        public void resultFromUpdateBaseDataHandler(int result) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    //check agreement
                                    isNeedShowAgreement = AgreementManager.shared().isNeedShowAgreement();
                                    //check privaseNoticeactivity
                                    isNeedShowNotice = PrivacyNoticeManager.shared().isNeedShowNotice();

                                    // The splash stays up only in quick record mode when there is
                                    // no information, agreement or notice to show. In that case
                                    // the camera flow started by initScreen removes it. Otherwise
                                    // it is removed here and the system UI is restored.
                                    if (!SettingsManager.shared().isQuickRecordMode() || isNeedDisplayInformation() || isNeedShowAgreement || isNeedShowNotice) {
                                        isShowSplash = false;
                                        splash.setVisibility(View.GONE);
                                        getWindow().getDecorView().setSystemUiVisibility(orgScreenSetting);
                                    }

                                    // This may start the agreement or notice activity. When either
                                    // is needed, initScreen is deferred until onActivityResult
                                    // receives an OK result.
                                    showAgreement();

                                    if (!isNeedShowAgreement && !isNeedShowNotice) {
                                        initScreen(false);
                                    }
                                }
                            }, 0);
                        }
                    });
                }
            }, 2000);
        } else {
            // Same sequence as the branch above: capture the UI flags, go fullscreen, wait 2000
            // ms, update base data, then decide on the splash and what comes next.
            orgScreenSetting = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            setFullscreen();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    UpdateBaseDataHandler.shared().update(getActivity(), new UpdateBaseDataHandler.UpdateBaseDataHandlerCallback() {
                        @Override
                        public void resultFromUpdateBaseDataHandler(int result) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    //check agreement
                                    isNeedShowAgreement = AgreementManager.shared().isNeedShowAgreement();
                                    //check privaseNoticeactivity
                                    isNeedShowNotice = PrivacyNoticeManager.shared().isNeedShowNotice();

                                    // The splash stays only in quick record mode when nothing has
                                    // to be shown first.
                                    if (!SettingsManager.shared().isQuickRecordMode() || isNeedDisplayInformation() || isNeedShowAgreement || isNeedShowNotice) {
                                        isShowSplash = false;
                                        splash.setVisibility(View.GONE);
                                        getWindow().getDecorView().setSystemUiVisibility(orgScreenSetting);
                                    }

                                    showAgreement();

                                    // When neither activity is needed, the screen is built right
                                    // away with isActivityresult false.
                                    if (!isNeedShowAgreement && !isNeedShowNotice) {
                                        initScreen(false);
                                    }
                                }
                            }, 0);
                        }
                    });
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("scoopbox", "------------------------------------- mainactivity onCreate  ------------------------------------- ");
        // Portrait is locked here. The layout math in adjustLayout and the splash ratio assume
        // portrait dimensions.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // On a fresh launch a file in the WebView storage is deleted. Any recreation with saved
        // state reboots the app through reboot() instead.
        if (savedInstanceState == null) {
            WebViewSupport.deleteChromeFileInWebviewStorage(this);
        } else {
            reboot();
        }
    }

    /**
     * The agreement takes priority. The privacy notice is started here only when no agreement is
     * needed; otherwise it follows the agreement's OK result in onActivityResult.
     */
    private void showAgreement(){
        if(isNeedShowAgreement){
            Log.e("isNeedShowAgreement","isNeedShowAgreement");
            Intent intent = new Intent(this, AgreementActivity.class);
            startActivityForResult(intent, requestAgreementActivity); //4
        } else {
            if(isNeedShowNotice){
                showPrivacyNotice();
            }
        }
    }

    private void showPrivacyNotice(){
        // Checks the flag again, so callers may invoke this without checking it first.
        if(isNeedShowNotice) {
            Intent intent = new Intent(this, PrivacyNoticeActivity.class);
            startActivityForResult(intent, requestPrivacyNoticeActivity );  // 5
        }
    }

    /**
     * isActivityresult is true when this is reached after the agreement or notice activity
     * returns. It is passed to adjustLayout and to every handler's layout call.
     */
    private void initScreen(boolean isActivityresult){

        if (viewIsAlreadyCreated == false) {

            viewIsAlreadyCreated = true;

            // Quick record path: another base data update, then the camera permission chain, which
            // ends in CameraActivity. The layout steps below run at once and do not wait for this
            // callback.
            if (!isNeedDisplayInformation() && !isNeedShowAgreement && !isNeedShowNotice && SettingsManager.shared().isQuickRecordMode()) {
                UpdateBaseDataHandler.shared().update(this, new UpdateBaseDataHandler.UpdateBaseDataHandlerCallback() {
                    @Override
                    public void resultFromUpdateBaseDataHandler(int result) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                requestCameraPermission();
                            }
                        }, 0);
                    }
                });
            }

            // The order matters. adjustLayout needs the views that setupFragments inflates, and
            // initViews and updateUI need the handlers and currentViewHandler to exist.
            setupFragments();
            adjustLayout(isActivityresult);
            initViews();
            updateUI();

            // The information dialog appears over the finished screen. isNeedDisplayInformation
            // also refreshes infoList, which displayInformation reads.
            if (isNeedDisplayInformation() ) {
                displayInformation();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Forwards the pause to the focused handler only. currentViewHandler is null before
        // initScreen has run.
        if (currentViewHandler != null)
            currentViewHandler.onActivityPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the resume to the focused handler only, with the same null guard as onPause.
        if  (currentViewHandler != null)
            currentViewHandler.onActivityResume();
    }

    private void setFullscreen(){
        int mode;

        // Hides the status and navigation bars with sticky immersive mode and lays content out
        // behind them. The splash relies on this until orgScreenSetting is restored.
        mode =  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                |View.SYSTEM_UI_FLAG_FULLSCREEN
                |View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(mode);

    }

    private void setupFragments() {
        // Each handler and the header and footer report back to this activity through notification
        // or callback. This must happen before any of them can raise events.
        postViewDetailEventHandler = new PostViewDetailEventHandler();
        postViewResultEventHandler = new PostViewResultEventHandler();
        watchViewEventHandler = new WatchViewEventHandler();
        watchViewDetailEventHandler = new WatchViewDetailEventHandler();

        postViewDetailEventHandler.notification = this;
        postViewResultEventHandler.notification = this;
        watchViewEventHandler.notification = this;
        watchViewDetailEventHandler.notification = this;

        headerView = new HeaderView();
        headerView.callback = this;
        headerView.setActivity(this);

        footerView = new FooterView();
        footerView.callback = this;
        footerView.setActivity(this);

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup contentsView = findViewById(R.id.contents_view);

        // Each view is inflated without a parent and added to contents_view. Later children are
        // drawn over earlier ones in the default order, so the watch list, added last, starts on
        // top.
        contentsView.addView(postViewDetailEventHandler.onCreateView(inflater, null, null));
        contentsView.addView(postViewResultEventHandler.onCreateView(inflater, null, null));
        contentsView.addView(watchViewDetailEventHandler.onCreateView(inflater, null, null));
        contentsView.addView(watchViewEventHandler.onCreateView(inflater, null, null));

        ViewGroup headerViewOnMain = findViewById(R.id.header_view);
        headerViewOnMain.addView(headerView.onCreateView(inflater, null, null));

        ViewGroup footerViewGroup = findViewById(R.id.footer_view);
        footerViewGroup.addView(footerView.onCreateView(inflater, null, null));
    }

    private void initViews() {
        // Only the watch list stays visible. It becomes the focused handler and the starting point
        // of all navigation.
        postViewDetailEventHandler.hideView();
        postViewResultEventHandler.hideView();
        watchViewDetailEventHandler.hideView();

        currentViewHandler = watchViewEventHandler;
        ((WatchViewEventHandler)currentViewHandler).viewFocused();
    }

    /**
     * Computes the usable area and passes it to the footer, the header and every content handler.
     * The header and footer heights are read only after they have been sized with that area.
     */
    private void adjustLayout(boolean isActivityresult) {
        Point point = ScreenSize.getScreenSize(this);
        layoutWidth = point.x;
        layoutHeight = point.y;

        // For this one device model string, fixed heights replace the computed ones, with a
        // smaller value after an activity result.
        if ( Build.MODEL.equals("ASUS_X01AD") ) {
            layoutHeight = 1428;
            if(isActivityresult) {
                layoutHeight = 1368;
            }

        } else {
            // Subtracts the top and bottom cutouts and then the bar height from
            // getSystemBarHeight. For example, 2400 - (80 + 0) - 48 = 2272 for a top cutout of 80
            // and a 48 px navigation bar.
            layoutHeight -=  (CutOutManager.shared().getTop() + CutOutManager.shared().getBottom());
            int barHeight = getSystemBarHeight();
            layoutHeight -= barHeight;

            Log.e("scoopbox", "layoutHeight:" + layoutHeight + " barHeight:" + barHeight);

            layoutWidth -=  (CutOutManager.shared().getLeft() + CutOutManager.shared().getRight());
        }

        // onViewCreated is called by hand with null arguments because these views are not attached
        // through a fragment manager.
        footerView.onViewCreated(null, null);
        footerView.adjustLayout(layoutWidth, layoutHeight);

        headerView.onViewCreated(null, null);
        headerView.adjustLayout(layoutWidth, layoutHeight);

        int headerHeight = headerView.getHeightFromLayoutParam();
        int footerHeight = footerView.getHeightFromLayoutParam();

        postViewDetailEventHandler.viewDidLayoutSubviews(layoutWidth, layoutHeight, headerHeight, footerHeight, isActivityresult);
        postViewResultEventHandler.viewDidLayoutSubviews(layoutWidth, layoutHeight, headerHeight, footerHeight, isActivityresult);
        watchViewEventHandler.viewDidLayoutSubviews(layoutWidth, layoutHeight, headerHeight, footerHeight, isActivityresult);
        watchViewDetailEventHandler.viewDidLayoutSubviews(layoutWidth, layoutHeight, headerHeight, footerHeight, isActivityresult);

        // The header and footer become visible only after they have been laid out.
        headerView.getView().setVisibility(View.VISIBLE);
        footerView.getView().setVisibility(View.VISIBLE);
    }

    /**
     * Returns the navigation bar height plus the part of the status bar not already covered by the
     * cutout insets that adjustLayout subtracts.
     */
    private int getSystemBarHeight() {
        int navBarHeight = 0;
        int statusBarHeight = 0;
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();

        //ナビゲーションバーの高さ
        if (hasMenuKey == false) {
            // The device has a navigation bar
            int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                navBarHeight = getResources().getDimensionPixelSize(id);
            }
        }

        //ステータスバーの高さ
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // From Android R onward, both heights are replaced with the system bar insets of the
        // current window metrics, taken regardless of whether the bars are visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets bounds = getWindowManager().getCurrentWindowMetrics().getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

            statusBarHeight = bounds.top;
            navBarHeight = bounds.bottom;
            Log.e("scoopbox", "statusBarHeight: " + statusBarHeight + " navigationBarHeight: " + navBarHeight);
        }

        int top = CutOutManager.shared().getTop();
        int bottom = CutOutManager.shared().getBottom();
        // With cutouts at both ends, only the status bar height beyond the top cutout is added: 48
        // + (63 - 80) = 31 for a 48 px navigation bar, a 63 px status bar and an 80 px cutout.
        // With no cutouts, the full status bar is added. With a cutout at one end only, just the
        // navigation bar is returned.
        if (top > 0 && bottom > 0) {
            navBarHeight = navBarHeight + (statusBarHeight - top);
        } else if (top <= 0 && bottom <= 0) {
            navBarHeight = navBarHeight + statusBarHeight;
        }

        return navBarHeight;
    }

    private void updateUI() {
        // Runs on the UI thread. All buttons are re-enabled first and then disabled according to
        // the focused handler, so no state is left over from the previous view. On post result
        // everything stays enabled and the logo layout is not touched.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //headerView
                headerView.postButton.setEnabled(true);
                headerView.postButton.setVisibility(View.VISIBLE);

                //footerView tap
                footerView.watchButton.setEnabled(true);
                footerView.postButton.setEnabled(true);
                footerView.menuButton.setEnabled(true);

                // On post detail the post buttons are turned off and the header post button is
                // hidden. The logo layout is updated with the flag set to true.
                if (currentViewHandler == postViewDetailEventHandler) {
                    headerView.postButton.setEnabled(false);
                    headerView.postButton.setVisibility(View.INVISIBLE);
                    footerView.postButton.setEnabled(false);

                    //headerView logo layout
                    headerView.updateLogoLayoutParams(layoutWidth, true);
                }
                else if (currentViewHandler == watchViewEventHandler || currentViewHandler == watchViewDetailEventHandler) {
                    //footerView tap
                    footerView.watchButton.setEnabled(false);

                    //headerView logo layout
                    headerView.updateLogoLayoutParams(layoutWidth, false);
                }
            }
        });
    }

    /**
     * Makes viewEventHandler the focused handler, and it also resets the layout size and the
     * header and footer position. Any switch from or to the post result is animated, as is any
     * reverse switch.
     */
    private void switchTo(ViewEventHandler viewEventHandler, boolean reverseAnimation) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Switching to the current handler does nothing, not even the layout reset below.
                if (currentViewHandler == viewEventHandler)
                    return;

                // switching between the watch views and the post view is done without animation
                boolean isDoneViewEvent = true;
                if (reverseAnimation == false) {
                    if ((viewEventHandler == watchViewEventHandler || viewEventHandler == watchViewDetailEventHandler) &&
                            currentViewHandler == postViewDetailEventHandler) {
                        isDoneViewEvent = false;
                    }

                    if (currentViewHandler == watchViewEventHandler || currentViewHandler == watchViewDetailEventHandler) {
                        if (viewEventHandler == postViewDetailEventHandler) {
                            isDoneViewEvent = false;
                        }

                    }

                }

                // Instant switch: the old handler is unfocused and hidden before the new one is
                // shown, focused and brought to front.
                if (isDoneViewEvent  == false) {
                    currentViewHandler.viewUnfocused();
                    currentViewHandler.hideView();

                    currentViewHandler = viewEventHandler;
                    viewEventHandler.showView();
                    viewEventHandler.viewFocused();

                    currentViewHandler.getView().bringToFront();
                } else {
                    //移動切り替え
                    final ViewEventHandler prevViewHandler = currentViewHandler;
                    viewEventHandler.showView();
                    viewEventHandler.viewFocused();

                    TranslateAnimation transAnime;
                    View animeView;
                    // A reverse switch slides the previous view out to the right while the new
                    // view waits underneath. A forward switch slides the new view in from the
                    // right, on top of the old one.
                    if (reverseAnimation) {
                        transAnime = new TranslateAnimation(
                                Animation.RELATIVE_TO_PARENT, 0.0f,
                                Animation.RELATIVE_TO_PARENT, 1.0f,
                                Animation.RELATIVE_TO_PARENT, 0.0f,
                                Animation.RELATIVE_TO_PARENT, 0.0f);

                        animeView = prevViewHandler.getView();
                    } else {
                        transAnime = new TranslateAnimation(
                                Animation.RELATIVE_TO_PARENT, 1.0f,
                                Animation.RELATIVE_TO_PARENT, 0.0f,
                                Animation.RELATIVE_TO_PARENT, 0.0f,
                                Animation.RELATIVE_TO_PARENT, 0.0f);

                        animeView = viewEventHandler.getView();
                        animeView.bringToFront();
                    }

                    // A 100 ms one-shot slide. fillAfter keeps the last frame until the end
                    // callback hides the previous view.
                    transAnime.setDuration(100);
                    transAnime.setRepeatCount(0);
                    transAnime.setFillAfter(true);
                    transAnime.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    prevViewHandler.viewUnfocused();
                                    prevViewHandler.hideView();

                                    // After a reverse slide the old view was still the top child,
                                    // so the new current view is raised once the old one is
                                    // hidden.
                                    if (reverseAnimation) {
                                        currentViewHandler.getView().bringToFront();

                                    }

                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    animeView.startAnimation(transAnime);
                }

                // Set without waiting for the animation. Events raised during the 100 ms slide
                // already go to the new handler.
                currentViewHandler = viewEventHandler;

                //reset layout size
                final FrameLayout activityView = findViewById(R.id.activity_main);
                int fl_width = activityView.getWidth();
                int fl_height = activityView.getHeight();
                layoutWidth = fl_width;
                layoutHeight = fl_height;
                Log.e("scoopbox", "layoutHeight:" + layoutHeight);


                // Header and footer are hidden on the post result view and shown everywhere else,
                // in both cases over 100 ms.
                if (currentViewHandler == postViewResultEventHandler) {
                    HeaderFooterPosUpdater.shared().showHeaderFooter(headerView.getView(), footerView.getView(), layoutWidth, layoutHeight, false, 100, 0);
                } else {
                    HeaderFooterPosUpdater.shared().showHeaderFooter(headerView.getView(), footerView.getView(), layoutWidth, layoutHeight, true, 100, 0);
                }

                // watchViewIndex tracks the last watch view. The header back button shows only on
                // watch detail, and for post result it is left unchanged.
                if (currentViewHandler == watchViewDetailEventHandler) {
                    watchViewIndex = 1;
                    headerView.showBackButton(true);

                } else if (currentViewHandler == watchViewEventHandler) {
                    watchViewIndex = 0;
                    headerView.showBackButton(false);
                }else if  (currentViewHandler == postViewDetailEventHandler) {
                    postViewIndex = 0;
                    headerView.showBackButton(false);
                }
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////

      ////////////
     // delegate:HeaderView                               //
    ////////////
    @Override
    public void onTapBackInHeaderView() {
        // The header back button acts only on watch detail. switchTo then resets watchViewIndex to
        // 0.
        if (currentViewHandler == watchViewDetailEventHandler)	{
            switchTo(watchViewEventHandler, true);
        }
    }

    @Override
    public void onTapPostInHeaderView() {
        // The header post button shares the footer's post path, so both reach post detail the same
        // way.
        onTapPostInFooterView();
    }

    ////////////
    // delegate:FooterView                             //
    ////////////
    @Override
    public void onTapWatchInFooterView() {
        // Returns to whichever watch view was last shown, detail or list.
        if (watchViewIndex == 1) {
            switchTo(watchViewDetailEventHandler, false);
        } else {
            switchTo(watchViewEventHandler, false);
        }
        updateUI();
    }

    @Override
    public void onTapCameraInFooterView() {

        // Starts the camera, then microphone, then storage chain. CameraActivity opens only after
        // every step succeeds.
        requestCameraPermission();
    }

    @Override
    public void onTapPostInFooterView() {
        switchTo(postViewDetailEventHandler, false);
        updateUI();
    }

    @Override
    public void onTapMenuInFooterView() {
        // Passes the focused handler so that it is unfocused while the menu covers it.
        showMenuActivity(currentViewHandler);
    }

    //////////////////////////////////////////////////////////////////////////////////

    /////////////////////
    // Activity setting
    ////////////////////
    private void showMenuActivity(ViewEventHandler currentViewHandler) {
        // Refocused in onActivityResult: the menu request code falls into the final else branch
        // there.
        currentViewHandler.viewUnfocused();
        Intent intent = new Intent(this, MenuActivity.class);
        startActivityForResult(intent, requestCodeMenuActivity);
        overridePendingTransition(R.anim.slide_in_tounder_animation, R.anim.stay_animation);     //下から表示
    }

    private void showCameraActivity() {

        // In quick record mode the splash is still up, so it is removed through a posted runnable
        // and the system UI is restored. Both branches then unfocus the current handler and start
        // the camera with the same request code.
        if (SettingsManager.shared().isQuickRecordMode()) {

            new Handler().postDelayed(new Runnable() {
                public void run() {

                    ImageView splash = (ImageView) findViewById(R.id.main_splash);
                    isShowSplash = false;
                    splash.setVisibility(View.GONE);
                    getWindow().getDecorView().setSystemUiVisibility(orgScreenSetting);
                }
            }, 0);

            currentViewHandler.viewUnfocused();
            Intent intent = new Intent(this, CameraActivity.class);
            startActivityForResult(intent, requestCodeCameraActivity);
        } else {
            currentViewHandler.viewUnfocused();
            Intent intent = new Intent(this, CameraActivity.class);
            startActivityForResult(intent, requestCodeCameraActivity);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////
    // permission
    ////////////////////////////////////

    private void requestCameraPermission() {
        // Step 1 of the chain. When already granted, it moves straight to the microphone step.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if(permissionCheck != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MainActivity.REQUEST_CODE);
        } else {
            requestMikePermission();
        }
    }

    private void requestStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage permission is requested only below Android R. From R onward this step skips
        // directly to the camera.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestPermissionDefine.REQUEST_EXTERNAL_STORAGE_INNER);
            } else {
                showCameraActivity();
            }
        } else {
            showCameraActivity();
        }
    }

    private void requestMikePermission() {
        // Step 2 of the chain: the microphone. When already granted, it goes on to storage.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if(permissionCheck != PackageManager.PERMISSION_GRANTED){
            // The microphone and storage codes (5 and 4) are steps in onRequestPermissionsResult.
            // They share values with the agreement and notice activity codes, which arrive through
            // onActivityResult instead.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, RequestPermissionDefine.REQUEST_EXTERNAL_MIC_INNER);
        } else {
            requestStoragePermission();
        }
    }

      ////////////
     // delegate:ViewEventHandlerNotification                              //
    ////////////
    @Override
    public void requestPermission(int requestCode, RequestPermissionDefine.RequestPermissioCallback requestPermissioCallback) {

        // The gallery code asks for fine or coarse location, the menu code asks for the camera,
        // and any other code returns without calling the callback.
        String [] permission = null;

        if (requestCode == requestCodeGalleryActivity) {
            permission = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
        }else if (requestCode == requestCodeMenuActivity) {
            permission = new String[]{
                    Manifest.permission.CAMERA,
            };
        } else {
            return;
        }

        this.requestPermissioCallback = requestPermissioCallback;

        // The loop stops at the first granted permission, so any one granted counts. With fine
        // location denied and coarse location granted, the callback gets true without any prompt.
        int permissionCheck  = -1;
        for (int i=0; i<permission.length; ++i) {
            permissionCheck = ContextCompat.checkSelfPermission(this, permission[i]);
            if(permissionCheck == PackageManager.PERMISSION_GRANTED) break;
        }
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    permission,
                    requestCode);
        } else {
            // Already granted: the callback runs synchronously, before this method returns.
            requestPermissioCallback.resultFromRequestPermission(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each step counts as granted only when exactly one result is present and it is granted.
        // An empty result array goes down the denial path.
        if (requestCode == REQUEST_CODE){
            if(grantResults.length == 1 && grantResults[0]  == PackageManager.PERMISSION_GRANTED){
                requestMikePermission();
            } else {
                // The alert refocuses the current handler when it closes. In quick record mode the
                // splash is also removed so the alert is not left over it.
                displayAlertForPermission("カメラの権限が許可されておりません。\n設定でカメラの権限を許可してください。");
                if (SettingsManager.shared().isQuickRecordMode()) {
                    isShowSplash = false;
                    ImageView splash = (ImageView) findViewById(R.id.main_splash);
                    splash.setVisibility(View.GONE);
                    getWindow().getDecorView().setSystemUiVisibility(orgScreenSetting);
                }
            }
        }else if  (requestCode == RequestPermissionDefine.REQUEST_EXTERNAL_MIC_INNER){
            if(grantResults.length == 1 && grantResults[0]  == PackageManager.PERMISSION_GRANTED){
                requestStoragePermission();
            } else {
                // Microphone denied: same alert and splash handling as for the camera.
                displayAlertForPermission("マイクの権限が許可されておりません。\n設定でマイクの権限を許可してください。");
                if (SettingsManager.shared().isQuickRecordMode()) {
                    ImageView splash = (ImageView) findViewById(R.id.main_splash);
                    isShowSplash = false;
                    splash.setVisibility(View.GONE);
                    getWindow().getDecorView().setSystemUiVisibility(orgScreenSetting);
                }
            }
        }else if  (requestCode == RequestPermissionDefine.REQUEST_EXTERNAL_STORAGE_INNER){
            if(grantResults.length == 1 && grantResults[0]  == PackageManager.PERMISSION_GRANTED){
                showCameraActivity();
            } else {
                // Storage denied: same alert and splash handling.
                displayAlertForPermission("ストレージの権限が許可されておりません。\n設定でストレージの権限を許可してください。");
                if (SettingsManager.shared().isQuickRecordMode()) {
                    ImageView splash = (ImageView) findViewById(R.id.main_splash);
                    isShowSplash = false;
                    splash.setVisibility(View.GONE);
                    getWindow().getDecorView().setSystemUiVisibility(orgScreenSetting);
                }
            }
        } else {
            // Results for requests made through requestPermission. The callback gets true when any
            // requested permission was granted.
            if (requestPermissioCallback != null) {
                boolean granted = false;
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                        break;
                    }
                }
                requestPermissioCallback.resultFromRequestPermission(granted);
            }
        }
    }

    ////////////
    // delegate:ViewEventHandlerNotification                              //
    ////////////
    private void updateHeaderFooterPos() {
        // Moves the header according to the focused handler's scroll state.
        HeaderFooterPosUpdater.shared().updateHeaderFooterPos(currentViewHandler, headerView.getView());
    }

    @Override
    public void onNotifyScrollEvent() {
        updateHeaderFooterPos();
    }

    @Override
    public void onNotifySelectImage(ViewEventHandler sender) {
    }

    /**
     * Moves forward one level: watch list to watch detail, or post detail to post result. Returns
     * false, with no switch, from any other view.
     */
    @Override
    public boolean onNotifyMoveToSubViewEvent() {
        if (currentViewHandler == watchViewEventHandler) {
            switchTo(watchViewDetailEventHandler, false);
            updateUI();
            return true;
        } else if (currentViewHandler == postViewDetailEventHandler) {
            switchTo(postViewResultEventHandler, false);
            updateUI();
            return true;
        }
        return false;
    }

    @Override
    public void onNotifyBackFromSubViewEvent() {

    }

    @Override
    public void onNotifyDisplayFull(boolean full, long ms, long delay) {

        // With a zero duration the containers from the activity layout are shown or hidden at
        // once. These local variables hide the headerView and footerView fields inside this block
        // only.
        if ( ms == 0) {
            ViewGroup headerView = findViewById(R.id.header_view);
            ViewGroup footerView = findViewById(R.id.footer_view);

            if (full) {
                headerView.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
                footerView.setVisibility(View.GONE);
            }
            return;
        }
        // Otherwise the header and footer move over ms milliseconds after delay, sized with the
        // last stored layout.
        HeaderFooterPosUpdater.shared().showHeaderFooter(headerView.getView(), footerView.getView(), layoutWidth, layoutHeight, full, ms, delay);
    }

    @Override
    public void onNotifyTapBackToTop(ViewEventHandler sender) {

        // Leaving post result resets the post index. Every caller then returns to the watch list
        // with the reverse slide.
        if (currentViewHandler == postViewResultEventHandler) {
            postViewIndex = 0;
        }
        switchTo(watchViewEventHandler, true);
        updateUI();

    }

    @Override
    public void onNotifyTapBack(ViewEventHandler view) {
        // Acts only on watch detail, returning to the list with the reverse slide.
        if (currentViewHandler == watchViewDetailEventHandler) {
            watchViewIndex = 0;
            switchTo(watchViewEventHandler, true);
            updateUI();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("scoopbox", "------------------------------------- onActivityResult  ------------------------------------- ");

        // Camera result: the watch views are refocused first, even when the camera was cancelled,
        // because showCameraActivity unfocused them.
        if (requestCode == requestCodeCameraActivity) {

            if (currentViewHandler == watchViewDetailEventHandler || currentViewHandler == watchViewEventHandler) {
                currentViewHandler.viewFocused();
            }

            if (resultCode != RESULT_OK) {
                return;
            }
            // Real display size, including the system bars, used below only when the stored layout
            // is wider than it is tall.
            WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            Point size = new Point();
            display.getRealSize(size);

            // switchTo runs synchronously here, because this callback is already on the UI thread.
            // So layoutWidth has already been reset from the root frame when it is checked.
            if(currentViewHandler != postViewDetailEventHandler) {
                switchTo(postViewDetailEventHandler, false);

                if (layoutWidth > layoutHeight)
                    layoutWidth = size.x;

                updateUI();
            } else if(currentViewHandler == postViewDetailEventHandler) {
                // Already on post detail, switchTo returns at once. The explicit viewFocused call
                // below is what refocuses the view.
                switchTo(postViewDetailEventHandler, true);

                if (layoutWidth > layoutHeight)
                    layoutWidth = size.x;

                currentViewHandler.viewFocused();
                updateUI();
            }
        } else if (requestCode == requestAgreementActivity){
            // Declining the agreement closes the activity. Accepting it leads to the notice if one
            // is needed, or else builds the screen.
            if (resultCode != RESULT_OK) {
                this.finish();
            } else {
                if(isNeedShowNotice){
                    showPrivacyNotice();
                } else {
                    initScreen(true);
                }
            }
        }else if (requestCode == requestPrivacyNoticeActivity){
            // Declining the notice closes the activity. Accepting it builds the screen.
            if (resultCode != RESULT_OK) {
                this.finish();
            } else {
                initScreen(true);
            }
        }else if (requestCode == requestCodeGalleryActivity) {
            // Media picked through the gallery is handed to the focused handler, which started
            // that request.
            currentViewHandler.onActivityResult(requestCode, resultCode, data);
        } else {
            // Menu and any other result: the handler unfocused before launch is refocused.
            currentViewHandler.viewFocused();
        }
    }

    @Override
    public int getSelectMediaIntentRequestCode() {
        // Handlers use this code to start the media picker, so its result comes back to the
        // gallery branch of onActivityResult.
        return requestCodeGalleryActivity;
    }

    private void displayAlert(String message) {
        new AlertDialog.Builder(this)
                .setTitle("NHKスクープBOX")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    private void displayAlertForPermission(String message) {
        new AlertDialog.Builder(this)
                .setTitle("NHKスクープBOX")
                .setMessage(message)
                .setPositiveButton("OK",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (currentViewHandler != postViewDetailEventHandler) {
                                    currentViewHandler.viewFocused();
                                }
                            }
                        }, 1000);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (currentViewHandler != postViewDetailEventHandler) {
                                    currentViewHandler.viewFocused();
                                }
                            }
                        }, 1000);
                    }
                }
                )
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the watch list handler receives a destroy notice.
        if (watchViewEventHandler != null) {
            watchViewEventHandler.viewDestroyed();
        }

        // When the public external directory cannot be used, the app's DCIM folder is cleared on
        // destroy.
        if (ExternalFolderInfo.shared().canUseGetExternalStoragePublicDirectory() == false) {
            ApplicationFolderManager.shared().clearDCIMFolder(this);
        }

        Log.e("scoopbox", "onDestroyonDestroyonDestroyonDestroyonDestroyonDestroyonDestroyonDestroyonDestroyonDestroy");
    }

    public static boolean isTablet(Context context) {
        // A smallest width of 600 dp or more counts as a tablet. startInitialize uses this to
        // choose the 4:3 splash.
        return (context.getResources().getConfiguration().smallestScreenWidthDp >= 600);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is ignored while the splash covers the watch list.
        if (currentViewHandler == watchViewEventHandler && isShowSplash) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return false;
            }
        }

        // On watch detail, back returns to the list with the reverse slide and does not close the
        // activity.
        if (currentViewHandler == watchViewDetailEventHandler) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                switchTo(watchViewEventHandler, true);
                return false;
            }
        }

        // Post detail handles every key itself, and its result is returned unchanged.
        if ( currentViewHandler != null && (currentViewHandler == postViewDetailEventHandler) ) {
            return postViewDetailEventHandler.onKeyDown(keyCode, event);

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNotifySetDisabledFooter(boolean active) {
        // Passes the flag through to the footer unchanged.
        footerView.setDisableFooter(active);
    }


      ////////////
     // public
    ////////////
    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forwards the change only to the focused handler, once one exists.
        if (currentViewHandler != null)
            currentViewHandler.onConfigurationChanged(newConfig);

    }

    private void displayInformation() {
        // Shows only the first information entry. It cannot be cancelled, so it must be confirmed.
        new AlertDialog.Builder(this)
                .setTitle(infoList.get(0).title)
                .setMessage(infoList.get(0).contents)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();

                        // The entry is marked as seen 1000 ms after the dialog is confirmed.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                InformationManager.shared().saveId();
                            }
                        }, 1000);
                    }
                })
                .setCancelable(false)
                .show();
    }

    private boolean isNeedDisplayInformation () {
        // Fetches the list again on every call. A null or empty list means there is nothing to
        // show.
        infoList =  InformationManager.shared().getInformation(true);

        if (infoList == null || infoList.size() == 0) {
            return false;
        } else {
            return true;
        }
    }
}
