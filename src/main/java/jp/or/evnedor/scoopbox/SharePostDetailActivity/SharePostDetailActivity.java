/*
 * Receives files shared from another app, hands them to a PostForm that edits and uploads them,
 * and serves as that form's host for permissions, media picking, the sending overlay and
 * completion. onCreate reads the stream URIs of a single or multiple share into uriList. The first
 * window focus then gives the form its width and checks storage access. Only after that check does
 * the list reach the form, through onConfirmedStoragePermission. Cancel and completion both clear
 * the shared share-post settings before finishing.
 */
package jp.or.evnedor.scoopbox.SharePostDetailActivity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;


import java.util.ArrayList;

import jp.co.calrotec.framework.FileUtil.FileUtil;
import jp.or.evnedor.scoopbox.PostForm.PostForm;
import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.models.RequestPermissionDefine;
import jp.or.evnedor.scoopbox.services.CurrentPostSettingsOnShareManager;

/**
 * Share-target screen that collects contact details, a title and a comment, builds a media list
 * from the incoming share intent, and uploads each file in order. The form itself is PostForm,
 * which the in-app post view shows too; this screen asks for the permissions and hosts it.
 */
public class SharePostDetailActivity extends AppCompatActivity
implements
	PostForm.Host
{

	private PostForm form;
	private View barrierView;

	/**
	 * Filled once in onCreate. If it is empty the screen shows a notice and exits; otherwise it
	 * reaches the form only when storage access is confirmed.
	 */
	ArrayList<Uri> uriList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default result is cancelled; only the cancel button and the completion dialog set
		// RESULT_OK.
		setResult(Activity.RESULT_CANCELED);
		setContentView(R.layout.activity_share_post_detail);

		form = new PostForm(this, findViewById(R.id.share_post_detail_root_view), CurrentPostSettingsOnShareManager.shared(), this);

		barrierView = findViewById(R.id.share_post_view_detail_barrier);
		barrierView.setVisibility(View.GONE);
		// Setting a listener makes the barrier clickable, so taps landing on it are consumed even
		// though the handler does nothing.
		barrierView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		findViewById(R.id.share_post_detail_upload_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//キャンセルボタン押した時の処理
				setResult(Activity.RESULT_OK);
				CurrentPostSettingsOnShareManager.shared().clear();
				finish();
			}
		});

		try{
			//置くるデータの解析
			Intent intent = getIntent();
			String type = intent.getType();
			String action = intent.getAction();
			// Only SEND and SEND_MULTIPLE with a MIME type are read; any other action leaves the
			// list empty.
			if("android.intent.action.SEND".equals(action)&& type != null){
				//単体画像
				Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				FileUtil.getFileExtension(this,uri);
				uriList.add(uri);

			}else if( "android.intent.action.SEND_MULTIPLE".equals(action) && type != null) {
				//複数画像
				ArrayList<Uri> uri
						= getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				for( int i=0; i<uri.size();i++) {
					System.out.println(uri.get(i));
					// Each URI is rebuilt from its string form before it is stored.
					Uri u = Uri.parse(uri.get(i).toString());
					FileUtil.getFileExtension(this,u);
					uriList.add(u);
				}
			}

		} catch (Exception e) {
			// A failure while reading extras is only logged, and entries added before it stay. A
			// missing multiple-stream list throws at size(), leaving the list empty, which leads
			// to the notice below.
			e.printStackTrace();
		}

		//選択したファイルがない場合
		if( uriList.size() == 0 ) {
			//ファイル表記をして終了
			showAlertAndExit();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus )
	{
		// Focus can change many times, for example after dialogs or the picker, so the flag keeps
		// this setup to the first time. The root's width is read here because views are not yet
		// measured in onCreate.
		if( hasInitialized)
			return;

		hasInitialized = true;
		form.setScreenWidth(((FrameLayout)findViewById(R.id.share_post_detail_root_view)).getWidth());

		//ストレージ権限の確認
		requestPermission(RequestPermissionDefine.REQUEST_EXTERNAL_STORAGE_INNER ,form);
	}




	/**
	 * OK ends the whole process, so this path neither sets a result nor clears the share settings.
	 */
	private void showAlertAndExit(  ) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("NHKスクープBOX");
		alertDialog.setMessage("投稿できるファイルがありませんでした。");
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
				// OKボタンクリック処理
				dialog.dismiss();
				//アクティビティ破棄
				System.exit(0);
			}
		});
		alertDialog.create().show();

	}

	/**
	 * Maps a request code to its permission set; unknown codes return without calling back. On R
	 * and later, storage counts as granted without asking. The check loop stops at the first
	 * granted entry, so with GPS, a denied fine but granted coarse location counts as granted. If
	 * none is granted, the system dialog is shown and the answer arrives in
	 * onRequestPermissionsResult.
	 */
	public void requestPermission(int requestCode,RequestPermissionDefine.RequestPermissioCallback callback ){

		String permission[];
		switch(requestCode) {
			case RequestPermissionDefine.REQUEST_GPS_PERMISSION: //位置情報
				permission = new String[]{
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION
				};
			break;

			case RequestPermissionDefine.REQUEST_CAMERA_PERMISSION: //カメラ
				permission = new String[]{
						Manifest.permission.CAMERA,
				};
				break;

			case RequestPermissionDefine.REQUEST_EXTERNAL_STORAGE_INNER: //ストレージ
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
					//権限がなくても使えるので許可としての扱う
					onConfirmedStoragePermission(true);
					return;
				}else {
					permission = new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
					};
				}
				break;

			default:
				return;
		}

			// Stored before the check so the result handler can reach it; each new request
			// replaces it.
			requestPermissioCallback = callback;

		//権限確認
		int checkResult= PackageManager.PERMISSION_DENIED;
		for( int i=0; i < permission.length;++i ) {
			checkResult= ContextCompat.checkSelfPermission(this, permission[i]);
			if( checkResult == PackageManager.PERMISSION_GRANTED)
				break;
		}
		if (checkResult != PackageManager.PERMISSION_GRANTED) {
			//権限がない場合のみ許可の申請
			ActivityCompat.requestPermissions(this, permission,requestCode);
		}else {
			if( requestCode == RequestPermissionDefine.REQUEST_EXTERNAL_STORAGE_INNER) {
				onConfirmedStoragePermission(true);
			}else {
				//既にもらっている場合通知
				callback.resultFromRequestPermission(true);
			}
		}
	}

	public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
		if( requestPermissioCallback != null) {
			// Granted if any single entry of grantResults is granted; an empty array leaves it
			// false.
			boolean granted = false;
			//許可要求の結果取得
			for( int i=0; i< grantResults.length;++i ) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					granted = true;
					break;
				}
			}

			if( requestCode==4 ){
				onConfirmedStoragePermission(granted);
			}else{
				requestPermissioCallback.resultFromRequestPermission(granted);
			}
		}

	}

	/**
	 * This is the only path by which uriList reaches the form; a denial shows the form's storage
	 * notice instead.
	 */
	private void onConfirmedStoragePermission(boolean granted) {
		//ストレージ許可の確認が終わってからドキュメントの取得へ
		if( granted) {
			form.setupMediaList(uriList);
		}else {
			form.showStorageDeniedMessage();
		}
	}



	private RequestPermissionDefine.RequestPermissioCallback requestPermissioCallback = null;

	private boolean hasInitialized = false;

	/**
	 * Reached through onPostCompleted. The screen stays until the user dismisses the dialog, which
	 * then clears the settings and finishes with RESULT_OK.
	 */
	private void moveToResultView() {

		displayAlert(new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//投稿完了後OKボタン押した時の処理
				setResult(Activity.RESULT_OK);
				CurrentPostSettingsOnShareManager.shared().clear();
				finish();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		form.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		form.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// Request code 16 is the media picker that PostForm starts through startAddMedia.
		if (requestCode == 16) {
			form.onMediaPicked(resultCode, resultData);
		}
		super.onActivityResult(requestCode, resultCode, resultData);
	}

	@Override
	public void startAddMedia(Intent intent) {
		// The result comes back through onActivityResult with the same code, which hands it to the
		// form.
		startActivityForResult(intent, 16);
	}

	@Override
	public void requestLocationPermission(RequestPermissionDefine.RequestPermissioCallback callback) {
		// Uses the shared request path, so the callback fires at once when access is already held.
		requestPermission(RequestPermissionDefine.REQUEST_GPS_PERMISSION, callback);
	}

	@Override
	public void setSending(boolean sending) {
		// Shown only while the form sends; onKeyDown also holds back the back key during that
		// time.
		barrierView.setVisibility(sending ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPostCompleted() {
		moveToResultView();
	}

	private void displayAlert(DialogInterface.OnClickListener yesListener) {
		(new AlertDialog.Builder(this))
				.setTitle("NHKスクープBOX")
				.setMessage("投稿が完了しました。")
				.setPositiveButton("OK", yesListener)
				.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//アップロードが終えるまで戻るボタン禁止
		if( form.isSending() && keyCode == KeyEvent.KEYCODE_BACK ) {
			// Only the back key is held back, and only while the form reports sending; other keys
			// go to the default handling.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
