/*
 * Shows the app menu as a bundled HTML page in a WebView and turns the page's link clicks into
 * screen changes. CustomWebViewClient catches each navigation. URLs outside the file, http and
 * https schemes are scoop-app commands that either close the menu or open a child screen with
 * startActivityForResult, and certain listed web pages open in the external browser. The
 * isClickEvent flag is shared by the link handler, unlockTap and onResume, and it drops repeated
 * taps for 1000 ms. When a child screen returns RESULT_CANCELED the menu closes too, and a restore
 * from saved state hands control back to the main activity instead of rebuilding.
 */
package jp.or.evnedor.scoopbox.MenuView;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.calrotec.framework.ExternalBrowser.ExternalBrowser;
import jp.co.calrotec.framework.ReBooter.ReBooter;
import jp.or.evnedor.scoopbox.InformationActivity.InformationActivity;
import jp.or.evnedor.scoopbox.MenuPrivacyNoticeActivity.MenuPrivacyNoticeActivity;
import jp.or.evnedor.scoopbox.PostHistoryView.PostHistoryViewEventHandler;
import jp.or.evnedor.scoopbox.PrivacyActivity.PrivacyActivity;
import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.ScoopBoxApplication;
import jp.or.evnedor.scoopbox.SettingView.SettingViewEventHandler;
import jp.or.evnedor.scoopbox.TermsActivity.TermsActivity;

public class MenuActivity extends AppCompatActivity {

	private WebView baseWebView;
	private View baseView;
	/**
	 * Set on the first window focus change so that adjustLayout runs only once per activity
	 * instance.
	 */
	private boolean viewIsAlreadyCreated = false;
	// エラーが生じたかどうか
	private boolean isError = false;

	// 処理連続実行防止フラグ
	private boolean isClickEvent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_menu);

		// On a system recreation from saved state, control goes to the main activity through
		// ReBooter, and the method returns before any WebView setup.
		if(null != savedInstanceState){
			this.reboot();
			return;
		}


		this.baseWebView = (WebView)findViewById(R.id.menu_view_base_web_view);
		this.isError = false;
		// The client is installed before loadUrl so that navigation from the menu page goes
		// through CustomWebViewClient.
		this.baseWebView.setWebViewClient(new CustomWebViewClient());
		// The query string passes the app version to the page; the settings below are applied in
		// the same call, while the page load itself runs asynchronously.
		this.baseWebView.loadUrl("file:///android_asset/menu.html?appVer=3.2.7");
		this.baseWebView.getSettings().setJavaScriptEnabled(true);
		this.baseWebView.getSettings().setLoadWithOverviewMode(true);
		this.baseWebView.getSettings().setUseWideViewPort(true);
		this.baseWebView.getSettings().setTextZoom(100);

		// The listener consumes long presses by returning true, so no text selection or context
		// menu appears on the menu page.
		this.baseWebView.setOnLongClickListener(this.onLongClickListener);
		this.baseWebView.setLongClickable(false);

	}

	// 1000ms経過すると処理連続実行防止フラグを解除する
	void unlockTap() {
		// The handler is bound to the calling thread, which is the UI thread for the WebViewClient
		// callbacks. For example, a tap at 0 ms sets the flag, a second tap at 400 ms is dropped,
		// and a tap after 1000 ms is handled.
		Handler handler = new Handler();
		// 1000ms後のイベントを設定
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isClickEvent = false;
			}
		}, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only resultCode is checked, since every child screen here is started with request code
		// 0. A child that ends with RESULT_CANCELED (the default when it sets no result) also
		// closes the menu, and any other result keeps it open.
		switch (resultCode)
		{
			case RESULT_CANCELED:

				this.finish();
				break;
		}

	}

	// Disable elongated click
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return true;
		}
	};

	private void enableWaitHandler() {
		if (isClickEvent) {
			return;
		}
		isClickEvent = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// By the first focus change the layout has been measured, so getWidth and getHeight return
		// real sizes rather than 0.
		if (!viewIsAlreadyCreated) {

			viewIsAlreadyCreated = true;
			adjustLayout();
		}
	}

	private void adjustLayout() {
		Point size = new Point();

		LinearLayout base = findViewById(R.id.activity_menu_base_view);

		size.x = base.getWidth();
		size.y = base.getHeight();

		int webViewHeight = size.y;
		int webViewWidth = size.x;

	}

	@Override
	public void onPause() {
		super.onPause();
		this.baseWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.baseWebView.onResume();
		// 処理連続実行防止フラグを解除する
		isClickEvent = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		this.baseWebView.onPause();
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The null check covers the path where onCreate rebooted before the WebView was assigned,
		// and the field is cleared after destroy.
		if(null != this.baseWebView){
			this.baseWebView.destroy();
			this.baseWebView = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first steps back through the WebView history, and the default handling runs
		// only when there is no history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.baseWebView.canGoBack()) {
			this.baseWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	class CustomWebViewClient extends WebViewClient{
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
			if(request.isForMainFrame()){

			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){

			Intent intent;

			// Every other scheme counts as an app command: loading is stopped and true is
			// returned, so the WebView never tries to load it, even when no prefix below matches.
			if(!(url.startsWith("file:") || url.startsWith("http:") || url.startsWith("https:"))){

				MenuActivity.this.baseWebView.stopLoading();

				// Each command branch checks the shared flag first and ignores the tap while an
				// earlier tap is still within its 1000 ms window.
				if (url.startsWith("scoop-app://closeWindow")) {
					// 重複呼び出しチェック
					if (isClickEvent) {
						return true;
					} else {
						// 処理連続実行防止フラグを設定する（呼び出し後、1000ms間有効になる）

						isClickEvent = true;
						unlockTap();
						finish();
						// The menu slides up out of view while the screen below stays still.
						overridePendingTransition(R.anim.stay_animation, R.anim.slide_out_toup_animation);
					}

				}
				else if(url.startsWith("scoop-app://terms")){
					// 重複呼び出しチェック
					if (isClickEvent) {
						return true;
					} else {
						// 処理連続実行防止フラグを設定する（呼び出し後、1000ms間有効になる）
						isClickEvent = true;
						unlockTap();
						intent = new Intent(getApplication(), TermsActivity.class);
						// Request code 0 routes the child's result to onActivityResult, and
						// passing 0,0 to overridePendingTransition switches screens with no
						// animation.
						MenuActivity.this.startActivityForResult(intent, 0);
						overridePendingTransition(0,0);
				}
				}
				else if(url.startsWith("scoop-app://settings")){
					// 重複呼び出しチェック
					if (isClickEvent) {
						return true;
					} else {
						// 処理連続実行防止フラグを設定する（呼び出し後、1000ms間有効になる）
						isClickEvent = true;
						unlockTap();
						intent = new Intent(getApplication(), SettingViewEventHandler.class);
						MenuActivity.this.startActivityForResult(intent, 0);
						overridePendingTransition(0,0);
					}
				}
				else if(url.startsWith("scoop-app://postHistoryData")){
					// 重複呼び出しチェック
					if (isClickEvent) {
						return true;
					} else {
						// 処理連続実行防止フラグを設定する（呼び出し後、1000ms間有効になる）
						isClickEvent = true;
						unlockTap();
						intent = new Intent(getApplication(), PostHistoryViewEventHandler.class);
						MenuActivity.this.startActivityForResult(intent, 0);
						overridePendingTransition(0,0);
					}
				}
				else if(url.startsWith("scoop-app://information")){
					// 重複呼び出しチェック
					if (isClickEvent) {
						return true;
					} else {
						// 処理連続実行防止フラグを設定する（呼び出し後、1000ms間有効になる）
						isClickEvent = true;
						unlockTap();
						intent = new Intent(getApplication(), InformationActivity.class);
						MenuActivity.this.startActivityForResult(intent, 0);
						overridePendingTransition(0,0);
					}
				}
				else if(url.startsWith("scoop-app://menuPrivacyNotice")){
					// 重複呼び出しチェック
					if (isClickEvent) {
						return true;
					} else {
						// 処理連続実行防止フラグを設定する（呼び出し後、1000ms間有効になる）
						isClickEvent = true;
						unlockTap();
						intent = new Intent(getApplication(), MenuPrivacyNoticeActivity.class);
						MenuActivity.this.startActivityForResult(intent, 0);
						overridePendingTransition(0,0);
				}
				}
				else if(url.startsWith("scoop-app://privacy")) {
					// 重複呼び出しチェック
					if (isClickEvent) {
						return true;
					} else {
						// 処理連続実行防止フラグを設定する（呼び出し後、1000ms間有効になる）
						isClickEvent = true;
						unlockTap();
						intent = new Intent(getApplication(), PrivacyActivity.class);
						MenuActivity.this.startActivityForResult(intent, 0);
						overridePendingTransition(0,0);
					}
				}
				return true;
			}
			else {

				// 規約ページURL読み込み時に外部ブラウザで開く対応
				if(url.startsWith("https://www.evnedor.or.jp/rules/terms/")
						|| url.startsWith("https://www.evnedor.or.jp/rules/terms/app/android/")
						|| url.startsWith("https://www3.evnedor.or.jp/news/news_bousai_app/")
						|| url.startsWith("http://www.evnedor.or.jp/css/sp/")
						|| url.startsWith("https://www.evnedor.or.jp/privacy/policy/general/")
						|| url.startsWith("https://www.evnedor.or.jp/privacy/policy/media/")){
					// 重複呼び出しチェック
					if (isClickEvent) {
						return true;
					} else {
						// 処理連続実行防止フラグを設定する（呼び出し後、1000ms間有効になる）
						isClickEvent = true;
						unlockTap();
						MenuActivity.this.baseWebView.stopLoading();
						ExternalBrowser.openBrowser(view.getContext(), url, true);
						return true;
					}
				}
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	private void reboot(){
		ReBooter reBooter = new ReBooter();
		// ReBooter receives this activity and the main activity reference held by the application
		// singleton.
		reBooter.reBoot(this, ScoopBoxApplication.shared().getMainActivity());
	}


}
