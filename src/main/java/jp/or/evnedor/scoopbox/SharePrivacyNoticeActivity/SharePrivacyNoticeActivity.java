/*
 * Shows a fixed privacy notice page in a WebView and keeps the page hidden until it has loaded
 * cleanly. CustomWebViewClient drives the progress bar, a 5-second timeout posted on
 * timeoutHandler, and the error handling; both a load error and a timeout lead to
 * showAlertOfPrivacy, whose retry button reloads the page and restarts that cycle. Any link the
 * page tries to follow is opened in an external browser instead, guarded by the isClickEvent tap
 * lock. The result starts as RESULT_OK, becomes RESULT_CANCELED through the close button, and a
 * canceled result from an activity started from here is passed on. An instance restored from saved
 * state reboots the app instead of building its views.
 */
package jp.or.evnedor.scoopbox.SharePrivacyNoticeActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import jp.co.calrotec.framework.ButtonUtil.ButtonUtil;
import jp.co.calrotec.framework.ExternalBrowser.ExternalBrowser;
import jp.co.calrotec.framework.ReBooter.ReBooter;
import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.ScoopBoxApplication;

public class SharePrivacyNoticeActivity extends AppCompatActivity {
    private WebView webView;
    private View closeButton;
    private ProgressBar progressBar;
    /**
     * Set when a link is handed to the external browser, and cleared 500 ms later by unlockTap or
     * at once by onResume; link requests arriving in between are dropped.
     */
    private boolean isClickEvent = false;
    /**
     * Runs the load timeout check; a new page start and onDestroy drop the pending one.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Ensures the close button's hit area is expanded only once, on the first focus change after
     * the view is created.
     */
    private boolean viewIsAlreadyCreated = false;

    /**
     * Loaded in onCreate and loaded again by the retry button of the failure dialog.
     */
    private final String NOTICE_URL = "https://notice.example/scoopsample/notice/app/android/?oout=00001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceStateがnullでない場合（＝アプリが破棄されたあとに復旧したとき）
        if (savedInstanceState != null) {
            // kill the app and then reboot it.
            reboot();
            // Returning here skips setContentView, so none of this activity's views or fields are
            // set up for the restored instance.
            return;
        }

        setContentView(R.layout.activity_share_privacy_notice);

        // ActivityのResultを初期値OKに（Resultを受け取らないActivity finishがあるため）
        setResult(RESULT_OK);

        webView = (WebView)findViewById(R.id.activity_share_privacy_notice_base_web_view);
        closeButton = findViewById(R.id.activity_share_privacy_notice_close_button);

        closeButton.setOnClickListener(onClickCloseButton);

        webView.setWebViewClient(new CustomWebViewClient());
        // Stays invisible until onPageFinished sees neither an error nor a timeout, so an error
        // page or a page finishing after the timeout is never shown.
        webView.setVisibility(View.INVISIBLE);

        // プログレスバー処理設定
        progressBar = (ProgressBar)findViewById(R.id.activity_share_privacy_notice_view_progress_bar);

        webView.loadUrl(NOTICE_URL);
        webView.getSettings().setJavaScriptEnabled(true);
        // scale to fit webView
        webView.getSettings().setLoadWithOverviewMode(true);
        // fix font size
        webView.getSettings().setTextZoom(100);
        // disable long click
        webView.setOnLongClickListener(onLongClickListener);
        webView.setLongClickable(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (viewIsAlreadyCreated == false) {
            // ビューが作られた_直後の_onWindowFocusChanged
            viewIsAlreadyCreated = true;
            // 「閉じる」ボタンのヒット領域拡大
            ButtonUtil.expandHitAreaOfButton(this, closeButton,60, 20, 20, 20);
        }
    }

    // タップロックを解除する
    void unlockTap() {
        // new Handler() binds to the looper of the calling thread; WebViewClient callbacks run on
        // the main thread, so the lock is released there 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isClickEvent = false;
            }
        }, 500);
    }

    class CustomWebViewClient extends WebViewClient {
        /**
         * The flags live on the single client instance set in onCreate and are shared by every
         * load, including retries.
         */
        private boolean isPageError  = false;
        private boolean isTimeout    = false;
        /**
         * Set on a clean finish and not reset in onPageStarted; once it is true, the timeout
         * runnable no longer shows the dialog for later loads.
         */
        private boolean isSuccess    = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation the page requests is stopped here and returning true keeps the
            // WebView from loading it, so the WebView stays on the notice page.
            webView.stopLoading();
            if (isClickEvent) {
                // イベントが処理中のため新しいイベントは無視
                return true;
            }

            isClickEvent = true;
            unlockTap();
            ExternalBrowser.openBrowser(view.getContext(), url, true );
            return true;
        }

        // page load started
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            // Reset for each load so a retry after an error or timeout is judged on its own
            // outcome.
            isPageError = false;
            isTimeout = false;
            // 5秒以上かかったらタイムアウト時の処理を行う。
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // An error has already shown its own dialog, so the timeout only fires
                            // the dialog when neither a clean finish nor an error happened in 5000
                            // ms.
                            if( isSuccess == false && isPageError == false ){
                                isTimeout = true;
                                showAlertOfPrivacy();
                            }
                        }
                    }
                    , 5000 /*delayMillis*/);
        }

        // page load finished and show the page.
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // onPageFinished can still arrive after an error or after the timeout fired; in those
            // cases the page stays hidden.
            if( isPageError == false && isTimeout == false ) {
                webView.setVisibility(View.VISIBLE);
                isSuccess = true;
            }else{
                webView.setVisibility(View.INVISIBLE);
            }
        }

        // page load error or time out
        @Override
        public void onReceivedError(WebView view , int errorCode , String description , String failingUrl )
        {
            progressBar.setVisibility(View.GONE);
            isPageError = true;
            // If the timeout already showed the dialog, a later error does not open a second one.
            if (!isTimeout) {
                showAlertOfPrivacy();
            }
        }
    };

    /**
     * Builds a non-cancelable dialog, so the user must choose retry or close; retry reloads
     * NOTICE_URL, which triggers onPageStarted and a fresh timeout, while close finishes with no
     * animation.
     */
    private void showAlertOfPrivacy(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Dialogに、タイトルをセット
        builder.setTitle("NHKスクープBOX");

        // Dialogに、メッセージをセット
        builder.setMessage(
                "取得に失敗しました。"+"\n"+
                        "通信環境をご確認ください。");

        // Dialogに、「再試行」ボタンをセット
        builder.setPositiveButton("再試行", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                webView.loadUrl(NOTICE_URL);
            }
        });

        // Dialogに、「閉じる」ボタンをセット
        builder.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // ダイアログ表示外でのタップによるダイアログ閉じるのを無効
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Consuming every long press keeps the WebView from starting text selection or showing a
     * context menu.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    };

    // "閉じる"ボタンのリスナ
    private View.OnClickListener onClickCloseButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ActivityのResultをCANCELしてfinish（リスナがResultを処理することで独自処理する場合）
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.stay_animation, R.anim.slide_out_toup_animation);
        }
    };

    private View.OnClickListener onClickBackButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ActivityのResultを初期値OKにして（Resultを受け取らないActivity finishがあるため）、finish
            finish();
            overridePendingTransition(0, 0);
        }
    };

    /**
     * Only a RESULT_CANCELED result from an activity started for result from here finishes this
     * activity, passing the cancel on to its own caller; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode , int resultCode , Intent data )
    {
        // リスナ中で「finish();」してResultがCANCELEDの場合の処理
        if ( resultCode == Activity.RESULT_CANCELED ) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();

        webView.onResume();

        // Releases the tap lock on return, for example from the external browser, even if the 500
        // ms delay has not run yet.
        isClickEvent = false;
    }
    @Override
    public void onStop() {
        super.onStop();
        // Pauses the WebView again on stop, the same call made in onPause.
        webView.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so the dialog is not shown after the activity is destroyed.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    // kill the app and then reboot it.
    private void reboot() {
        // Hands the main activity held by the application object to ReBooter.
        new ReBooter().reBoot(this, ScoopBoxApplication.shared().getMainActivity());
    }
}
