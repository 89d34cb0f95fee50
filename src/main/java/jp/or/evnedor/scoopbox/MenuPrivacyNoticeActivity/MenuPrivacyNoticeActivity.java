/*
 * Shows the privacy notice page from PrivacyNoticeManager in a WebView that stays hidden until a
 * load finishes with no error and no timeout. CustomWebViewClient tracks the load: each page start
 * shows the progress bar and arms a 5 second timeout. An error or a timeout opens a retry-or-close
 * dialog. Link navigation goes to ExternalBrowser, with a 500 ms lock against repeat taps. The
 * "PostDetail" extra removes the back button, and result codes follow the OK-by-default,
 * cancel-on-close rule.
 */
package jp.or.evnedor.scoopbox.MenuPrivacyNoticeActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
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
import jp.or.evnedor.scoopbox.services.PrivacyNoticeManager;

public class MenuPrivacyNoticeActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private View backButton;
    private View closeButton;

    /**
     * Tap lock for external links: set when a link is opened, cleared 500 ms later by unlockTap
     * and on every onResume.
     */
    private boolean isClickEvent = false;
    /**
     * Runs the load timeout check; a new page start and onDestroy drop the pending one.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private boolean isPostDetail = false;
    private boolean viewIsAlreadyCreated = false;

    /**
     * Returning true consumes the long press, so the WebView's own long-press handling does not
     * run; setLongClickable(false) in onCreate goes with it.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    };

    // 「閉じる」ボタン
    private View.OnClickListener onClickCloseButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cancelled result lets a parent that closes on RESULT_CANCELED close too; the
            // back button keeps RESULT_OK.
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(
                    R.anim.stay_animation,
                    R.anim.slide_out_toup_animation);
        }
    };

    // 「戻る」ボタン
    private View.OnClickListener onClickBackButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(
                    0,
                    0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 再起動時
        if (savedInstanceState != null) {
            reboot();
            return;
        }

        setContentView(R.layout.activity_menu_privacy_notice);

        setResult(Activity.RESULT_OK);

        // プライバシーポリシーの生成
        webView = findViewById(R.id.activity_menu_privacy_notice_base_web_view);

        closeButton = findViewById(R.id.activity_menu_privacy_notice_close_button);
        closeButton.setOnClickListener(onClickCloseButton);

        backButton = findViewById(R.id.activity_menu_privacy_notice_back_button);
        backButton.setOnClickListener(onClickBackButton);

        webView.setWebViewClient(new CustomWebViewClient());

        // Kept invisible until onPageFinished sees a load with no error or timeout, so a failed
        // page is never shown.
        webView.setVisibility(View.INVISIBLE);

        progressBar = findViewById(R.id.activity_menu_privacy_notice_view_progress_bar);

        Intent intent = getIntent();
        isPostDetail = intent.getBooleanExtra("PostDetail", false);

        if (isPostDetail) {
            backButton.setVisibility(View.INVISIBLE);
            backButton.setEnabled(false);
        }

        // loadUrl does not pass through shouldOverrideUrlLoading, so this load stays in the
        // WebView while later navigations go to the external browser; the retry button builds the
        // same URL and query, so the two must change together.
        webView.loadUrl(PrivacyNoticeManager.shared().getNoticeUrl() + "?oout=00001");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // WebView 設定(画面サイズに応じて、コンテンツを自動的にフィットさせる)
        webSettings.setLoadWithOverviewMode(true);
        webView.getSettings().setTextZoom(100);

        webView.setOnLongClickListener(onLongClickListener);

        webView.setLongClickable(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!viewIsAlreadyCreated) {
            viewIsAlreadyCreated = true;

            ButtonUtil.expandHitAreaOfButton(this,
                    backButton,
                    20,
                    20,
                    60,
                    20);
            ButtonUtil.expandHitAreaOfButton(this,
                    closeButton,
                    60,
                    20,
                    20,
                    20);
        }
    }

    /**
     * The Handler uses the calling thread's looper, which is the main thread when called from
     * shouldOverrideUrlLoading.
     */
    void unlockTap() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                isClickEvent = false;
            }
        }, 500);
    }


    // プライバシーポリシーの取得に失敗したことの通知
    private void showAlertOfPrivacy() {
        // With setCancelable(false), only two buttons dismiss the dialog. Retry reloads the notice
        // URL, which restarts the timeout through onPageStarted. Close finishes with the RESULT_OK
        // left from onCreate.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("NHKスクープBOX");
        builder.setMessage("取得に失敗しました。\n通信環境をご確認ください。");

        // リトライボタン
        builder.setPositiveButton("再試行", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                webView.loadUrl(PrivacyNoticeManager.shared().getNoticeUrl() + "?oout=00001");
            }
        });

        // 画面を閉じるボタン
        builder.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                finish();
                overridePendingTransition(
                        0,
                        0);
            }
        });

        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 遷移先の画面が閉じられた場合は、この画面も閉じる
        if (resultCode == Activity.RESULT_CANCELED) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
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

        // Opening the external browser pauses this screen, so a lock left from that tap is cleared
        // on return.
        isClickEvent = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the pending timeout keeps it from opening the alert after the activity is
        // destroyed.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    class CustomWebViewClient extends WebViewClient {
        /**
         * isPageError and isTimeout are reset on each page start; isSuccess is set by the first
         * clean finish and never cleared, so after that a timeout raises no alert.
         */
        private boolean isPageError = false;
        private boolean isTimeout = false;
        private boolean isSuccess = false;

        // urlの読み込みの可否の判定と必須のメソッド
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is stopped and true is returned, so the WebView never follows it; a
            // second request within 500 ms is dropped, so a double tap opens the browser once.
            webView.stopLoading();

            if (isClickEvent)
                return true;

            isClickEvent = true;
            unlockTap();
            ExternalBrowser.openBrowser(view.getContext(), url, true);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 読み込み開始したときの処理
            progressBar.setVisibility(View.VISIBLE);
            isPageError = false;
            isTimeout = false;

            // 5秒経過してもページが読み込まれていない場合はタイムアウト
            timeoutHandler.removeCallbacksAndMessages(null);
            // Replaces any earlier check, so only the latest page start can time out; after 5000
            // ms with no successful finish and no error it marks a timeout and shows the alert.
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isSuccess && !isPageError) {
                        isTimeout = true;
                        showAlertOfPrivacy();
                    }
                }
            }, 5000);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 処理終了したときの処理
            progressBar.setVisibility(View.GONE);
            // onPageFinished can follow an error or a timed-out load, so the page is shown and
            // isSuccess set only when neither flag is set.
            if (isPageError || isTimeout) {
                webView.setVisibility(View.INVISIBLE);

            } else {
                webView.setVisibility(View.VISIBLE);
                isSuccess = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // エラーが発生したときの処理
            progressBar.setVisibility(View.GONE);
            // The flag stops the pending timeout from raising a second alert; if the timeout
            // already fired, its alert is the only one.
            isPageError = true;
            if (!isTimeout) {
                showAlertOfPrivacy();
            }
        }
    }

    private void reboot() {
        // 再起動
        ReBooter reBooter = new ReBooter();
        reBooter.reBoot(this, ScoopBoxApplication.shared().getMainActivity());
    }
}
