/*
 * Shows the agreement page from AgreementManager in a WebView. The WebView stays hidden behind a
 * progress bar until a load finishes with no error and no timeout. A failed load, or one still
 * unfinished after 5 seconds, shows a non-cancelable alert offering retry or close. Links tapped
 * in the page never navigate the WebView; they open in an external browser, with a 500 ms guard
 * against repeated taps. The result starts as OK and becomes CANCELED only through the close
 * button or a canceled child activity. A restored instance state skips all setup and calls
 * reboot() instead.
 */
package jp.or.evnedor.scoopbox.PrivacyActivity;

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
import jp.or.evnedor.scoopbox.services.AgreementManager;

public class PrivacyActivity extends AppCompatActivity {

    // boolean
    private boolean isClickEvent = false;
    /**
     * Makes the hit-area expansion in onWindowFocusChanged run only on the first focus change.
     */
    private boolean viewIsAlreadyCreated = false;

    // WebView
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Runs the load timeout check; a new page start and onDestroy drop the pending one.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    // View
    private View closeButton;
    private View backButton;

    //////////////////////////////////////////////////////////////////////////
    // life cycle
    //////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the restore path no layout, buttons or WebView are created; reboot() is the only work
        // done.
        if (null!=savedInstanceState){
            this.reboot();
        }else {
            this.setContentView(R.layout.activity_privacy);
            // RESULT_OK is the default result, so leaving through the back button or the alert's
            // close button reports OK.
            this.setResult(Activity.RESULT_OK);

            // WebViewの作成
            this.webView = findViewById(R.id.activity_privacy_base_web_view);

            // close ボタンの準備
            this.closeButton = this.findViewById(R.id.activity_privacy_close_button);
            this.closeButton.setOnClickListener(onClickCloseButton);

            // back ボタンの準備
            this.backButton = this.findViewById(R.id.activity_privacy_back_button);
            this.backButton.setOnClickListener(onClickBackButton);

            this.webView.setWebViewClient(new CustomWebViewClient());
            // Kept invisible until onPageFinished confirms a clean load.
            this.webView.setVisibility(View.INVISIBLE);
            this.progressBar = findViewById(R.id.activity_privacy_view_progress_bar);

            // The alert's retry button loads this same URL, query and fragment included.
            this.webView.loadUrl(AgreementManager.shared().getAgreementUrl() + "?oout=00001#section2");
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setLoadWithOverviewMode(true);
            this.webView.getSettings().setTextZoom(100);

            // 長押ししてもなにもしないリスナーをセットする
            this.webView.setOnLongClickListener(this.onLongClickListener);
            // Together with the listener that always returns true, this stops long presses from
            // doing anything in the page.
            this.webView.setLongClickable(false);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // 初回フォーカスの時だけViewCreatedされる
        if (!this.viewIsAlreadyCreated) {
            // The flag is set before the expansion, so later focus changes skip this block.
            this.viewIsAlreadyCreated = true;

            // ボタンの上下左右に余白を作る
            ButtonUtil.expandHitAreaOfButton(this, this.backButton, 20, 20, 60, 20);
            ButtonUtil.expandHitAreaOfButton(this, this.closeButton, 60, 20, 20, 20);
        }
    }

    /**
     * 0.5秒以内のタップを無効にするメゾッド
     */
    void unlockTap() {
        // This Handler is separate from timeoutHandler, so onDestroy does not remove its pending
        // unlock.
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
    private void showAlertOfPrivacy(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("NHKスクープBOX");
        dialog.setMessage("取得に失敗しました。\n通信環境をご確認ください。");

        dialog.setPositiveButton("再試行", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Loading the URL again fires onPageStarted, which clears the error and timeout
                // flags and starts a fresh 5-second timeout.
                webView.loadUrl(AgreementManager.shared().getAgreementUrl() + "?oout=00001#section2");
            }
        });

        dialog.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The close choice finishes without changing the result, so the caller still gets
                // RESULT_OK.
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // The alert cannot be dismissed by back or an outside tap; the user must retry or close.
        dialog.setCancelable(false);
        dialog.create().show();
    }

    //////////////////////////////////////////////////////////////
    // 遷移先のアクティビティでキャンセルされた時の処理
    //////////////////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled child activity is passed on to this activity's caller. Any other result code
        // is ignored, and this activity stays open.
        if(resultCode == android.app.Activity.RESULT_CANCELED){
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // 使い終わったWebViewの解放も忘れずに行う
    //////////////////////////////////////////////////////////////////////////
    @Override
    public void onPause() {
        super.onPause();
        this.webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.webView.onResume();
        this.isClickEvent = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The WebView is paused again on stop; onResume resumes it and also clears the tap guard.
        this.webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending timeout check, so its runnable cannot show an alert after destruction.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
    }


    //////////////////////////////////////////////////////////////////////////
    // ActivityLoad
    //////////////////////////////////////////////////////////////////////////
    private void reboot(){
        ReBooter rebooter = new ReBooter();
        rebooter.reBoot(this, ScoopBoxApplication.shared().getMainActivity());
    }


    //////////////////////////////////////////////////////////////////////////
    // EventListener
    //////////////////////////////////////////////////////////////////////////
    private View.OnClickListener onClickCloseButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only this button sets CANCELED and uses the slide-out animation; the back button
            // keeps the result and uses no animation.
            PrivacyActivity.this.setResult(Activity.RESULT_CANCELED);
            PrivacyActivity.this.finish();
            PrivacyActivity.this.overridePendingTransition(R.anim.stay_animation, R.anim.slide_out_toup_animation);
        }
    };

    private View.OnClickListener onClickBackButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PrivacyActivity.this.finish();
            PrivacyActivity.this.overridePendingTransition(0, 0);
        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return true;
        }
    };

    class CustomWebViewClient extends WebViewClient {
        // webView内あるいは外でリンクをクリックしたときのイベントハンドラ
        // リンクの飛ぶ新しいページが読み込まれる前に呼ばれる
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Stopping the load and returning true keeps the WebView on its current page; the link
            // goes to the external browser instead.
            webView.stopLoading();

            // Example: two link taps 200 ms apart. The first sets the flag and opens the browser.
            // The second sees the flag still set and returns without opening anything; a tap after
            // 500 ms opens the browser again.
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
            // Only the error and timeout flags are reset on a page start.
            isPageError = isTimeout = false;

            // Clearing the earlier check first means only the latest page start's 5-second timeout
            // can fire.
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timeout alert is skipped if the load succeeded or if an error already
                    // showed an alert.
                    if(!isSuccess && !isPageError){
                        // タイムアウト
                        isTimeout = true;
                        // 通信環境のアラートを表示
                        showAlertOfPrivacy();
                    }
                }
            }, 5000);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // onPageFinished still runs after a failed or timed-out load, so the WebView is shown
            // only when neither flag is set.
            if (!isPageError && !isTimeout){
                webView.setVisibility(View.VISIBLE);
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
                showAlertOfPrivacy();
            }
        }
    }
}
