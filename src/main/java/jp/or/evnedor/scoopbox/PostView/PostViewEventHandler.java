/*
 * A ViewEventHandler screen that shows the posting terms and gates the next step on an agreement
 * checkbox. onCreateView inflates the layout and swallows the back key. viewDidLayoutSubviews
 * sizes the view between header and footer, loads the local terms page, fills the notice texts and
 * centers the post button. The checkbox is cleared on every focus and layout pass. The button
 * moves on through the notification interface only when the checkbox is ticked.
 */
package jp.or.evnedor.scoopbox.PostView;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.ViewEventHandler.ViewEventHandler;

public class PostViewEventHandler extends ViewEventHandler {
    private View baseView;

    @Override
    public View getView(){
        return baseView;
    }

    // 長押しを無効
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return true;
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets the inherited identifier field to this screen's name.
        adbMobileId = "PostView";

        baseView = inflater.inflate(R.layout.post_view, container, false);

        // バックキーを無効にする
        baseView.setFocusableInTouchMode(true);
        baseView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean result = false;

                // Only the release of the back key is consumed; the press passes through. Other
                // keys are not consumed either.
                if(keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP){
                    result = true;
                }

                return result;
            }
        });

        return baseView;
    }

    @Override
    public void viewFocused() {
        super.viewFocused();

        CheckBox checkBox = (CheckBox)baseView.findViewById(R.id.post_view_rule_check);
        // The checkbox is cleared each time the screen regains focus, so the user has to agree
        // again before every post.
        checkBox.setChecked(false);
    }

    @Override
    public void viewDidLayoutSubviews(int priorWidth, int priorHeight, int headerHeight, int footerHeight, boolean isActivityResult){
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)baseView.getLayoutParams();

        // The view sits below the header and fills the space down to the footer. For example,
        // priorHeight 1000, header 100 and footer 150 give y 100 and height 750.
        params.y = headerHeight;
        params.width = priorWidth;
        params.height = priorHeight - (headerHeight + footerHeight);

        baseView.setLayoutParams(params);

        WebView webView = (WebView)baseView.findViewById(R.id.post_view_webview);
        // The bundled terms page is reloaded on every layout pass.
        webView.loadUrl("file:///android_asset/rule.html");

        WebSettings setting = webView.getSettings();
        // ズームの設定
        setting.setTextZoom(100);

        // 長押しを無効
        webView.setOnLongClickListener(this.onLongClickListener);
        // Long press is blocked twice: by a listener that consumes it and by clearing
        // long-clickable.
        webView.setLongClickable(false);

        TextView textView = (TextView)baseView.findViewById(R.id.post_view_limit_text);
        textView.setText(Html.fromHtml("アップロードできる映像ファイルは<font color='#EE0000'>500MB</font>までです"));

        TextView explainTextView = (TextView)baseView.findViewById(R.id.post_view_explain_text);
        explainTextView.setText(Html.fromHtml("個人情報保護に関する情報はNHKホームページ上の<a href=\"http://www.evnedor.or.jp/privacy/index.html/?oout=00001\">「NHKにおける個人情報保護について」</a>" +
                "をご覧下さい。<br />利用規約に同意していただける場合のみ「動画を投稿する」ボタンをクリックしてください。"));

        // Without LinkMovementMethod the anchor in the HTML text would render but not respond to
        // taps.
        explainTextView.setMovementMethod(LinkMovementMethod.getInstance());

        View nextButtom = baseView.findViewById(R.id.post_view_post_button);
        // The button is centered horizontally from its current width, for example 1080 wide with a
        // 400-wide button gives x 340. An unmeasured width of 0 would put its left edge at the
        // middle.
        nextButtom.setX((priorWidth - nextButtom.getWidth())/2);
        nextButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTapNextButton();
            }
        });

        CheckBox checkBox = (CheckBox)baseView.findViewById(R.id.post_view_rule_check);
        checkBox.setChecked(false);
    }

    private void onTapNextButton(){
        CheckBox checkBox = (CheckBox)baseView.findViewById(R.id.post_view_rule_check);

        if(checkBox.isChecked()){
            notification.onNotifyMoveToSubViewEvent();
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(notification.getActivity());
            builder.setTitle("NHKスクープBOX");
            builder.setMessage("利用規約に同意してください。");
            builder.setPositiveButton("OK", null);

            builder.create().show();
        }
    }
}
