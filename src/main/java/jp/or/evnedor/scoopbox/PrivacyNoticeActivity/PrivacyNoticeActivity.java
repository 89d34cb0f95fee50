/*
 * Shows the notice page from PrivacyNoticeManager in a hidden WebView with a progress bar, and
 * keeps the next button disabled until a load finishes cleanly. Tapping next calls updateVersion
 * on the manager, sets RESULT_OK and finishes. Any other exit leaves the preset RESULT_CANCELED.
 * Load failures and 5-second timeouts show a non-cancelable alert whose only choice reloads the
 * page. Link taps open an external browser, guarded by the same 500 ms tap lock. A restored
 * instance state skips all setup and calls reboot() instead.
 */
package jp.or.evnedor.scoopbox.PrivacyNoticeActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import jp.co.calrotec.framework.ExternalBrowser.ExternalBrowser;
import jp.co.calrotec.framework.ReBooter.ReBooter;
import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.ScoopBoxApplication;
import jp.or.evnedor.scoopbox.services.PrivacyNoticeManager;

public class PrivacyNoticeActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private ImageButton nextButton;
    /**
     * Set when a link tap opens the browser and cleared 500 ms later by unlockTap; link taps that
     * arrive in between are dropped.
     */
    private boolean isClickEvent = false;
    /**
     * Runs the load timeout check; a new page start and onDestroy drop the pending one.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    //////////////////////////////////////////////////////////////////////////
    // life cycle
    //////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null!=savedInstanceState){
            this.reboot();
        }else {
            this.setContentView(R.layout.activity_privacy_notice);

            // CANCELED is the default result, so onTapNextButton is the only path that reports OK.
            this.setResult(Activity.RESULT_CANCELED);
            this.webView = findViewById(R.id.privacy_notice_view_webview);
            this.webView.setWebViewClient(new CustomWebViewClient());
            this.webView.loadUrl(PrivacyNoticeManager.shared().getNoticeUrl() + "?oout=00001");
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setLoadWithOverviewMode(true);
            this.webView.getSettings().setTextZoom(100);

            // 長押ししてもなにもしないリスナーをセットする
            this.webView.setOnLongClickListener(this.onLongClickListener);
            this.webView.setLongClickable(false);
            // Stays hidden until onPageFinished sees no error and no timeout.
            this.webView.setVisibility(View.INVISIBLE);

            this.progressBar = findViewById(R.id.privacy_notice_view_progress_bar);
            // 次へボタンの準備
            this.nextButton = findViewById(R.id.privacy_notice_view_post_button);
            this.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrivacyNoticeActivity.this.onTapNextButton();
                }
            });
            // Starts disabled; only a clean onPageFinished enables it.
            this.setNextButton(false);

        }

    }

    //////////////////////////////////////////////////////////////
    // 次へボタンタップイベントハンドラ
    //////////////////////////////////////////////////////////////
    private void onTapNextButton(){
        // The manager's updateVersion runs before the OK result is set and the activity finishes.
        PrivacyNoticeManager.shared().updateVersion();
        this.setResult(Activity.RESULT_OK);
        this.finish();
    }

    // 0.5秒後にタップを再度受け付ける
    void unlockTap() {
        // This Handler is not timeoutHandler, so onDestroy does not cancel a pending unlock.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                isClickEvent = false;
            }
        }, 500);
    }

    /**
     * 通信環境確認のアラートを表示する
     */
    private void showAlertOfPrivacyNotice(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("NHKスクープBOX");
        dialog.setMessage("接続に失敗しました。");

        dialog.setPositiveButton("再接続", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Reloading fires onPageStarted again, which disables next, clears the error and
                // timeout flags and restarts the 5-second timeout.
                webView.reload();
            }
        });
        // With a single button and no cancel, the alert only closes by reloading.
        dialog.setCancelable(false);
        dialog.create().show();
    }

    //////////////////////////////////////////////////////////////////////////
    // ActivityLoad
    //////////////////////////////////////////////////////////////////////////
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending timeout check, so no alert is shown after destruction.
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    private void reboot(){
        ReBooter rebooter = new ReBooter();
        rebooter.reBoot(this, ScoopBoxApplication.shared().getMainActivity());
    }

    //////////////////////////////////////////////////////////////////////////
    // 内部メゾッド
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
    // 次へボタンの有効無効を切り替える
    //////////////////////////////////////////////////////////////
    private void setNextButton(boolean isOn){
        // Does nothing when nextButton is null.
        if (null!=this.nextButton){
            if (isOn){
                this.nextButton.setEnabled(true);
                // Enabled and disabled states use different color filters, so the button's look
                // follows its state.
                this.nextButton.setColorFilter(0x00fefefe);
            }else{
                this.nextButton.setEnabled(false);
                this.nextButton.setColorFilter(0xaafefefe);
            }
        }
    }

    //////////////////////////////////////////////////////////////
    // 長押しでなにもしないイベントハンドラ
    //////////////////////////////////////////////////////////////
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return true;
        }
    };

    //////////////////////////////////////////////////////////////
    // ウェブビューイベントハンドラ
    //////////////////////////////////////////////////////////////
    class CustomWebViewClient extends WebViewClient {
        // リンクの飛ぶ新しいページが読み込まれる前に呼ばれる
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Stopping the load and returning true keeps the WebView on the notice page while the
            // link opens in the external browser.
            webView.stopLoading();

            if (isClickEvent) {
                return true;
            } else {
                isClickEvent = true;
                unlockTap(); // 0.5秒待ってタップ可能にする

                // URLからブラウザを起動する
                ExternalBrowser.openBrowser(view.getContext(), url, true);
            }

            return true;
        }

        // プログレスバー用の管理変数
        private boolean isPageError = false;
        private boolean isTimeout = false;
        private boolean isSuccess = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            // Every page start disables next again, so after a reload the button stays off until
            // that load succeeds.
            PrivacyNoticeActivity.this.setNextButton(false);
            isPageError = isTimeout = false;

            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The alert is shown only if no load has finished cleanly and no error has
                    // already raised it.
                    if(!isSuccess && !isPageError){
                        // タイムアウト
                        isTimeout = true;
                        // 通信環境のアラートを表示
                        showAlertOfPrivacyNotice();
                    }
                }
            }, 5000);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            if (!isPageError && !isTimeout){
                webView.setVisibility(View.VISIBLE);
                // This is the only place the next button is enabled, and it happens only when
                // neither an error nor the timeout was seen.
                PrivacyNoticeActivity.this.setNextButton(true);
                isSuccess = true;
            }else{
                webView.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            progressBar.setVisibility(View.GONE);
            isPageError = true;
            // 通信環境のアラートを表示
            if (!isTimeout) {
                showAlertOfPrivacyNotice();
            }
        }
    }

}
