/*
 * Shows one video's detail page: it fetches the video's HTML with an API key header, edits the
 * markup, loads it into a WebView, and fills text views with the entry's contributor, date,
 * on-air, title and detail fields. viewDidLayoutSubviews looks up the web view and text views, so
 * it has to run before viewFocused, which uses them. On focus, CurrentWatchViewInfo picks the
 * video list and index, and orientation monitoring and a noisy-audio receiver are started;
 * viewUnfocused undoes both. Orientation changes switch between a portrait layout (16:9 player
 * above a scrollable info area) and a full-screen landscape layout sized around display cutouts.
 */
package jp.or.evnedor.scoopbox.WatchViewDetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.calrotec.framework.View.ViewOrientationHandler;
import jp.co.calrotec.framework.layoututil.AbsoluteLayoutUtil;
import jp.co.calrotec.framework.layoututil.ScreenSize;
import jp.co.calrotec.framework.net.HttpSessionManager;
import jp.co.calrotec.framework.net.HttpSessionResult;
import jp.co.calrotec.framework.rect.IRect;
import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.ViewEventHandler.ViewEventHandler;
import jp.or.evnedor.scoopbox.models.CurrentWatchViewInfo;
import jp.or.evnedor.scoopbox.models.WatchMovieVideoInfo;
import jp.or.evnedor.scoopbox.services.CurrentWatchViewInfoManager;
import jp.or.evnedor.scoopbox.services.CutOutManager;
import jp.or.evnedor.scoopbox.services.InitialInfoManager;
import jp.or.evnedor.scoopbox.services.WatchMovieInfoManager;

public class WatchViewDetailEventHandler extends ViewEventHandler implements ViewOrientationHandler.ViewOrientationHandlerCallback {
    // Orientation values handled by onChangeOrientation
    private static final int VIEW_ORIENTATION_NONE = -1;
    /**
     * Values kept in currentOrientation: -1 means no layout applied yet, 0 portrait, 3 the
     * landscape whose rotation is not ROTATION_270, and Configuration.ORIENTATION_LANDSCAPE (2)
     * the ROTATION_270 landscape.
     */
    private static final int VIEW_ORIENTATION_PORTRAIT = 0;
    private static final int VIEW_ORIENTATION_LANDSCAPE_SIDE = 3;

    int headerHeight;
    int footerHeight;
    int screenWidth;
    int screenHeight;
    private View baseView;
    WebView webView;
    ViewOrientationHandler orientationHandler;
    /**
     * Starts at ORIENTATION_UNDEFINED (0), which equals VIEW_ORIENTATION_PORTRAIT, so a portrait
     * change before the first focus returns early in onChangeOrientation.
     */
    int currentOrientation = Configuration.ORIENTATION_UNDEFINED;
    int currentVideoIndex = 0;
    int categoryIndex = 0;
    /**
     * Set true only between the runnables of viewFocused and viewUnfocused; unsetFullscreen
     * restores the system UI only while this is true.
     */
    private boolean _isFocused;
    ArrayList<WatchMovieVideoInfo> videoList;
    /**
     * Value written back as system UI visibility by unsetFullscreen; the shown code only ever sets
     * it to 0.
     */
    int orgScreenSetting = 0;
    private ScrollView scrollView;
    TextView contributorText;
    TextView dateText;
    TextView onAirText;
    TextView titleText;
    TextView commentText;

    /**
     * Registered in viewFocused and unregistered in viewUnfocused, so it only pauses playback
     * while this screen is focused.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionIntent = intent.getAction();
            if(actionIntent==null) {
                return;
            }

            switch (actionIntent) {
                // The platform sends this when audio output is about to become noisy, for example
                // when headphones are unplugged, so playback pauses instead of switching to the
                // speaker.
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    pauseVideo();
                    break;
            }
        }
    };

    @Override
    public View getView() {
        return baseView;
    }

    public WatchViewDetailEventHandler(){

    }

    /**
     * adbMobileId is an inherited field set to this screen's tag before the key listener is
     * attached.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        baseView = inflater.inflate(R.layout.watch_detail_view, container, false);
        adbMobileId = "WatchViewDetail";
        // The view must be focusable in touch mode to receive key events, otherwise the back-key
        // listener never fires.
        baseView.setFocusableInTouchMode(true);
        baseView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Only ACTION_UP is consumed and reported; the matching ACTION_DOWN returns
                    // false and passes through, so each press notifies once.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        notification.onNotifyTapBack(WatchViewDetailEventHandler.this);
                        return true;
                    }
                }
                return false;
            }
        });
        return baseView;
    }

    @Override
    public void viewDidLayoutSubviews(int screenWidth, int screenHeight, int headerHeight, int footerHeight, boolean isActivityResult) {
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.headerHeight = headerHeight;
        this.footerHeight = footerHeight;

        // The base view starts below the header and fills the space between header and footer,
        // e.g. screen height 1920, header 150, footer 200 gives y 150 and height 1570.
        AbsoluteLayout.LayoutParams baseParams = (AbsoluteLayout.LayoutParams)baseView.getLayoutParams();
        baseParams.y = headerHeight;
        baseParams.height = screenHeight - (headerHeight + footerHeight);

        baseView.setLayoutParams(baseParams);
        // These views are found through the activity's whole view hierarchy rather than baseView,
        // so they must already be attached by the time layout runs.
        this.scrollView = (ScrollView) this.notification.getActivity().findViewById(R.id.watch_detail_view_scrollview);
        this.contributorText = (TextView) this.notification.getActivity().findViewById(R.id.watch_detail_view_contributer_text);
        this.dateText = (TextView) this.notification.getActivity().findViewById(R.id.watch_detail_view_title_date);
        this.onAirText = (TextView) this.notification.getActivity().findViewById(R.id.watch_detail_view_title_onair);
        this.titleText = (TextView) this.notification.getActivity().findViewById(R.id.watch_view_detail_title);
        this.commentText = (TextView) this.notification.getActivity().findViewById(R.id.watch_detail_view_title_comment);

        // The web view is configured before the portrait layout sizes it; setPortlaitLayout reads
        // webView and scrollView inside its posted runnable.
        prepareWebView();
        setPortlaitLayout();
    }


    public void onActivityResume(){
    }

    /**
     * Called on every viewDidLayoutSubviews, so the settings and listeners are reapplied each time
     * layout runs.
     */
    private void prepareWebView(){
        webView = (WebView) baseView.findViewById(R.id.watch_detail_view_web_view);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is required both for the loaded player page and for pauseVideo's
        // evaluateJavascript call.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);

        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setTextZoom(100);
        webView.setBackgroundColor(Color.BLACK);
        // Returning true tells the WebView not to load the URL, so links and redirects from the
        // loaded page never navigate away from it.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
        });



        // The listener consumes long presses, and long-click is also disabled, so no text
        // selection UI appears over the player.
        webView.setOnLongClickListener(onLongClickListener);
        webView.setLongClickable(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
    }

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            return true; // Not going to show the selection handles/magnifier
        }
    };

    private  void setPortlaitLayout() {
        this.notification.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because it may be invoked from orientation callbacks; it
                // resets the base view to the area between header and footer.
                IRect viewRect = AbsoluteLayoutUtil.getRect(baseView);
                viewRect.x = 0;
                viewRect.y = headerHeight;
                viewRect.width = screenWidth;
                viewRect.height = screenHeight - (headerHeight + footerHeight);
                AbsoluteLayoutUtil.setRect(baseView, viewRect);

                IRect webViewRect = AbsoluteLayoutUtil.getRect(webView);
                webViewRect.x = 0;
                webViewRect.y = 0;
                webViewRect.width = viewRect.width;
                // Player height keeps a 16:9 ratio with integer division, e.g. width 1080 gives
                // 1080*9/16 = 607.
                webViewRect.height = (webViewRect.width * 9) / 16;
                AbsoluteLayoutUtil.setRect(webView, webViewRect);

                scrollView.setVisibility(View.VISIBLE);
                IRect scrollViewRect = AbsoluteLayoutUtil.getRect(scrollView);
                // The scroll view starts right under the player and takes the remaining height,
                // e.g. 1570 - 607 = 963.
                scrollViewRect.y = (webViewRect.y + webViewRect.height);
                scrollViewRect.height = viewRect.height - (webViewRect.height);
                AbsoluteLayoutUtil.setRect(scrollView, scrollViewRect);

                // Undoes setFullscreen from a previous landscape layout, but only while the screen
                // is focused.
                unsetFullscreen();
            }
        });
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; returns 0 if the resource id is
     * not found.
     */
    private int getStatusBarHeight(final Activity context){
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result =  context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Makes the base view cover the whole screen and centres a 16:9 player inside it; orientation
     * tells which side the cutout handling should favour.
     */
    private  void setLandscapeLayout(final int orientation) {
        this.notification.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setFullscreen();

                Point screenSize = ScreenSize.getScreenSize(notification.getActivity());

                // From API 28 on, cutout insets reported by CutOutManager are subtracted, e.g.
                // width 2340 with top 80 and bottom 0 becomes 2260.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    screenSize.x -= (CutOutManager.shared().getTop() + CutOutManager.shared().getBottom());
                    Log.e("scoopbox", "fullScreen 2:"+screenSize.x+ " : "+screenSize.y);
                    // The height subtraction depends on which side has a cutout: the status bar
                    // height plus the opposite inset is removed when the cutout matches the
                    // current rotation; otherwise both left and right insets are removed.
                    if(CutOutManager.shared().getLeft() > 0 && orientation== Configuration.ORIENTATION_LANDSCAPE) {
                        screenSize.y -= (getStatusBarHeight(notification.getActivity())+CutOutManager.shared().getRight());
                    } else if(CutOutManager.shared().getRight() > 0 && orientation== VIEW_ORIENTATION_LANDSCAPE_SIDE) {
                        screenSize.y -= (getStatusBarHeight(notification.getActivity())+CutOutManager.shared().getLeft());
                    } else {
                        screenSize.y -= (CutOutManager.shared().getLeft()+CutOutManager.shared().getRight());
                    }
                }

                IRect viewRect = AbsoluteLayoutUtil.getRect(baseView);
                viewRect.x = 0;
                viewRect.y = 0;
                viewRect.width = screenSize.x;
                viewRect.height = screenSize.y;

                Log.e("scoopbox","width:"+viewRect.width+" height:"+viewRect.height);

                AbsoluteLayoutUtil.setRect(baseView, viewRect);

                // getFitRect fits a 16:9 rectangle inside viewRect, so the player keeps its ratio
                // on any screen shape.
                Size videoSize = new Size(16, 9);
                IRect videoRect = viewRect.getFitRect(videoSize);
                AbsoluteLayoutUtil.setRect(webView, videoRect);
                baseView.setBackgroundColor(Color.BLACK);
                scrollView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Chooses one of two fixed system UI visibility values depending on whether the device has a
     * permanent menu key.
     */
    private void setFullscreen(){
        notification.getActivity().getWindow().getDecorView().setSystemUiVisibility(ViewConfiguration.get(notification.getActivity()).hasPermanentMenuKey() ? 4102 : 5894);
    }

    /**
     * Restores orgScreenSetting as the system UI visibility, only while focused.
     */
    private void unsetFullscreen(){
        if(_isFocused) {
            notification.getActivity().getWindow().getDecorView().setSystemUiVisibility(orgScreenSetting);
        }
    }


    /**
     * Fits a content rectangle of the given size inside boundary, keeping its aspect ratio.
     */
    IRect getInsideRect(int contentWidth, int contentHeight, IRect boundary) {
        return boundary.getFitRect(new Size(contentWidth, contentHeight));
    }

    @Override
    public void viewFocused() {
        this.notification.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //表示の向きを初期値へ
                notification.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                // If the screen was left in landscape (2 or 3), the portrait layout is restored
                // first, since the requested orientation was just reset.
                if(currentOrientation>=Configuration.ORIENTATION_LANDSCAPE){
                    onChangeOrientation(VIEW_ORIENTATION_PORTRAIT);
                }

                WatchViewDetailEventHandler.super.viewFocused();

                _isFocused = true;

                // -1 matches no real orientation, so the next onChangeOrientation call always
                // applies its layout.
                currentOrientation = VIEW_ORIENTATION_NONE;

                CurrentWatchViewInfo currentWatchViewInfo = CurrentWatchViewInfoManager.shared().getCurrentWatchViewInfo();
                // Reloads only when the shared watch info asks for it; a successful load later
                // clears that info, so returning to this screen without a new selection keeps the
                // current page.
                if(currentWatchViewInfo.needReload){
                    resetWebView();
                    categoryIndex = currentWatchViewInfo.categoryIndex;
                    // Category index -1 selects the top video list; any other value selects that
                    // category's list, and videoIndex indexes into the chosen list.
                    if(currentWatchViewInfo.categoryIndex==-1){
                        videoList = WatchMovieInfoManager.shared().getTopVideoInfoList();
                        currentVideoIndex =currentWatchViewInfo.videoIndex;
                    }else{
                        videoList = WatchMovieInfoManager.shared().getVideoListByCategoryIndex(currentWatchViewInfo.categoryIndex);
                        currentVideoIndex = currentWatchViewInfo.videoIndex;
                    }

                    String contentUri = videoList.get(currentVideoIndex).videoUrl;

                    updateInfo();
                    loadWebViewData();
                }

                // A new handler is created on each focus; viewUnfocused stops it and clears the
                // reference.
                orientationHandler = new ViewOrientationHandler();
                orientationHandler.startMonitor(notification.getActivity(), WatchViewDetailEventHandler.this);

                // イヤホン抜き差しイベント取得のために登録
                IntentFilter iFilter = new IntentFilter();
                iFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                // Paired with unregisterReceiver in viewUnfocused; unregistering a receiver that
                // is not registered throws IllegalArgumentException, so the two calls must stay
                // balanced.
                notification.getActivity().registerReceiver(broadcastReceiver, iFilter);
                if(scrollView!=null) {
                    scrollView.scrollTo(0, 0);
                }
            }
        });
    }

    @Override
    public void viewUnfocused() {
        this.notification.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //表示の向きを戻す
                notification.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // Runs while _isFocused is still true so the original system UI setting is
                // restored before the flag is cleared below.
                unsetFullscreen();
                notification.onNotifyDisplayFull(true, 0, 0);
                // BroadcastRecever登録解除
                notification.getActivity().unregisterReceiver(broadcastReceiver);

                _isFocused = false;
                pauseVideo();
                // Needs the handler created by viewFocused; without a preceding focus
                // orientationHandler is null here.
                orientationHandler.stopMonitor();
                orientationHandler = null;
            }
        });
    }

    /**
     * Pauses through JavaScript so playback stops when the activity is paused.
     */
    public void onActivityPause(){
        pauseVideo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Converts the configuration into this class's orientation codes, e.g. a landscape
        // configuration with ROTATION_90 becomes 3 and one with ROTATION_270 becomes 2.
        int orientation = newConfig.orientation;

        Display display = notification.getActivity().getWindowManager().getDefaultDisplay();
        Log.e("scoopbox","orientation:"+orientation+ " dsipaly:"+display.getRotation());

        if(orientation!= Configuration.ORIENTATION_PORTRAIT) {
            if(display.getRotation() == Surface.ROTATION_270){
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }else{
                orientation = VIEW_ORIENTATION_LANDSCAPE_SIDE;
            }
        } else {
            orientation = VIEW_ORIENTATION_PORTRAIT;
        }
        onChangeOrientation(orientation);
    }

    /**
     * Applies the layout for an orientation code and records it; repeated codes are ignored, and
     * Configuration.ORIENTATION_PORTRAIT (1) is never applied because onConfigurationChanged maps
     * portrait to 0.
     */
    public void onChangeOrientation(final int orientation){
        if(orientation== Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        if(this.currentOrientation==orientation){
            return;
        }
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout(orientation);
            baseView.findViewById(R.id.watch_detail_view_info_base).setVisibility(View.GONE);
            // Hides the header and footer area so the landscape player can fill the screen; the
            // portrait branch passes true to show it again.
            notification.onNotifyDisplayFull(false, 0 ,0);
        }else if(orientation == VIEW_ORIENTATION_LANDSCAPE_SIDE) {
            setLandscapeLayout(orientation);
            baseView.findViewById(R.id.watch_detail_view_info_base).setVisibility(View.GONE);
            notification.onNotifyDisplayFull(false, 0 ,0);
        }else if(orientation == VIEW_ORIENTATION_PORTRAIT){
            setPortlaitLayout();
            IRect webViewRect = AbsoluteLayoutUtil.getRect(webView);
            webView.setRotation(0);
            baseView.findViewById(R.id.watch_detail_view_info_base).setVisibility(View.VISIBLE);
            notification.onNotifyDisplayFull(true, 0 ,0);
        }

        // Recorded only when a layout was applied, because every early return above happens before
        // this line.
        this.currentOrientation = orientation;
    }


    /**
     * Direction reports from ViewOrientationHandler are received but change nothing; layout
     * follows onConfigurationChanged instead.
     */
    @Override
    public void onNotifyDirectionChanged(final int orientation) {
        this.notification.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Advances to the next video and wraps around, e.g. with three videos index 2 becomes 3 and
     * then 0; an empty list would make get throw.
     */
    public void onNotifyVideoCompleted(){
        currentVideoIndex++;
        if(currentVideoIndex >= videoList.size()){
            currentVideoIndex = 0;
        }
        loadWebViewData();
        updateInfo();
    }


    public void onNotifyVideoStarted(){
    }

    /**
     * Blanks the page so the previous video stops showing while the new HTML is fetched.
     */
    private void resetWebView() {
        webView.loadUrl("about:blank");
    }

    /**
     * replaceFirst treats its first argument as a regex, but neither pattern has special
     * characters, so both match literally; if a marker is absent the HTML is returned unchanged.
     */
    private String  editHtmlData(String htmlData){
        String ret = new String(htmlData);
        // Inserts an anchor right after the first body tag whose inline style disables the tap
        // highlight, callout and text selection in the page.
        ret = ret.replaceFirst("</title><body>", "</title><body><a style=\"-webkit-tap-highlight-color:transparent;-webkit-touch-callout:none;-webkit-user-select:none;\" />");
        // Flips only the first data-de-fullscreen flag from true to false.
        ret = ret.replaceFirst("data-de-fullscreen=\"true\"","data-de-fullscreen=\"false\"");
        return ret;
    }

    private String getBaseUrl(String url) {
        try {
            URL u =new URL(url);
            return u.getProtocol() + "://" + u.getHost();
        } catch (Exception ex) {
        }
        return "";
    }


    /**
     * Posted to the UI thread because evaluateJavascript must run there; if the page has no video
     * element the script fails inside the page and nothing reaches Java.
     */
    private void pauseVideo() {
        this.notification.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String js = "var videoList = document.getElementsByTagName(\"video\");" +
                        "videoList[0].pause();";

                webView.evaluateJavascript(js, null);
            }
        });
    }
    private void loadWebViewData() {
        HttpSessionManager httpSessionManager = new HttpSessionManager();
        // The suffix starts with "&", so videoUrl is expected to already carry a query string.
        String serverUrl = videoList.get(currentVideoIndex).videoUrl + "&oout=00001";

        Log.e("loadWebViewData", ">>"+serverUrl);
        HashMap<String, String> requestHeader = new HashMap<String, String>();
        // The API key comes from InitialInfoManager's initial info, which must be loaded before
        // any video is requested.
        requestHeader.put("X-API-Key", InitialInfoManager.shared().initialInfo.apiKey);
        httpSessionManager.get(serverUrl, requestHeader, 15000, 15000, new HttpSessionManager.HttpSessionManagerCallback() {
            @Override
            public boolean progressFromHttpSession(int current, int total) {
                return true;
            }

            @Override
            public void resultFromHttpSession(final int result_code, final String htmlData) {
                if (result_code == HttpSessionResult.Success) {
                    // The Handler is bound to the looper of the thread running this callback, and
                    // the load is posted 10 ms later on that thread.
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            String modHtmlData = editHtmlData(htmlData);
                            // Using serverUrl as the base URL lets relative links and scripts in
                            // the page resolve against the video server.
                            webView.loadDataWithBaseURL(serverUrl, modHtmlData, "text/html", "UTF-8", null);
                            // Cleared only after a successful load; on failure nothing is loaded
                            // and the watch info keeps its state.
                            CurrentWatchViewInfoManager.shared().getCurrentWatchViewInfo().clear();
                        }
                    };
                    handler.postDelayed(r, 10);
                }
            }
        });
    }

    /**
     * Fills all five text views from the current entry; currentVideoIndex must be within
     * videoList.
     */
    public void updateInfo(){
        contributorText.setText(videoList.get(currentVideoIndex).contributor);
        dateText.setText(videoList.get(currentVideoIndex).contributeDay);
        onAirText.setText(videoList.get(currentVideoIndex).onair);
        titleText.setText(videoList.get(currentVideoIndex).title);
        commentText.setText(videoList.get(currentVideoIndex).detail);
    }

}
