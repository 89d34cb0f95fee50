/*
 * Shows a page in a WebView under a title header and a back/forward footer, and decides for each
 * link whether it loads in place, goes to the device browser or app, or ends the screen with a
 * result. onCreate reads the launch extras into fields, appends scoopboxApp-Android to the user
 * agent and wires the buttons. onStart then loads targetUrl and installs CustomWebViewClient,
 * which filters navigation with the host and URL lists from onCreate. A special URL ends the
 * screen through returnResult with RESULT_OK. Rotating to landscape hides the header and footer
 * and goes full screen.
 */
package jp.or.evnedor.scoopbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * カスタムブラウザ画面
 */
public class CustomWebViewActivity extends Activity {
	private WebView webView;
	private Button goBackButton;
	private Button goForwardButton;
	/**
	 * Starts as true, but onCreate always overwrites it. A missing enableFooter extra reads as
	 * false, so the footer is hidden unless the caller asks for it.
	 */
	private boolean enableFooter = true;
	/**
	 * onCreate fills these, and onStart hands them to each new CustomWebViewClient. The arrays are
	 * empty rather than null when their extra is missing.
	 */
	private String  acceptHost;
    private String[] denyUrls;
    private String[] specialUrls;
    /**
     * Only when true does onCreate make a tap on the header title open showUrlDialog.
     */
    private boolean urlTestMode = false;

    /**
     * closeActivity sets this before finish, so a back key arriving while the screen closes goes
     * to default handling instead of stepping WebView history.
     */
    private boolean forceFinish = false;
	
	
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_webview);

        // WebView を取得
        this.webView = (WebView)findViewById(R.id.customwebview);
        
        // ユーザエージェントを取得
        String ug = this.webView.getSettings().getUserAgentString();
        // webView側にユーザエージェントを設定
        this.webView.getSettings().setUserAgentString(ug + " scoopboxApp-Android");
        
        // 渡されたインテントを取得
        final Intent intent = getIntent();  
        
        // ヘッダータイトル
        String headerTitle = intent.hasExtra("headerTitle") ? intent.getStringExtra("headerTitle") : "";

        // フッター表示
        this.enableFooter = intent.hasExtra("enableFooter") ? intent.getBooleanExtra("enableFooter", true) : false;

        // 縦横回転可能
        Boolean enableOrientation = intent.hasExtra("enableOrientation") ? intent.getBooleanExtra("enableOrientation", true) : false;

        // 接続を許可するドメインを指定を受け取る。
        this.acceptHost = intent.hasExtra("acceptHost") ? intent.getStringExtra("acceptHost") : "";

        // 接続を拒否するURLを受け取る。
        this.denyUrls = intent.hasExtra("denyUrls") ? intent.getStringArrayExtra("denyUrls") : new String[0];

       	// スペシャルURLを受け取る。
        this.specialUrls = intent.hasExtra("specialUrls") ? intent.getStringArrayExtra("specialUrls") : new String[0];

        // ヘッダーのタイトルを設定
        TextView headerTitleTextView = (TextView) findViewById(R.id.headerTitleTextView); 
        // A missing headerTitle extra leaves the title empty.
        headerTitleTextView.setText(headerTitle);
        
    	// フッター
        if (!this.enableFooter) {
        	// enableFooter read as false when the extra was absent, so this branch runs unless the
        	// caller passed true.
        	RelativeLayout mFooter = (RelativeLayout)findViewById(R.id.customWebViewFooter);
        	mFooter.setVisibility(View.GONE);
        }
        
        // 縦横回転可能
        if (!enableOrientation) {
        	// A missing enableOrientation extra also reads as false, so by default the screen is
        	// locked to portrait.
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 画面を切り替えると、onCreateが呼ばれるので、その場合の処理。
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        // Applying the current orientation here covers the first launch and a recreation after
        // rotation. In landscape the header and footer are hidden even when enableFooter is true.
        // The portrait branch never re-shows a footer that was hidden above.
        onChangeOrientation(config);
        
        // 閉じるボタン
        final ImageButton goTopButton = (ImageButton)findViewById(R.id.webViewfinishButton);
        // Closing goes through closeActivity, which finishes without setting a result, so the
        // caller receives RESULT_CANCELED.
        goTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	onClickWebViewFinishButton();
            }
        });
        
    	// 戻るボタン
        this.goBackButton = (Button)findViewById(R.id.goBackButton);
        // The button handlers' return values are ignored, and the buttons are never disabled. A
        // tap with no history left simply does nothing; only the text color shows whether a step
        // is possible.
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	onClickGoBackButton();
            }
        });
        
        // 進むボタン
        this.goForwardButton = (Button)findViewById(R.id.goForwardButton);
        goForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	onClickGoForwardButton();
            }
        });

        // URL確認
        if (urlTestMode) {
            // The listener is attached only when urlTestMode is true; the tap then shows the
            // WebView's current URL in a dialog.
            headerTitleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showUrlDialog();
                }
            });
        }
    }
    
    /**
     * 戻る進むボタンの ON/OFF を設定
     */
    private void setEnableNavigationButton() {
        Log.d("testtest", "testtest");
        // Called from the client's history and page-finished callbacks. White marks a possible
        // step and the light blue tint marks none, while both buttons stay clickable.
        if (this.webView.canGoBack()) {
        	this.goBackButton.setTextColor(Color.WHITE);
        } else {
        	this.goBackButton.setTextColor(Color.rgb(153, 204, 255));
        }

        if (this.webView.canGoForward()) {
        	this.goForwardButton.setTextColor(Color.WHITE);
        } else {
        	this.goForwardButton.setTextColor(Color.rgb(153, 204, 255));
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        // This runs on every start, not only the first. The page loads from targetUrl only while
        // nothing is loaded yet, so coming back to the foreground keeps the page the user was on;
        // the client is installed again each time.
        super.onStart();
        
        // インテントを取得。
        final Intent intent = getIntent();
        
        // URLを受け取る。
        final String targetUrl = intent.getStringExtra("targetUrl");
        
        // URL をWebViewに設定
        if (this.webView.getUrl() == null) {
            this.webView.loadUrl(targetUrl);
        }
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setVerticalScrollbarOverlay(true);
        this.webView.getSettings().setUseWideViewPort(true);
        
        this.webView.setWebViewClient(new CustomWebViewClient(this.acceptHost, this.denyUrls, this.specialUrls));
    }
    
    
    /**
     * 閉じるボタン押下の動作
     */
    private void onClickWebViewFinishButton() {
        closeActivity();
    }

    /**
     *  アクティビティーを強制的に落とす
     */
    public void closeActivity() {
        // The flag must be set before finish so onKeyDown lets a late back key through to default
        // handling.
        forceFinish = true;
    	finish();
    }
    
    /**
     * 戻るボタン押下の動作
     * @return 戻る動作が実行されたか否か
     */
    private boolean onClickGoBackButton(){
    	
    	// WebView で戻る動作
        return this.webViewGoBack();
    }
    
    /**
     * 進むボタン押下の動作
     * @return ボタン処理成功
     */
    private boolean onClickGoForwardButton(){
    	
    	// WebView で進む動作
    	if (this.webViewGoForward()) {
    	}
        // Returns true whether or not the WebView could move forward.
        return true;
    }
    
    /**
     * 戻る
     * @return 戻る動作が実行されたか否か
     */
    private boolean webViewGoBack() {
    	
    	// Returns true only when canGoBack allowed a step and goBack was called.
    	boolean ope = false;
		//  戻れるようであれば、ウェブビューを戻る。
		if (this.webView.canGoBack()) {
			this.webView.goBack();
			ope = true;
		}
		else {
			ope = false;
		}
		return ope;
    }
    
    /**
     * 進む
     * @return 進む動作が実行されたか否か
     */
    private boolean webViewGoForward() {
    	
    	// Returns true only when canGoForward allowed a step and goForward was called.
    	boolean ope = false;
		//  進めるようであれば、ウェブビューを進む。
		if (this.webView.canGoForward()) {
			this.webView.goForward();
			ope = true;
		}
		else {
			ope = false;
		}
		return ope;
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// While there is history and closeActivity has not run, the back key steps the WebView
    	// back. Returning false without calling super keeps the default back handling from
    	// running. With no history left, super handles the key as usual.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
	        WebView wv = (WebView)findViewById(R.id.customwebview);
	        if (wv.canGoBack() && !this.forceFinish) {
	        	wv.goBack();
	        	return false;
	        }
    	}
    	
        return super.onKeyDown(keyCode, event);
    }

    
    /**
     * 縦横回転
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // This is reached only if the activity is declared to handle the configuration change
        // itself. Otherwise rotation recreates the activity, and onCreate applies the same logic.
        onChangeOrientation(newConfig);

        super.onConfigurationChanged(newConfig);
    }


    /**
     * 縦横回転
     */
    private void onChangeOrientation(Configuration newConfig) {

        RelativeLayout Header = (RelativeLayout) findViewById(R.id.customWebViewHeader);
        RelativeLayout Footer = (RelativeLayout) findViewById(R.id.customWebViewFooter);

        // Only portrait and landscape are handled. Any other orientation value leaves the header,
        // footer and system bars as they are.
        switch (newConfig.orientation){
            case Configuration.ORIENTATION_PORTRAIT : //縦
            	Header.setVisibility(View.VISIBLE);
            	// The footer comes back only if the caller enabled it, since landscape always
            	// hides it.
            	if (this.enableFooter) {
            		Footer.setVisibility(View.VISIBLE);
            	}
                // From KitKat on, the system UI flags are reset to VISIBLE, which undoes the
                // immersive flags set in landscape. Older versions clear the window fullscreen
                // flag instead.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    View decor = getWindow().getDecorView();
                    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE : //横
            	Header.setVisibility(View.GONE);
            	Footer.setVisibility(View.GONE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    // Sticky immersive mode hides the status and navigation bars; a swipe shows
                    // them briefly before they hide again.
                    int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                break;
        }
    }
    
    
    
    /**
     * エラーダイアログの表示
     */
    public void showErrorDialog(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("エラー");
        alertDialog.setMessage("データ取得中にエラーが発生しました");
        
        // OK only dismisses the dialog; the page stays as it is.
        alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
             }
        });

        alertDialog.create().show();
    }
    

    /**
     * カスタムWebViewClient クラス
     *
     */
    private class CustomWebViewClient extends WebViewClient {

        /**
         * These hold the settings given at construction. currentUrl is set when a link to another
         * host is handed to the device browser.
         */
        private String acceptHost;
        private String[] denyUrls;
        private String[] specialUrls;
        private String currentUrl;
        
        private CustomWebViewClient(String acceptHost, String[] denyUrls, String[] specialUrls) {
            super();
            this.acceptHost = acceptHost;
            this.denyUrls = denyUrls;
            this.specialUrls = specialUrls;
        }

        @Override
        public void doUpdateVisitedHistory(final WebView wView, final String url, final boolean isReload) {
            // Both this callback and onPageFinished recolor the buttons after history may have
            // changed.
            Log.d("CustomWebView", "UpdateVisitedHistory");
        	super.doUpdateVisitedHistory(wView, url, isReload);

        	// ボタンの ON/OFF
        	setEnableNavigationButton();
        }
        
        @Override
        public void onPageFinished(final WebView wView, final String url) {
        	super.onPageFinished(wView, url);
        	
            // ボタンの ON/OFF
        	setEnableNavigationButton();
        }

        
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // getHost returns null for URIs without an authority, such as mailto or tel links, so
            // those take the external branch below.
            final Uri uri = Uri.parse(url);
            final String accessHost = uri.getHost();


            //スペシャルURLは特別処理
            for(String specialUrl : this.specialUrls){
                try{
                    JSONObject json = new JSONObject(specialUrl);
                    String toCheckUrl = json.getString("url");
                    if(url.equals(toCheckUrl)){
                        //コールバックを返して終了
                        String returnVal = json.getString("callback");
                        // returnResult finishes the activity, and returning true stops the WebView
                        // from loading the URL.
                        returnResult("SPECIAL_CALLBACK", returnVal);
                        return true ;
                    }
                }catch(JSONException e){
                    Log.d("cwv","can not parse JSON");
                }
            }

        	
            // 特定のホスト以外からの接続を阻止するために、
            // WebViewClientのshouldOverrideUrlLoadingメソッドを拡張。
            
            // 別URLへの移動、別コンテンツの読み込の場合
            if (accessHost != null && accessHost.equals(this.acceptHost)) {

				boolean denied = false;
				
				// A deny entry must equal the whole URL; a different query string or fragment lets
				// the URL load in the WebView.
				for(String urnUrl : this.denyUrls) {
					if (url.equals(urnUrl)) {
						denied = true;
						break;
					}
				}
                	
                if(denied){
	                // デバイスのブラウザを起動
	                startExternalActivity(uri);
					return true;
                } else {
                	// Returning false lets the WebView load the URL itself.
                	return false;
                }
            } else {
                // デバイスのブラウザを起動
                startExternalActivity(uri);
                currentUrl = url;
                return true; 
            }
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            
            // A dialog is shown for each error the WebView reports.
            showErrorDialog();
        }


    }


    /**
     * コールバック（呼び出し元に結果を返して終了）
     * @param key
     * @param val
     */
    public void returnResult(String key, String val){
        // CustomWebViewPlugin reads the SPECIAL_CALLBACK extra in onActivityResult, and finish
        // delivers this result to it.
        Intent intent = new Intent();
        intent.putExtra(key, val);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * URLデバッグ用ダイアログ
     */
    public void showUrlDialog(){

        final String url = webView.getUrl();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("URLデバッグ");
        alertDialog.setMessage(url);
        alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        alertDialog.create().show();
    }
    

    /**
     * ブラウザを起動
     */
    private void startExternalActivity(final Uri uri) {
        // A URI that no installed app handles is only logged, and the page stays as it is.
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("CustomWebView", e);
        }
    }
    


}
