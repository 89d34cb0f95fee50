/*
 * Shows a terms page in a WebView, keeping it hidden until a load finishes without error. If
 * loading fails or takes longer than five seconds, an alert offers retry or close. onCreate picks
 * the URL from the "PostDetail" extra, presets RESULT_OK and installs CustomWebViewClient, whose
 * isPageError, isTimeout and isSuccess flags decide between revealing the page and raising the
 * alert. Links tapped inside the page open in an external browser, and isClickEvent with unlockTap
 * ignores further taps for 500 ms. The close button and a failed load report RESULT_CANCELED; a
 * start from saved state reboots the app instead.
 */
package jp.or.evnedor.scoopbox.TermsActivity;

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

public class TermsActivity extends AppCompatActivity {

    // 利用規約WebViev
    private WebView webView;
    // ProgressBar
    private ProgressBar progressBar;
    /**
     * Runs the load timeout check; a new page start and onDestroy drop the pending one.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    // ”閉じる”ボタン
    private View closeButton;
    // ”戻る”ボタン
    private View backButton;
    // クリックイベント実行中フラグ(同期用)
    private boolean isClickEvent=false;
    // 投稿一覧画面から遷移時フラグ
    private boolean isPostDetail=false;
    //画面初回生成時フラグ
    private boolean viewIsAlreadyCreated=false;

    // 長押しリスナー
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press so the WebView does not act on it; onCreate
            // also sets the WebView not long-clickable.
            return true;
        }
    };

    // ”閉じる”ボタン処理
    private View.OnClickListener onClickCloseButton = new View.OnClickListener() {
        public void onClick(View v) {
            // Overrides the RESULT_OK preset in onCreate, so closing this way reports the terms as
            // not accepted.
            setResult(RESULT_CANCELED);
            finish();
            // Must follow finish so the closing transition uses these animations instead of the
            // default.
            overridePendingTransition(R.anim.stay_animation, R.anim.slide_out_toup_animation);
        }
    };

    // ”戻る”ボタン処理
    private  View.OnClickListener onClickBackButton = new View.OnClickListener() {
        public void onClick(View v) {
            // The result is left untouched, so the RESULT_OK from onCreate is what the caller
            // receives; 0, 0 turns off the transition animation.
            finish();
            overridePendingTransition(0, 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // 状態復元から起動された場合は、正しいインテントで実行しなおすためアプリを再起動する
            reboot();
            // Returning before setContentView leaves webView null, which is why onDestroy checks
            // it before destroying.
            return;
        }

        setContentView(R.layout.activity_terms);

        // 利用規約承認状態を「承認済み」にする
        setResult(RESULT_OK);

        // WebViewへの参照を取得
        this.webView = (WebView) findViewById(R.id.activity_terms_base_web_view);

        closeButton = findViewById(R.id.activity_terms_close_button);
        closeButton.setOnClickListener(onClickCloseButton);
        backButton = findViewById(R.id.activity_terms_back_button);
        backButton.setOnClickListener(onClickBackButton);
        // WebViewに独自のWebViewClientプロパティを設定
        webView.setWebViewClient(new CustomWebViewClient());

        // WebViewの表示をOFFにする
        webView.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar)findViewById(R.id.activity_terms_view_progress_bar);
        isPostDetail = getIntent().getBooleanExtra("PostDetail",false);
        // The extra defaults to false; when it is true, the back button is hidden and disabled, so
        // only close remains and leaving always reports RESULT_CANCELED.
        if (isPostDetail) {
            backButton.setVisibility(View.INVISIBLE);
            backButton.setEnabled(false);
            String agreementUrl = AgreementManager.shared().getAgreementUrl() + "?oout=00001";
            webView.loadUrl(agreementUrl);
        } else {
            // WebViewにURLを設定
            webView.loadUrl("https://www.broadcaster.example/rules/terms/app/android/");
        }

        // WebViewにJavaScriptを有効にするオプションをセット
        webView.getSettings().setJavaScriptEnabled(true);
        // Fits the page to the view width, and setTextZoom(100) fixes the text zoom at 100
        // percent.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setTextZoom(100);

        // 長押し無効に設定
        webView.setOnLongClickListener(this.onLongClickListener);
        // Paired with the consuming long-click listener so long presses do nothing on the page.
        webView.setLongClickable(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This callback fires on every focus change, gained or lost; the flag limits the hit-area
        // expansion to the first call.
        if(!viewIsAlreadyCreated) {
            viewIsAlreadyCreated=true;
            ButtonUtil.expandHitAreaOfButton(
                    this, backButton, 20,
                    20, 60,
                    20);
            ButtonUtil.expandHitAreaOfButton(
                    this, closeButton, 60,
                    20, 20,
                    20);
        }
    }

    /**
     * タップアンロック
     */
    void unlockTap()
    {
        // The Handler binds to the looper of the calling thread. The callbacks that call unlockTap
        // run on the main thread, so the reset runs there too. Example: a tap at 0 ms opens the
        // browser, a tap at 300 ms is ignored, and a tap at 600 ms opens it again.
        Handler handler = new Handler();

        // クリックイベント開始かイベント実行終了処理
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // クリックイベント実行中フラグをリセット
                isClickEvent = false;
            }
        }, 500L);
    }

    // システムエラーアラート表示
    private void showAlertOfTerms() {
        // Both the timeout check and onReceivedError build a fresh dialog here; onReceivedError
        // skips it once isTimeout is set, so one failure yields one alert.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("NHK\u30b9\u30af\u30fc\u30d7BOX");
        alert.setMessage("\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u901a\u4fe1\u74b0\u5883\u3092\u3054\u78ba\u8a8d\u304f\u3060\u3055\u3044\u3002");
        alert.setPositiveButton("\u518d\u8a66\u884c",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // reload passes through onPageStarted again, which clears the error and
                        // timeout flags and re-arms the five-second check.
                        webView.reload();
                    }
                });
        alert.setNegativeButton("\u9589\u3058\u308b",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 利用規約の表示に失敗したためキャンセル
                        setResult(RESULT_CANCELED);
                        finish();
                        overridePendingTransition(R.anim.stay_animation, R.anim.slide_out_toup_animation);
                    }
                });
        // Not cancelable, so the back key cannot dismiss the alert and leave the user on an
        // invisible WebView; a button must be chosen.
        alert.setCancelable(false);
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child activity that returns RESULT_CANCELED closes this screen with the same result;
        // other result codes are ignored.
        if(resultCode == RESULT_CANCELED){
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
        //リジューム時にクリックイベント解除
        isClickEvent = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop pauses the WebView as well, so it stays paused while the activity is not visible.
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timeoutHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            // destroy releases the WebView; nulling the field prevents a second destroy.
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 状態復元から起動された場合に呼び出す
     * アプリを再起動する
     */
    private void reboot() {
        // Restarts the app using the main activity registered with ScoopBoxApplication.
        new ReBooter().reBoot(this, ScoopBoxApplication.shared().getMainActivity());
    }

    /**
     * The flags belong to this one client instance. isSuccess is only ever set to true, in
     * onPageFinished, so after one clean load every later timeout check returns without alerting.
     */
    class CustomWebViewClient extends WebViewClient {

        // エラー発生時のWebViewError状態フラグ
        private boolean isPageError = false;
        // エラー発生時のタイムアウト状態フラグ
        private boolean isTimeout = false;
        // 読み込み成功したかフラグ
        private boolean isSuccess = false;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels the navigation the page started, so the WebView stays on the
            // loaded terms page and the URL goes to an external browser instead.
            webView.stopLoading();
            // クリックイベント実行中は処理しない
            if (isClickEvent) return true;

            // 同期処理
            isClickEvent = true;
            unlockTap();

            ExternalBrowser.openBrowser(view.getContext(), url, true);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // PageIndicator表示
            progressBar.setVisibility(View.VISIBLE);
            // タイムアウトとエラー状態フラグのリセット
            isPageError = false;
            // Clearing both flags at each start lets a retried load succeed after an earlier error
            // or timeout.
            isTimeout = false;
            // The previous load's pending check is dropped.
            timeoutHandler.removeCallbacksAndMessages(null);
            // 指定秒後に、既に読み込み成功済みもしくはエラーが発生している場合は何も起こらず、それ以外の場合はアラートを表示する
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: a page that starts at 0 ms and neither finishes nor errors by 5000
                    // ms sets isTimeout and raises the alert. If onPageFinished arrives later,
                    // isTimeout keeps the WebView invisible.
                    if (isSuccess || isPageError){
                        return;
                    }
                    // タイムアウト状態にする
                    isTimeout = true;
                    // システムエラーアラートダイアログ表示
                    showAlertOfTerms();
                }
            }, 5000L);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // PageIndicator非表示
            progressBar.setVisibility(View.GONE);
            // エラーが無い場合は表示
            if (!isPageError && !isTimeout) {
                // onPageFinished is also called after a failed load, so the flags decide
                // visibility. Example: an error sets isPageError, and this branch is skipped,
                // leaving the page hidden behind the alert.
                webView.setVisibility(View.VISIBLE);
                // 読み込み成功状態にする
                isSuccess = true;
            } else {
                webView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // PageIndicator非表示
            progressBar.setVisibility(View.GONE);
            // webViewエラーフラグ
            isPageError = true;
            // システムエラーアラートダイアログ表示
            if (!isTimeout) {
                // Once the timeout has already raised the alert, an error arriving later only
                // hides the progress bar.
                showAlertOfTerms();
            }
        }
    }

}
