/*
 * Shows the agreement page in a WebView, hidden and with the next button disabled, until a load
 * finishes with no error or timeout. The nested WebViewClient changes visibility and the button as
 * load events arrive, and it raises a retry dialog on error or after five seconds. Tapping next
 * records the version and finishes with RESULT_OK. Links in the page open in an external browser,
 * with a 500 ms lock against repeated taps.
 */
package jp.or.evnedor.scoopbox.Agreement;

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
import jp.or.evnedor.scoopbox.services.AgreementManager;

public class AgreementActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private ImageButton nextButton;
    /**
     * Set when a link is handed to the external browser and cleared 500 ms later by unlockTap, so
     * navigation callbacks in that window are swallowed.
     */
    private boolean isClickEvent = false;
    /**
     * Runs the load timeout check; a new page start and onDestroy drop the pending one.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    /**
     * WebView長押しをキャンセル
     */
    private View.OnLongClickListener onLongClickListener =
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so no context menu or selection
                    // appears.
                    return true;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the system is recreating the activity, so control passes to reboot
        // and the layout is never built.
        if (savedInstanceState != null) {
            reboot();
            return;
        }

        setContentView(R.layout.activity_agreement);
        // The result stays cancelled unless the next button is tapped, so backing out reports no
        // agreement.
        setResult(RESULT_CANCELED);

        webView = (WebView)findViewById(R.id.post_view_webview);
        webView.setWebViewClient(new CustomWebViewClient());

        webView.loadUrl(AgreementManager.shared().getAgreementUrl() + "?oout=00001");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setTextZoom(100);

        webView.setOnLongClickListener(onLongClickListener);
        webView.setLongClickable(false);
        webView.setVisibility(View.INVISIBLE);

        progressBar = (ProgressBar)findViewById(R.id.agreement_view_progress_bar);

        nextButton = (ImageButton)findViewById(R.id.post_view_post_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTapNextButton();
            }
        });
        setNextButton(false);
    }

    private void onTapNextButton() {
        AgreementManager.shared().updateVersion();
        setResult(RESULT_OK);
        finish();
    }

    void unlockTap(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                isClickEvent = false;
            }
        }, 500);
    }

    class CustomWebViewClient extends WebViewClient {
        private boolean isPageError = false;
        private boolean isTimeout = false;
        /**
         * isPageError and isTimeout are reset on each page start, while isSuccess is only ever
         * set, in onPageFinished.
         */
        private boolean isSuccess = false;

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // Each navigation request stops the current load and is reported as handled, so the
            // WebView stays on the agreement page. The URL goes to an external browser unless a
            // tap was already handled in the last 500 ms.
            webView.stopLoading();
            if (isClickEvent) return true;
            isClickEvent = true;
            unlockTap();

            ExternalBrowser.openBrowser(view.getContext(), url, true);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            setNextButton(false);
            isPageError = false;
            isTimeout = false;

            // 5秒ページが読み込めなかったらタイムアウトとする
            timeoutHandler.removeCallbacksAndMessages(null);
            // Pending callbacks are cleared first so each page start keeps one check, e.g. a retry
            // reload replaces the earlier five-second timer instead of adding a second.
            timeoutHandler.postDelayed(new Runnable() {
                public void run() {
                    // Setting isTimeout here stops onReceivedError from raising a second dialog
                    // for the same load.
                    if (!isSuccess && !isPageError) {
                        // タイムアウトのメッセージを表示
                        isTimeout = true;
                        showAlertOfTerms();
                    }
                }
            }, 5000);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // A page that finishes after an error or timeout stays hidden, and the button stays
            // disabled from onPageStarted.
            if (isPageError || isTimeout) {
                webView.setVisibility(View.INVISIBLE);
                return;
            }
            webView.setVisibility(View.VISIBLE);
            setNextButton(true);
            isSuccess = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            progressBar.setVisibility(View.GONE);
            isPageError = true;
            if (!isTimeout) {
                showAlertOfTerms();
            }
        }
    }

    /**
     * 規約の読み込みでエラー出たときの表示
     */
    private void showAlertOfTerms() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("NHKスクープBOX");
        builder.setMessage("接続に失敗しました。");

        // 再接続ボタン
        builder.setPositiveButton("再接続", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Reloading fires onPageStarted again, which resets the flags and restarts the
                // timeout.
                webView.reload();
            }
        });
        // Not cancelable, so retry is the only way to close it.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending timeout so it cannot show a dialog once the activity is gone.
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    private void reboot() {
        ReBooter reBooter = new ReBooter();
        reBooter.reBoot(this, ScoopBoxApplication.shared().getMainActivity());
    }

    private void setNextButton(boolean enabled) {
        // nextButton is assigned in onCreate only after the reboot branch.
        if (nextButton != null) {
            if (enabled) {
                nextButton.setEnabled(true);
                // An alpha of 00 makes this tint invisible, while the AA alpha used when disabled
                // lays a translucent near-white wash over the button.
                nextButton.setColorFilter(0x00FEFEFE);
            } else {
                nextButton.setEnabled(false);
                nextButton.setColorFilter(0xAAFEFEFE);
            }
        }
    }
}
