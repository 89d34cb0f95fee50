/*
 * Entry screen for content shared into the app. It collects stream URIs from an ACTION_SEND or
 * ACTION_SEND_MULTIPLE intent and exits with an alert if there are none; otherwise it shows a
 * terms page in a WebView. The next button stays disabled until CustomWebViewClient sees the page
 * finish with no error and no timeout. A 5-second check posted on each page start, and the error
 * callback, both raise a retry-or-exit dialog. Next forwards the URI list to
 * SharePostDetailActivity, this screen finishes when that returns RESULT_OK, and links in the page
 * open in an external browser behind a 500 ms tap guard.
 */
package jp.or.evnedor.scoopbox.SharePostActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import jp.co.calrotec.framework.ExternalBrowser.ExternalBrowser;
import jp.co.calrotec.framework.FileUtil.FileUtil;
import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.SharePostDetailActivity.SharePostDetailActivity;
import jp.or.evnedor.scoopbox.services.CurrentPostSettingsOnShareManager;

public class SharePostActivity extends AppCompatActivity {

    /**
     * Filled only in onCreate; it stays empty for any other action or a null type, which leads to
     * the exit alert.
     */
    ArrayList<Uri> uriList = new ArrayList<Uri>();
    private WebView webView;
    private ProgressBar progressBar;
    private ImageButton nextButton;
    private boolean isClickEvent = false;
    /**
     * Runs the load timeout check; a new page start and onDestroy drop the pending one.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_post);

        // Any exception while reading the extras, such as a missing multiple-stream list, is
        // logged and leaves uriList with whatever was added before it.
        try {

        Intent intent = getIntent();
            String type = intent.getType();
            String action = intent.getAction();
                if (Intent.ACTION_SEND.equals(action) && type != null) {

                    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    String extension = FileUtil.getFileExtension(this,uri);

                    uriList.add(uri);

                } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {

                    ArrayList<Uri> intentImages = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);

                    for (int i = 0; i < intentImages.size(); i++) {
                        System.out.println(intentImages.get(i));

                        // Each entry is rebuilt from its string form before being added to
                        // uriList.
                        final Uri uri = Uri.parse(intentImages.get(i).toString());
                        final String extension = FileUtil.getFileExtension(this,uri);

                        uriList.add(uri);
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nothing to post: the alert later ends the process, and returning here skips all the
        // WebView and button setup.
        if(uriList.size() == 0) {
            showAlertAndExit();
            return;
        }

        webView = (WebView) findViewById(R.id.share_post_view_webview);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.loadUrl("https://www.terms-host.example/rules/terms/app/android/");

        WebSettings settings = webView.getSettings();

        // JavaScriptを許可する
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        webView.setOnLongClickListener(onLongClickListener);
        // Together with the listener that returns true, long presses on the page are consumed, so
        // no selection or context menu starts.
        webView.setLongClickable(false);
        // Hidden until onPageFinished sees a successful load.
        webView.setVisibility(View.INVISIBLE);
        // プログレスバー
        progressBar = findViewById(R.id.share_post_view_progress_bar);

        // 説明文
        TextView limitText = (TextView)findViewById(R.id.share_post_view_limit_text);
        limitText.setText(Html.fromHtml("アップロードできるファイルのサイズは<font color='#EE0000'>500MB</font>までです。"));
        // 説明文
        TextView explainText = (TextView)findViewById(R.id.share_post_view_explain_text);

        // 次へボタンの状態
        nextButton = findViewById(R.id.share_post_view_post_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
        // Starts disabled; only a successful onPageFinished enables it.
        setNextButton(false);

        // キャンセルボタン
        findViewById(R.id.share_post_view_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 終了
                CurrentPostSettingsOnShareManager.shared().clear();
                finish();
            }
        });
    }

    private void showAlertAndExit() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);

        ad.setTitle("サンプルアプリ");
        ad.setMessage("投稿できるファイルがありませんでした。");
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
        });

        ad.create().show();
    }

    private void goNext() {

        // 投稿者情報入力画面（シェア編）を表示
        Intent intent = new Intent(getApplication(), SharePostDetailActivity.class);
        // Always sent as ACTION_SEND_MULTIPLE with the incoming MIME type, so the next screen
        // receives a list whether one file or many were shared.
        intent.setAction(Intent.ACTION_SEND_MULTIPLE).setType(getIntent().getType());
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uriList);
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK closes this screen; any other result returns the user here with uriList
        // intact.
        switch (resultCode) {
            case Activity.RESULT_OK:
                finish();
                break;
        }
    }

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {

            // Returning true marks the long press as handled, so the WebView does nothing further
            // with it.
            return true;
        }
    };

    /**
     * Clears the link-tap guard 500 ms later on the calling thread's looper; taps in between are
     * swallowed by shouldOverrideUrlLoading.
     */
    void unlockTap(){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isClickEvent = false;
            }
        }, 500);
    }

    /**
     * Flags track the current load. isPageError and isTimeout are reset on each page start, but
     * isSuccess is never cleared once a load succeeds, so from then on the timeout check cannot
     * fire.
     */
    class CustomWebViewClient extends WebViewClient
    {
        private boolean isPageError = false;
        private boolean isTimeout = false;
        private boolean isSuccess = false;

        // リンクがタップされたときに呼ばれる（非推奨）
        // 遷移先のURLを引数(url)で受け取れる
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // 元の遷移処理を止め、外部ブラウザで遷移する
            webView.stopLoading();

            // Returns true even when guarded, so the WebView never navigates itself; for example,
            // two taps 200 ms apart open the browser once.
            if (isClickEvent) return true;
            isClickEvent = true;
            unlockTap();

            // 遷移先URLをブラウザで開く
            ExternalBrowser.openBrowser(view.getContext(), url, true);
            return true;
        }

        // ページ読み込み開始時に呼ばれる
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // ページ読込中なのでプログレスバーを表示
            progressBar.setVisibility(View.VISIBLE);
            setNextButton(false);
            isPageError = false;
            isTimeout = false;

            // ５秒間経過したらタイムアウト
            timeoutHandler.removeCallbacksAndMessages(null);
            // Each page start posts its own check 5000 ms later, in place of the previous load's.
            // If the page has neither succeeded nor failed by then, it counts as timed out.
            timeoutHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Example: if the page starts at t and has neither finished nor failed by
                    // t+5000 ms, isTimeout is set and the dialog shows. A finish arriving later
                    // then keeps the page hidden.
                    if(!isSuccess && !isPageError) {
                        isTimeout = true;
                        showAlertOfTerms();
                    }
                }

            }, 5000);
        }

        // ページ読み込み完了時に呼ばれる
        @Override
        public void onPageFinished(WebView view, String url)
        {
            progressBar.setVisibility(View.GONE);

            // Only a load with neither an error nor a timeout reveals the page and enables next.
            // onPageFinished also runs after an error, and that case lands in the else branch.
            if(!isPageError && !isTimeout) {
                webView.setVisibility(View.VISIBLE);
                setNextButton(true);
                isSuccess = true;
            } else {
                webView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // 読み込みエラー時はアラートを表示する
            progressBar.setVisibility(View.GONE);
            isPageError = true;
            // If the timeout has already raised the dialog, a later error does not raise a second
            // one.
            if (!isTimeout) {
                showAlertOfTerms();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending timeout check so it cannot show a dialog for a destroyed activity.
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    private void showAlertOfTerms() {
        // ダイアログ
        AlertDialog.Builder ad = new AlertDialog.Builder(SharePostActivity.this);

        ad.setTitle("サンプルアプリ");
        ad.setMessage("接続に失敗しました。");
        ad.setPositiveButton("再接続", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Reload restarts the load, so onPageStarted resets the flags and posts a new
                // timeout check.
                webView.reload();
            }
        });
        ad.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                System.exit(0);
            }
        });
        // The user must choose retry or close; back cannot dismiss this dialog.
        ad.setCancelable(false);
        ad.create().show();
    }

    // 次へボタンの状態
    private void setNextButton(boolean isOn) {
        // Skips calls made while nextButton is unassigned, for example when onCreate returned
        // early through showAlertAndExit.
        if(nextButton != null) {
            if(isOn) {
                nextButton.setEnabled(true);
                // The enabled and disabled states use different color filters, so the button's
                // look follows its state.
                nextButton.setColorFilter(0x00FEFEFE);
            } else {
                nextButton.setEnabled(false);
                nextButton.setColorFilter(0xAAFEFEFE);
            }
        }
    }
}
