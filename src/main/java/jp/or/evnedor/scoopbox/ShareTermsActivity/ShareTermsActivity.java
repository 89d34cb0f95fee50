/*
 * Shows a fixed terms page in a WebView with a close button that ends the activity with
 * RESULT_CANCELED. Links the page tries to follow are sent to an external browser, with the
 * isClickEvent lock dropping repeated requests for 500 ms; unlike the privacy notice screen there
 * is no progress bar, timeout or error dialog, so the page is visible while it loads.
 */
package jp.or.evnedor.scoopbox.ShareTermsActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.calrotec.framework.ButtonUtil.ButtonUtil;
import jp.co.calrotec.framework.ExternalBrowser.ExternalBrowser;
import jp.or.evnedor.scoopbox.R;

public class ShareTermsActivity extends AppCompatActivity {
    private WebView webView;
    private View closeButton;
    /**
     * Set when a link goes to the external browser and cleared by unlockTap after 500 ms or by
     * onResume; requests in between are ignored.
     */
    private boolean isClickEvent = false;
    /**
     * Limits the close button's hit-area expansion to the first focus change after the view is
     * created.
     */
    private boolean viewIsAlreadyCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_terms);

        // ActivityのResultを初期値OKに（Resultを受け取らないActivity finishがあるため）
        setResult(RESULT_OK);

        webView = (WebView)findViewById(R.id.activity_share_terms_base_web_view);
        closeButton = findViewById(R.id.activity_share_terms_close_button);

        closeButton.setOnClickListener(onClickCloseButton);

        webView.setWebViewClient(new CustomWebViewClient());
        webView.loadUrl("https://www.evnedor.or.jp/rules/terms/app/android/");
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
        // Handler created on the main thread, since WebViewClient callbacks run there, so the flag
        // is reset on that thread 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isClickEvent = false;
            }
        }, 500);
    }

    class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Stops the requested navigation and returns true, so the WebView never leaves the
            // terms page and the link opens externally instead.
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
    };

    /**
     * Consumes long presses so the WebView shows no selection or context menu.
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

    /**
     * Passes a RESULT_CANCELED from an activity started for result on to this activity's caller
     * and finishes; other results are ignored.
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

        // Lets a link be opened again right after returning from the browser, without waiting out
        // the 500 ms lock.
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
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
