/*
 * Collects one post of up to ten media files with the poster's details and sends the files one at
 * a time. The constructor binds the views and refills them from the draft store or the saved
 * poster settings. Picker results and added captures go into mediaList, which updateThumbnailArea
 * redraws from scratch. A send runs onClickUpload, then startUpload, which refreshes the initial
 * info, then doUpload for each index, each success scheduling the next. latitude, longitude,
 * isSending, progressDialog and httpSessionManager are shared by these steps, the location
 * callbacks and the cancel callback.
 */
package jp.or.evnedor.scoopbox.PostForm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.calrotec.framework.ButtonUtil.ButtonUtil;
import jp.co.calrotec.framework.Dialog.ProgressDialog;
import jp.co.calrotec.framework.ExternalBrowser.ExternalBrowser;
import jp.co.calrotec.framework.FileUtil.FileUtil;
import jp.co.calrotec.framework.net.HttpSessionManager;
import jp.co.calrotec.framework.net.HttpSessionResult;
import jp.co.calrotec.framework.rect.IRect;
import jp.co.calrotec.framework.stringutil.StringUtil;
import jp.co.calrotec.framework.stringutil.Version;
import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.TermsActivity.TermsActivity;
import jp.or.evnedor.scoopbox.WatchView.ThumbnailButtonFactory;
import jp.or.evnedor.scoopbox.models.CurrentPostSettings;
import jp.or.evnedor.scoopbox.models.PostHistoryData;
import jp.or.evnedor.scoopbox.models.PostMediaData;
import jp.or.evnedor.scoopbox.models.PostSettings;
import jp.or.evnedor.scoopbox.models.RequestPermissionDefine;
import jp.or.evnedor.scoopbox.services.CurrentPostSettingsStore;
import jp.or.evnedor.scoopbox.services.InitialInfoManager;
import jp.or.evnedor.scoopbox.services.PostHistoryDataManager;
import jp.or.evnedor.scoopbox.services.SettingsManager;

/**
 * The post form that the share screen and the in-app post view both show: media list with
 * thumbnails, poster info, place, comment, location, the checks, and the upload of each file in
 * order. Its host supplies the activity, the media picker, the location permission, the sending
 * state and what happens once every file is sent.
 */
public class PostForm
implements
	LocationListener,
	ProgressDialog.ProgressDialogCallback,
	RequestPermissionDefine.RequestPermissioCallback
{
	/**
	 * The form hands the picker launch and the permission request to the host, and tells it when
	 * sending starts and stops; setSending(false) comes on the failure and cancel paths as well as
	 * through clearAll.
	 */
	public interface Host {
		/** Opens the picker; its result comes back through onMediaPicked. */
		void startAddMedia(Intent intent);
		/**
		 * The form passes itself, so the answer arrives in resultFromRequestPermission.
		 */
		void requestLocationPermission(RequestPermissionDefine.RequestPermissioCallback callback);
		/** True while the files are being sent: the host blocks its other controls. */
		void setSending(boolean sending);
		/** Every file has been sent and the form cleared. */
		void onPostCompleted();
	}

	private final AppCompatActivity activity;
	private final View root;
	private final Host host;
	/**
	 * isAvailable on this store picks the source setupInitialInfo fills from, and onPause writes
	 * the draft back only when it already reports true.
	 */
	private final CurrentPostSettingsStore store;

	private EditText nameEditText;
	private EditText mailAddressEditText;
	private EditText phoneNumberEditText;
	private Spinner prefSpinner;
	private EditText commentEditText;
	private CheckBox gpsAvailableButton;
	private CheckBox savePostInfoButton;
	private CheckBox savePostHistoryButton;
	private LocationManager locationManager;
	private LinearLayout thumbnailBaseView;
	private CheckBox ruleCheckButton;
	private EditText titleEditText;

	/**
	 * Every view is found before the setup calls that use them; setupPrefsSpinner has to run
	 * before setupInitialInfo, because setSelectionByString searches the spinner's adapter.
	 */
	public PostForm(AppCompatActivity activity, View root, CurrentPostSettingsStore store, Host host) {
		this.activity = activity;
		this.root = root;
		this.store = store;
		this.host = host;

		titleEditText = (EditText)root.findViewById(R.id.share_post_detail_edit_title);
		nameEditText = (EditText)root.findViewById(R.id.share_post_detail_edit_name);
		mailAddressEditText = (EditText)root.findViewById(R.id.share_post_detail_edit_mail_address);
		phoneNumberEditText = (EditText)root.findViewById(R.id.share_post_detail_edit_phone_no);
		prefSpinner = (Spinner)root.findViewById(R.id.share_post_detail_spinner_prefs);
		commentEditText = (EditText)root.findViewById(R.id.share_post_detail_edit_comment);
		gpsAvailableButton  = (CheckBox)root.findViewById(R.id.post_view_gps_check);
		savePostInfoButton  = (CheckBox)root.findViewById(R.id.post_view_save_post_info_check);
		savePostHistoryButton  = (CheckBox)root.findViewById(R.id.post_view_save_post_history_check);
		locationManager =(LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		thumbnailBaseView =(LinearLayout)root.findViewById(R.id.share_post_detail_thumbnail_area);
		ruleCheckButton = (CheckBox)root.findViewById(R.id.share_post_detail_rule_check);

		//タッチ領域設定
		ButtonUtil.expandHitAreaOfButton(activity,gpsAvailableButton,80,80,80,80);
		ButtonUtil.expandHitAreaOfButton(activity,savePostInfoButton,80,80,80,80);
		ButtonUtil.expandHitAreaOfButton(activity,savePostHistoryButton,80,80,80,80);
		ButtonUtil.expandHitAreaOfButton(activity,ruleCheckButton,80,80,80,80);

		setupPrefsSpinner();
		setupClickEvents();
		setupInitialInfo();
		setupCheckButtons();
		setupProgressBarPos();
		setupKeyboard();
	}

	/**
	 * The thumbnail sizes are derived from the form's width.
	 */
	public void setScreenWidth(float width) {
		// The int cast truncates before scaling: a width of 1080 gives 1080/320=3.375, cut to 3,
		// so padding is 24 and margin 27; any width under 320 gives 0 for both. Until this is
		// called screenWidth is 0, so thumbnails built earlier have zero width.
		screenWidth = width;
		padding = (int)((screenWidth/320.0f))*8;
		margin = (int)((screenWidth/320.0f))*9;
	}

	/** Adds a file that is already classified, such as the camera's capture. */
	public void addMediaData(PostMediaData data) {
		// No count check here; the ten-file limit is applied by onClickAddMedia and again by
		// checkParametor at upload.
		mediaList.add(data);
		updateThumbnailArea();
	}

	public boolean isSending() {
		return isSending;
	}

	/**
	 * 500 MiB, 524,288,000 bytes, still within int range.
	 */
	final static int fileMaxSize = 500 * 1024 * 1024;

	private boolean checkImageSize( PostMediaData postMediaData) {

		// The size FileUtil reports for the content URI is compared with fileMaxSize; a larger
		// file gives false.
		long fileSize = FileUtil.getFileSize(activity,postMediaData.uri);
		if( fileSize > fileMaxSize ){
			//サイズ上限
			return false;
		}

		return true;
	}

	public void setupMediaList(ArrayList<Uri> uriList) {
		//取得してきたファイルをリストに追加
		for(Uri u:uriList)
		{
			// The type comes only from whether the URI text contains "image" or "video"; a URI
			// with neither keeps whatever mediaType a new PostMediaData starts with.
			PostMediaData data = new PostMediaData();
			//タイプ確認
			if( u.toString().contains("image") ) {
				data.mediaType = PostMediaData.Photo;
			} else if(u.toString().contains("video")) {
				data.mediaType = PostMediaData.Movie;
			}
			data.uri = u;
			if( checkImageSize(data)==false ) {
				mediaList.add(data);
			} else {
				mediaList.add(data);
			}

		}

		//表示を更新
		updateThumbnailArea();
	}

	private View rootView;

	/**
	 * The spacer height last applied; comparing against it means setLayoutParams, which requests
	 * another layout pass and so another onGlobalLayout, runs only when the height really changes.
	 */
	private int prevKeypadHeight = 0;

	/**
	 * On every layout pass, subtracts the visible window frame height from screenHeight and gives
	 * the difference to the space view as its height.
	 */
	private void setupKeyboard() {

		rootView = root.findViewById(R.id.share_post_detail_root_view);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect(0, 0, 0, 0);
				rootView.getWindowVisibleDisplayFrame(r);
				int rootViewHeight = r.bottom - r.top;


				int currentKeypadHeight =screenHeight - rootViewHeight;
				if( currentKeypadHeight != prevKeypadHeight) {
					View spaceView = root.findViewById(R.id.share_post_detail_space_view);
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)spaceView.getLayoutParams();
					param.height = currentKeypadHeight;
					spaceView.setLayoutParams(param);
					prevKeypadHeight = currentKeypadHeight;
				}
			}
		}
		);
	}

	private void setupProgressBarPos() {

	}

	/**
	 * Item 0 of prefs_list serves as the placeholder: it is drawn grey in the dropdown, cannot be
	 * picked there, and checkParametor refuses to send while it stays selected.
	 */
	private void setupPrefsSpinner() {
		String[] strings = activity.getResources().getStringArray(R.array.prefs_list);
		List<String> prefList = new ArrayList<>(Arrays.asList(strings));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,R.layout.prefs_spinner_item,prefList) {
			@Override
			public View getDropDownView(int position,View convertView,ViewGroup parent) {
				View view = super.getDropDownView(position,convertView,parent);
				TextView tv = (TextView)view;
				tv.setPadding(20,40,20,40);
				if( position ==0) {
					tv.setTextColor(Color.parseColor("#969696"));
				}
				else
				{
					tv.setTextColor(Color.BLACK);
				}
				return view;
			}

			@Override
			public boolean isEnabled(int position){
				if(position == 0){
					return false;
				}
				return true;
			}
		};
		adapter.setDropDownViewResource(R.layout.prefs_spinner_item);
		prefSpinner.setAdapter(adapter);
		prefSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position,long id) {
				// ArrayAdapter uses the position as the item id, so id 0 is the placeholder;
				// greying the selected view keeps it looking like a hint in the closed spinner.
				if( parent.getItemIdAtPosition(position) == 0) {
					((TextView)view).setTextColor(Color.parseColor("#969696"));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void setupClickEvents() {

		gpsAvailableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickGpsAvailableButton();
			}
		});

		root.findViewById(R.id.share_post_detail_add_media).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickAddMedia();
			}
		});

		savePostInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checking saves the current name, mail and phone at once; unchecking replaces the
				// saved settings with a new PostSettings.
				if (savePostInfoButton.isChecked()) {
					savePostSettings();
				}else{
					PostSettings settings = new PostSettings();
					SettingsManager.shared().setPostSettings(settings);
				}
			}
		});

		root.findViewById(R.id.share_post_detail_rule).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickShowRule();
			}
		});


		root.findViewById(R.id.share_post_detail_personal_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickShowPersonalInfo();
			}
		});

		root.findViewById(R.id.share_post_detail_upload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickUpload();
			}
		});
	}

	/**
	 * A check first needs the device GPS provider on, otherwise the box is unchecked with an
	 * alert; then the host asks for permission and resultFromRequestPermission starts updates or
	 * unchecks the box. Unchecking stops updates.
	 */
	private void onClickGpsAvailableButton() {
		//位置情報利用ボタンが押された時の処理
		if(gpsAvailableButton.isChecked()){
			//端末の位置情報設定が有効か
			if( locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER )==false) {
				offGpsButtonByProvider();
				return;
			}else{
				//権限確認
				host.requestLocationPermission(this);
			}
		} else {
			//停止
			stopGPS();
		}
	}

	/**
	 * The handler belongs to the calling thread's looper, so the alert and the uncheck run 100 ms
	 * later, after the current click has been handled.
	 */
	private void offGpsButtonByProvider() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopGPS();
				displayAlert("端末の設定から位置情報をオンにしてください。");
				gpsAvailableButton.setChecked(false);

			}
		},
				100);
	}

	/**
	 * Called by the host; besides the storage alert it also stops location updates and unchecks
	 * the location box, 100 ms later.
	 */
	public void showStorageDeniedMessage() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopGPS();
				displayAlert("ストレージの権限が許可されていません。\n設定でストレージの権限を許可してください。");
				gpsAvailableButton.setChecked(false);
			}
		},
				100);
	}

	private void offGpsButton() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopGPS();
				displayAlert("スクープBOXの位置情報をオンにしてください。");
				gpsAvailableButton.setChecked(false);
			}
		},
				100);

	}

	@Override
	public void resultFromRequestPermission(final boolean result) {
		//位置情報許可の結果通知
		if( result ) {
			startGPS();
		}else{
			offGpsButton();
		}
	}

	/**
	 * GPS updates are requested only when fine location is granted, network updates in every case;
	 * both use a 1 ms interval and 1 m distance and feed onLocationChanged. A SecurityException
	 * from the network request is swallowed, and a GPS request already made stays active.
	 */
	public void startGPS(){
		//位置情報の取得
		if( locationManager == null) {
			return;
		}
		try {
			//権限確認
			int checkResult = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
			if( checkResult == PackageManager.PERMISSION_GRANTED) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1.0f, this);
			}
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1.0f, this);
		} catch (SecurityException e) {
		}
	}

	/**
	 * removeUpdates runs only with fine location granted; without it the method returns and leaves
	 * any listener registered.
	 */
	public void stopGPS() {
		//位置情報の取得停止
		if( locationManager == null) {
			return;
		}
		// 権限確認
		int checkResult = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
		if (checkResult != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		locationManager.removeUpdates(this);
	}

	/**
	 * Made anew for each send in prepareProgressBaseView and set to null by clearSentProgressView,
	 * so several callbacks check it for null before use.
	 */
	private ProgressDialog progressDialog;

	//送信中かどうか
	private boolean isSending = false;

	/**
	 * The draft is written back only if the store already holds one. Clearing the keep-screen-on
	 * flag here also ends it for a send in progress.
	 */
	public void onPause() {
		if( store.isAvailable()) {
			saveCurrentPostSettings();
		}
		stopGPS();

		// 仮想キーボードを閉じる
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = activity.getCurrentFocus();
		if (focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * The provider is checked again because it can be turned off while the form is paused; in that
	 * case the box is unchecked with an alert instead of restarting updates.
	 */
	public void onResume() {
		//位置情報の再開

		if( gpsAvailableButton.isChecked() ) {
			if( locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER )==false) {
				offGpsButtonByProvider();
			}else {
				startGPS();
			}
		}
	}

	/**
	 * Linear search with equals; when no entry matches, a null str included, position 0, the
	 * placeholder, is selected.
	 */
	private void setSelectionByString(Spinner spinner ,String str){
		SpinnerAdapter spinnerAdapter = spinner.getAdapter();
		int position = 0;
		for(int i = 0; i < spinnerAdapter.getCount(); i++){
			if(spinnerAdapter.getItem(i).equals(str)){
				position = i;
				break;
			}
		}
		spinner.setSelection(position);
	}

	/**
	 * A stored draft restores all six fields; without one only name, mail and phone come from the
	 * saved poster settings, title and comment keep their text, and the spinner gets the entry
	 * equal to "" or else the placeholder.
	 */
	public void setupInitialInfo() {
		//前回のデータがあればそれを使う
		//前回のデータのキャッシュがあるか確認
		if( store.isAvailable() ) {
			titleEditText.setText(store.getCurrentPostSettings().title);
			nameEditText.setText(store.getCurrentPostSettings().name );
			mailAddressEditText.setText(store.getCurrentPostSettings().mailAddress );
			phoneNumberEditText.setText(store.getCurrentPostSettings().phoneNumber );
			commentEditText.setText(store.getCurrentPostSettings().explain );
			setSelectionByString(prefSpinner,store.getCurrentPostSettings().pref);
		}else {
			//投稿設定の読み込みがあるかを判断
			nameEditText.setText(SettingsManager.shared().getPostSettings().name);
			mailAddressEditText.setText(SettingsManager.shared().getPostSettings().mailAddress);
			phoneNumberEditText.setText(SettingsManager.shared().getPostSettings().phoneNumber);
			setSelectionByString(prefSpinner,"");
		}
	}

	private void displayAlertForClear(DialogInterface.OnClickListener yesListener,DialogInterface.OnClickListener onNoListener,DialogInterface.OnCancelListener onCancelListener){
		(new AlertDialog.Builder(activity))
				.setTitle("NHKスクープBOX")
				.setMessage("登録内容を消去しますか？")
				.setPositiveButton("OK", yesListener)
				.setNegativeButton("キャンセル",onNoListener)
				.setOnCancelListener(onCancelListener)
				.show();
	}

	/**
	 * The terms box always starts unchecked, so agreement has to be given again each time the form
	 * is built.
	 */
	public void setupCheckButtons(){
		//アプリ内設定を判断

		savePostInfoButton.setChecked(SettingsManager.shared().isSavePostInfo());
		savePostHistoryButton.setChecked(SettingsManager.shared().isSavePostHistory());
		ruleCheckButton.setChecked(false);
	}

	private static final int MinTime = 1000;

	private static final float MinDistance = 50;

	/**
	 * The pref saved is the placeholder text when nothing was chosen.
	 */
	public void saveCurrentPostSettings(){
		CurrentPostSettings currentPostSettings = new CurrentPostSettings();

		currentPostSettings.name = nameEditText.getText().toString();
		currentPostSettings.mailAddress = mailAddressEditText.getText().toString();
		currentPostSettings.phoneNumber = phoneNumberEditText.getText().toString();
		currentPostSettings.pref = (String)prefSpinner.getSelectedItem();
		currentPostSettings.title = titleEditText.getText().toString();
		currentPostSettings.explain = commentEditText.getText().toString();

		//キャッシュ
		 store.setCurrentPostSettings(currentPostSettings);
	}

	/**
	 * Both providers call this, so the latest fix from either replaces the shared coordinates that
	 * makeHashMap reads.
	 */
	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		Log.e("onLocationChanged", "onLocationChanged:" + latitude + ":" + longitude);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * 0.0 in either coordinate is treated by makeHashMap as having no fix.
	 */
	private double latitude = 0.0;

	private double longitude = 0.0;

	/**
	 * Order here is both the thumbnail order and the upload order; the delete buttons carry
	 * 1-based positions into it.
	 */
	ArrayList<PostMediaData> mediaList = new ArrayList<PostMediaData>();

	/**
	 * Refuses to open the picker once ten files are listed, so this path never takes the list past
	 * ten.
	 */
	private void onClickAddMedia() {

		if( mediaList.size() >= 10 ){
			displayAlert("一度に投稿できるファイルは10件までです。");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		// Filter to only show results that can be "opened", such as
		// a file (as opposed to a list of contacts or timezones).
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Filter to show only images, using the image MIME data type.
		// To search for all documents available via installed storage providers,
		// it would be "*/*".
		intent.setType("image/*");
		// The extra MIME types widen the picker to videos as well as the image type set above.
		String[] mimetypes={"image/*",
				"video/*"};
		intent.putExtra(Intent.EXTRA_MIME_TYPES,mimetypes);

		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		host.startAddMedia(intent);
	}

	/**
	 * Results other than RESULT_OK are ignored. The URI text is tested first, so a media store URI
	 * with images in its path is a photo without asking the resolver; other content URIs fall back
	 * to the resolver's MIME type, and anything else is refused with an alert and not added.
	 */
	public void onMediaPicked(int resultCode, Intent resultData) {
		if (resultCode == Activity.RESULT_OK) {
			// The document selected by the user won't be returned in the intent.
			// Instead, a URI to that document will be contained in the return intent
			// provided to this method as a parameter.
			// Pull that URI using resultData.getData().
			Uri selectedUri = null;

			selectedUri = resultData.getData();
			resultData.getType();

			Log.e("onActivityResult", "image:" + selectedUri.toString());
			PostMediaData data = new PostMediaData();

			//タイプ確認
			if( selectedUri.toString().contains("image") ) {
				data.mediaType = PostMediaData.Photo;
			} else if(selectedUri.toString().contains("video")) {
				data.mediaType = PostMediaData.Movie;
			}else if( selectedUri.toString().contains("content")){
				String mime = activity.getContentResolver().getType(selectedUri);
				if( mime.contains("image")) {
					data.mediaType = PostMediaData.Photo;
				}else if( mime.contains("video") ){
					data.mediaType = PostMediaData.Movie;
				}else{
					displayAlert("非対応のファイルです。");
					return;
				}
			} else{
				displayAlert("非対応のファイルです。");
				return;
			}
			data.uri = selectedUri;
			if( checkImageSize(data )==false ) {
				mediaList.add(data);
			} else {
				mediaList.add(data);
			}

			//表示更新
			updateThumbnailArea();
		}
	}

	private void removeAllThumbnal(){
		thumbnailBaseView.removeAllViews();
	}

	private int screenHeight = 0;

	/**
	 * Each cell is half the width, with a 16:9 height after removing one and a half paddings:
	 * width 1080 and padding 24 give 540 wide and (540-36)*9/16 = 283 high.
	 */
	private  Point calcThumbnailBaseFrameSize(){

		//サムネイルの大きさ設計
		float thumbnailWidth = screenWidth / 2.0f ;
		float thumbnailHeight = (thumbnailWidth - ((padding + padding/2))) * 9/16;

		return new Point((int)thumbnailWidth,(int)thumbnailHeight);
	}

	private void removeAllThumbnail() {
		thumbnailBaseView.removeAllViews();
	}

	public void updateThumbnailArea() {
		//サムネイルの枠表示領域の一度削除
		removeAllThumbnail();

		//サムネイルのサイズ設計
		Point thSize = calcThumbnailBaseFrameSize();
		IRect baseRect = new IRect(0, 0,thSize.x, thSize.y);

		// A single file is centred on its own row instead of taking the left column.
		if( mediaList.size() == 1 ) {
			//１つだけ

			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			thumbnailBaseView.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


			// This local margin shadows the field: (1080-540-12)/2 = 264 on the left, with
			// this.margin above and below.
			int margin = (int)((((int)screenWidth ) - baseRect.width-(padding/2))/2);
			par.setMargins(margin, this.margin, 0, this.margin);
			layout.setLayoutParams(par);

			FrameLayout frame = createThumbnailView(baseRect,mediaList.get(0),1,false,true);

			layout.addView(frame);
		}else{

			//layout
			LinearLayout layout = null;
			int itemCount = 0;
			int rowCount = 0;
			for(PostMediaData data:mediaList)
			{

				// Two thumbnails per row; an even item count starts a new row.
				int column = itemCount%2;
				if( column == 0 ){
					layout = new LinearLayout(activity);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					thumbnailBaseView.addView(layout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

					LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

					par.setMargins(0,margin,0, 0);
					layout.setLayoutParams(par);

					rowCount++;
				}

				// (size+1)/2 is the number of rows, 3 for 5 files, so the last row also gets a
				// bottom margin; for a full last row the same params are set again by its second
				// item.
				if( ((mediaList.size() + 1 ) / 2 ) == rowCount ) {
					LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					par.setMargins(0,margin,0, margin);
					layout.setLayoutParams(par);
				}




				// The 1-based count becomes the delete button's tag; column 0 is the left column.
				FrameLayout frame = createThumbnailView(baseRect,data,itemCount+1,false,(column==0));

				//追加
				layout.addView(frame);
				itemCount++;

				if( column == 0) {
					baseRect = new IRect( thSize.x, baseRect.y, thSize.x, thSize.y);
				}
				else {
					baseRect = new IRect( 0, baseRect.y + thSize.y, thSize.x, thSize.y);
				}
			}
		}
	}

	private int margin = 0;

	private int padding = 0;

	private float screenWidth = 0.0f;

	/**
	 * The image is the cell width less one and a half paddings, at the cell height; a left cell
	 * gets padding on its left, a right cell padding on its left and 100 pixels on its right. The
	 * delete button sits at the top right, offset in dp through the display density.
	 */
	private FrameLayout createThumbnailView(IRect baseRect,PostMediaData data,int count,boolean isLastColumn,boolean isLeftColumn) {

		ThumbnailButtonFactory.shared().setActivity(activity);

		ImageView thImage = new ImageView(activity);
		thImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		//サムネイルの切り張り。枠がItemサイズ。
		//ItemサイズはcalcThumbnailBaseFrameSize()で算出されている。
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				(int)( baseRect.width - ( padding +padding/2 )),baseRect.height);

		if( !isLastColumn && isLeftColumn ) {
			param.setMargins(padding,0,0,0);
		}else if( !isLastColumn && !isLeftColumn) {
			param.setMargins(padding,0,100,0);
		}

		thImage.setLayoutParams(param);

		Glide
				.with(activity)
				.load(data.uri)
				.into(thImage);

		FrameLayout frame = new FrameLayout(activity);
		frame.addView(thImage);

		//削除ボタンの追加
		ImageButton deleteButton = new ImageButton(activity);

		thImage.setBackgroundColor(Color.BLACK);
		deleteButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		deleteButton.setImageResource(R.drawable.file_delete);
		deleteButton.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		float density = activity.getResources().getDisplayMetrics().density;
		param1.setMargins(0,(int)(-5*density),(int)(10*density),0);
		param1.gravity = Gravity.TOP|Gravity.RIGHT;
		deleteButton.setLayoutParams(param1);
		// Tags are 1-based; onTapRemoveMediaData subtracts one.
		deleteButton.setTag(count);
		deleteButton.setOnClickListener(this.onTapRemoveMediaData);

		frame.addView( deleteButton);

		return frame;

	}

	View.OnClickListener onTapRemoveMediaData = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			//削除ボタンの処理
			int arrayNo = (Integer) view.getTag();
			//画像の削除
			arrayNo --;
			// Positions stay valid because updateThumbnailArea rebuilds every button after each
			// removal, renumbering the tags of the files that followed the removed one.
			mediaList.remove(arrayNo);
			//ビューの更新
			updateThumbnailArea();
		}
	};

	/**
	 * Opens the terms screen in this task with a slide-in animation.
	 */
	private void  onClickShowRule() {
		Intent intent = new Intent(activity, TermsActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_tounder_animation,R.anim.stay_animation);
	}

	private void  onClickShowPersonalInfo() {
		ExternalBrowser.openBrowser(activity,"https://www.broadcaster.example/privacy/policy/media/",true);
	}

	/**
	 * Used by startUpload when the initial info fails; both listeners do nothing.
	 */
	private void displayAlertForPost(DialogInterface.OnClickListener yesListener,DialogInterface.OnCancelListener onCancelListener){
		(new AlertDialog.Builder(activity))
				.setTitle("NHKスクープBOX")
				.setMessage("投稿に失敗しました。")
				.setPositiveButton("OK", yesListener)
				.setOnCancelListener(onCancelListener)
				.show();
	}

	/**
	 * An OK-only dialog with the app's fixed title, used for the validation and send messages.
	 */
	private void displayAlert(String message){
		(new AlertDialog.Builder(activity))
				.setTitle("NHKスクープBOX")
				.setMessage(message)
				.setPositiveButton("OK",null)
				.show();
	}

	/**
	 * Checks run in order and stop at the first failure with its alert. Title, name, mail and
	 * comment are trimmed in place, so the user sees the stripped text, while the phone number is
	 * checked as typed. The count check also rejects more than ten, since addMediaData and
	 * setupMediaList add without a limit.
	 */
	private boolean checkParametor()
	{
		//titile
		titleEditText.setText(StringUtil.strip(titleEditText.getText().toString()));
		if( titleEditText.length() == 0) {
			displayAlert("タイトルが入力されていません。");
			return false;
		}

		//氏名
		nameEditText.setText(StringUtil.strip(nameEditText.getText().toString()));
		if( nameEditText.length() ==0) {
			displayAlert("お名前が入力されていません。");
			return false;
		}

		//mailAdress
		mailAddressEditText.setText(StringUtil.strip(mailAddressEditText.getText().toString()));
		if( mailAddressEditText.length() ==0) {
			displayAlert("メールアドレスが入力されていません。");
			return false;
		}
		if( StringUtil.isValidEmailAddress(mailAddressEditText.getText().toString()) == false) {
			displayAlert("メールアドレスの設定が正しくありません。");
			return false;
		}
		//phoneNo
		if( phoneNumberEditText.length() ==0) {
			displayAlert("電話番号が入力されていません。");
			return false;
		}
		if( StringUtil.isValidPhoneNumber(phoneNumberEditText.getText().toString()) == false) {
			displayAlert("電話番号の設定が正しくありません。");
			return false;
		}
		//都道府県
		if( prefSpinner.getSelectedItemPosition() ==0){
			displayAlert("撮影地を選択してください。");
			return false;
		}
		//コメント
		commentEditText.setText(StringUtil.strip(commentEditText.getText().toString()));
		if (commentEditText.length() ==0) {
			displayAlert("内容が入力されていません。");
			return false;
		}

		//ファイルの存在
		if( mediaList.size() <=0) {
			displayAlert("投稿するファイルが選択されていません。");
			return false;
		}

		if( mediaList.size() > 10) {
			displayAlert("一度に投稿できるファイルは10件までです。");
			return false;
		}

		return true;
	}

	/**
	 * Returns the text after the last slash, c.jpg for a/b/c.jpg, or "" when there is no slash.
	 */
	private String getFileNameFromPath( String filePath ) {

		int indexOfSlash = filePath.lastIndexOf("/");
		if( indexOfSlash != -1) {
			return filePath.substring(indexOfSlash+1);
		}

		//エラー
		return "";
	}

	/**
	 * Builds the text fields sent alongside a file; it is called again for each file, so each gets
	 * its own timestamp value and the latest coordinates.
	 */
	private HashMap<String,String> makeHashMap(Uri uri) {
		HashMap<String,String> hashTable = new HashMap<>();

		//都道府県
		hashTable.put("pref",(String)prefSpinner.getSelectedItem());

		//GPS
		if( gpsAvailableButton.isChecked() ) {
			//GPS情報を利用する場合
			if(latitude == 0.0|| longitude == 0.0) {
				// With the box checked but no fix yet, the last known network location fills in
				// when there is one.
				Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				//位置情報取得
				if( location != null ) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
			// If there is still no fix the coordinate keys are left out entirely, whereas an
			// unchecked box sends them as empty strings.
			if( latitude != 0.0 && longitude != 0.0 ){
				hashTable.put("gpslatitude", "" + latitude);
				hashTable.put("gpslongitude", "" + longitude);
			}
		}else{
			hashTable.put("gpslatitude", "");
			hashTable.put("gpslongitude", "");
		}

		//タイトル
		hashTable.put("title",titleEditText.getText().toString());

		//氏名
		hashTable.put("username",nameEditText.getText().toString());

		//mailアドレス
		hashTable.put("email",mailAddressEditText.getText().toString());

		//PHP_セッション
		long id = System.currentTimeMillis();
		// Milliseconds at call time, so each file sent gets a different value.
		hashTable.put("PHP_SESSION_UPLOAD_PROGRESS",""+id);

		//phoneNo
		hashTable.put("phoneno",phoneNumberEditText.getText().toString());

		//説明
		hashTable.put("description",commentEditText.getText().toString());

		return hashTable;
	}

	/**
	 * Validates, requires the terms box, saves poster details if asked, then confirms; without the
	 * terms box only an alert is shown.
	 */
	private void onClickUpload() {

		if(checkParametor()==false ){
			return;
		}

		//規約に同意しているか
		if( ruleCheckButton.isChecked()){
			if( savePostInfoButton.isChecked()) {
				savePostSettings();
			}

			(new AlertDialog.Builder(activity))
					.setTitle("NHKスクープBOX")
					.setMessage("この内容で送信します。\nよろしいですか？")
					.setPositiveButton("送信",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//シークバー表示
							prepareProgressBaseView();
							// The progress dialog is shown first; isSending and startUpload follow
							// 100 ms later on this thread.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {

									//アップロード開始
									host.setSending(true);
									isSending = true;
									startUpload();
								}
							}, 100);
						}
					})
					.setNegativeButton("キャンセル",null)
					.show();
		}else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("NHKスクープBOX");
			builder.setMessage("報道・著述分野プライバシーポリシーを確認して、NHKインターネットサービス利用規約に同意してください。");
			builder.setPositiveButton("OK",null);
			builder.create().show();
		}
	}

	/**
	 * Returns true at once when the device OS version is below the server's androidOsVersion,
	 * skipping the app check; otherwise false when 3.2.7 is below the store's androidAppVersion.
	 * Example: device 9 against server 10 gives true whatever the app versions.
	 */
	private boolean checkVersion(Activity activity) {

		String sdkVersion = Build.VERSION.RELEASE;
		{//OSのバージョン
			Version deviceVersion, serverVersion;
			deviceVersion = new Version(sdkVersion);
			serverVersion = new Version(InitialInfoManager.shared().initialInfo.androidOsVersion);
			if (deviceVersion.compareTo(serverVersion) < 0) {
				return true;
			}
		}

		String appVersion = "3.2.7";
		{ //アプリバージョン
			Version currentVersion,storeVersion;

			//現在のバージョン
			currentVersion = new Version(appVersion);
			//ストアのバージョン
			storeVersion = new Version(InitialInfoManager.shared().initialInfo.androidAppVersion);

			//バージョンチェック
			if( currentVersion.compareTo(storeVersion) <0 ){
				//ストアに促す
				return false;
			}
		}

		return true;
	}

	//アップロードの工程
	private void startUpload() {

		//基本情報の取得
		isTappedCancelSendingButton = false;
		// Clears the cancel flag, then refreshes the initial info. On success a stopped service
		// shows an alert that ends the process, an outdated app sends the user to the store, and
		// otherwise files are sent from index 0; if the info is not available the send still goes
		// ahead. On failure the first file is logged as an error whatever the history box says,
		// progress is hidden, and the failure alert follows 50 ms later.
		InitialInfoManager.shared().update(new InitialInfoManager.InitialInfoManagerCallback() {
			@Override
			public void resultFromInitialInfomanager(int statusCode) {
				//初期情報の取得結果
				if( statusCode == InitialInfoManager.Success ) {
					//初期処理通過
					//サービス情報の取得状態確認

					if (InitialInfoManager.shared().isAvailable()) {
						if (!InitialInfoManager.shared().isServiceAvailable()) {
							String message = InitialInfoManager.shared().getServiceMessage();
							//サービス休止のお知らせ
							//アプリの終了
							displayStoreAlert(activity, message);
							return;
						}

						if (!checkVersion(activity)) {
							displayVersionAlert(activity, InitialInfoManager.shared().initialInfo.androidMessage);
							return;
						}
					}

					//アップロードを開始する
					doUpload(0);
				}else {
					//履歴の追加
					PostMediaData data = mediaList.get(0);
					// makeHashMap is built here only to read the title.
					String title = makeHashMap(data.uri).get("title");
					Uri uri = data.uri;
					int fileType = historyFileType(data);
					addPostHistory(title,uri,fileType,false,PostHistoryData.PostError);

					//シークバーを隠す
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							hideSentProgressView();
						}
					},0);
					host.setSending(false);
					isSending = false;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							displayAlertForPost(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							},new DialogInterface.OnCancelListener(){
								public void onCancel(DialogInterface dialog) {

								}
							});
						}
					},50);
				}
			}
		});
	}

	/**
	 * Not cancellable; OK opens the store link in a new task and removes this task one second
	 * later.
	 */
	private void displayVersionAlert(final Activity activity, String message){

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("NHKスクープBOX")
				.setCancelable(false)
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//ストアに遷移
						Uri uri = Uri.parse(InitialInfoManager.shared().initialInfo.androidStoreURL);
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);


						//1秒後に終了
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								activity.finishAndRemoveTask();
							}
						},1000);

					}
				}).show();
	}

	/**
	 * Not cancellable; OK ends the whole process through System.exit.
	 */
	private void displayStoreAlert(Activity activity,String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("NHKスクープBOX")
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						System.exit(0);
					}
				}).show();
	}

	/**
	 * A failed dismiss still drops the dialog reference, and any exception from the host's
	 * setSending is swallowed.
	 */
	private void clearSentProgressView() {
		try{
			if( progressDialog != null ){
				progressDialog.dismiss();
				progressDialog = null;
			}
		}catch(Exception e) {
			progressDialog = null;
		}

		try{
			host.setSending(false);
		}catch(Exception e) {
		}
	}

	private void hideSentProgressView(){
		if( progressBarHandler != null ) {
			progressDialog.cancel();
		}
	}

	/**
	 * Registers this form as the cancel callback, which arrives in onNotifyTappedCancelButton.
	 */
	private void prepareProgressBaseView(){
		progressDialog = ProgressDialog.newInstance();
		progressDialog.show(activity.getSupportFragmentManager(),"Tag");
		progressDialog.setCancelCallback(this);
		progressDialog.setCancelButton(true);
	}

	/**
	 * Created on the thread that builds the form; progress from the upload callback is posted here
	 * so the dialog is updated on that thread.
	 */
	Handler progressBarHandler = new Handler();

	/**
	 * Shows the 1-based position such as "2 / 5", the file's image, a bar reset to 0 and the
	 * cancel button.
	 */
	private void setupProgressBarInNewFile(PostMediaData postMediaData,
										   int selectedNo,
										   int mediaNum ) {

		//進捗表示
		String message = String.format("%d / %d",selectedNo ,mediaNum);
		progressDialog.setMessage(message);

		//サムネイル
		progressDialog.setImage(postMediaData.uri);
		progressDialog.setProgress(0);

		progressDialog.setCancelButton(true);
	}

	/**
	 * Ends a send: closes progress, clears the draft store and the media, empties title and
	 * comment and scrolls to the top. Name, mail, phone and place stay filled for the next post.
	 */
	public void clearAll() {
		clearSentProgressView();

		store.clear();

		//削除
		mediaList.clear();
		//表示更新
		updateThumbnailArea();

		//入力欄の復活
		titleEditText.setText("");

		commentEditText.setText("");

		isSending=false;

		((ScrollView)root.findViewById(R.id.share_post_detail_scroll_view)).fullScroll(View.FOCUS_UP);
	}

	private HttpSessionManager httpSessionManager;

	/**
	 * Replaced in doUpload with apiDomain followed by the path before any upload reads it.
	 */
	private String uploadUrl = "/upload/receive_app.php";

	/**
	 * currentTitle, currentUri and currentFileType describe the file in flight, for the history
	 * entry written on cancel.
	 */
	private String currentTitle;

	private Uri currentUri;

	private int currentFileType;

	/**
	 * Set by the cancel button; progressFromHttpSession returns its negation.
	 */
	private Boolean isTappedCancelSendingButton = false;

	private Handler doUploadHandler = new Handler();

	/**
	 * The pending start of the current file, kept so cancel can remove it during the three-second
	 * wait.
	 */
	private Runnable doUploadRunnable = null;

	/**
	 * Sends the file at index, which has to be in range. It schedules the progress switch, builds
	 * the fields and URL, records the current file and starts the upload after 3 s. Success logs
	 * history if the box is checked and sends index+1 after 50 ms, or after the last file clears
	 * the form and tells the host. Failure ends the chain with a history entry, the dialog
	 * dismissed and an alert.
	 */
	private void doUpload( int index) {
		//アップロード

		//選択判別
		PostMediaData mediaData = mediaList.get(index);
		//プログレス情報の切り替え
		final int tmpIndex = index;

		final PostMediaData tmpData = mediaData;

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setupProgressBarInNewFile(tmpData, tmpIndex + 1, mediaList.size());
			}
		}, 0);

		//ポストデータ作成
		final HashMap<String, String> map = makeHashMap(mediaData.uri);

		httpSessionManager = new HttpSessionManager();
		// apiDomain and the path are joined as they are, with no slash added.
		uploadUrl = InitialInfoManager.shared().initialInfo.apiDomain + "upload/receive_app.php";

		//キャンセルのためのタイトル保持
		currentTitle = map.get("title");
		currentUri = mediaData.uri;
		currentFileType = historyFileType(mediaData);
		//アップロード
		doUploadRunnable = new Runnable() {
			// Keeps the screen on for the send; each result clears the flag again 5 ms later.
			@Override
			public void run() {

				//フラグの設定
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				//POST送信の開始
				httpSessionManager.upload(
						activity.getApplicationContext(),
						uploadUrl,
						mediaData.uri,
						map,
						60000,
						60000,
						new HttpSessionManager.HttpSessionManagerCallback() {
							@Override
							public void resultFromHttpSession(int statusCode, String message) {
								//アップロード完了コール
								//スリープ状態抑止の解除
								Handler h = new Handler();
								h.postDelayed(new Runnable() {
									@Override
									public void run() {
										activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
									}
								}, 5);
								//画像かどうか

								int fileType = historyFileType(mediaData);

								// An exception in the success handling, such as from the history
								// write, is treated as a failed post.
								if (statusCode == HttpSessionResult.Success) {
									try {


										if( savePostHistoryButton.isChecked() ) {
											addPostHistory(map.get("title"), mediaData.uri, fileType, true, PostHistoryData.PostSuccess);
										}

										//次のアイテムの判定
										final int next = tmpIndex + 1;
										// Each following file also waits the 3 s start delay in
										// doUpload.
										if (next < mediaList.size()) {
											Handler handler = new Handler();
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													progressDialog.setCancelButton(true);
													doUpload(next);
												}
											}, 50);
										} else {
											//すべてのアップロードが終了した時点で
											Handler handler = new Handler();
											// clearAll is posted with 0 ms and onPostCompleted
											// with 100 ms, so the host hears of completion only
											// after the form is cleared.
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													//表示を消していく
													clearAll();
												}
											}, 0);


											handler = new Handler();
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													host.onPostCompleted();
												}
											}, 100);
										}
									} catch (Exception e) {
										//投稿履歴を登録しておく
										if( savePostHistoryButton.isChecked() ) {
											addPostHistory(map.get("title"), mediaData.uri, fileType, false, PostHistoryData.PostError);
										}
										//シークバーを隠す
										if (progressDialog != null) {
											try {
												progressDialog.dismiss();
											} catch (Exception e1) {
												progressDialog = null;

											}
										}

										host.setSending(false);
										isSending = false;
										displayAlert("投稿に失敗しました。");
									}

								} else {
									// The history entry and dismissal run after 500 ms but the
									// alert after 50 ms, so the alert is shown before the progress
									// dialog goes.
									final int ft = fileType;
									//通信失敗時の処理
									//投稿履歴を登録しておく
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {

											if( savePostHistoryButton.isChecked() ) {
												addPostHistory(map.get("title"), mediaData.uri, ft,false, PostHistoryData.PostError);
											}

											//シークバーを隠す
											if (progressDialog != null) {
												try {
													progressDialog.dismiss();
												} catch (Exception e) {
													progressDialog = null;

												}
											}
										}
									},500);



									//失敗の警告
									handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											host.setSending(false);
											isSending = false;
											displayAlert("投稿に失敗しました。");
										}
									}, 50);
								}
							}

							@Override
							public boolean progressFromHttpSession(int uploadedSize, int totalSize) {

								// The product is taken in long: 30,000,000 of 120,000,000 bytes
								// gives 25, while int arithmetic would overflow for any
								// uploadedSize above 21,474,836.
								final int progress = (int) ((uploadedSize * 100L) / totalSize);

								progressBarHandler.post(new Runnable() {
									@Override
									public void run() {
										progressDialog.setProgress(progress);
									}
								});

								return !isTappedCancelSendingButton;
							}
						});
			}
		};
		// Every file, the first included, starts 3000 ms after doUpload is called.
		long delay = 3000;
		doUploadHandler.postDelayed(doUploadRunnable,delay);
	}

	/**
	 * The history's file type for a media item: PostHistoryData codes photos and movies 0 and 1,
	 * PostMediaData 1 and 2.
	 */
	private static int historyFileType(PostMediaData mediaData) {
		// Any type other than Photo, one never set included, is logged as a movie.
		return (mediaData.mediaType == PostMediaData.Photo) ? PostHistoryData.Photo : PostHistoryData.Movie;
	}

	/**
	 * Stamps the entry to the minute in the default time zone and appends it through
	 * PostHistoryDataManager.
	 */
	private void addPostHistory(String fileTitle ,Uri uri,int fileType,boolean isSentSuccess ,int postResultCode) {
		//投稿履歴に追加

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Date date = new Date( System.currentTimeMillis());
		String strDate = sdf.format(date);

		PostHistoryDataManager.shared().addPostHistoryDataList(activity,strDate,fileTitle,uri,fileType,isSentSuccess,postResultCode,null);


	}

	/**
	 * Only name, mail and phone are kept here; title, comment and place live in the draft store.
	 */
	private void savePostSettings() {
		PostSettings postSettings = new PostSettings();
		postSettings.name = nameEditText.getText().toString();
		postSettings.mailAddress = mailAddressEditText.getText().toString();
		postSettings.phoneNumber = phoneNumberEditText.getText().toString();
		SettingsManager.shared().setPostSettings(postSettings);
	}

	/**
	 * The flag makes the next progress callback return false, and the pending start is removed so
	 * a file still in its 3 s wait never begins.
	 */
	@Override
	public void onNotifyTappedCancelButton() {
		isTappedCancelSendingButton = true;
		//アップロードがキャンセルされた時の処理
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				if( progressDialog != null ) {
					progressDialog.setCancelButton(false);
				}
			}
		}, 0);


		// httpSessionManager exists once doUpload has run, so a cancel before that records
		// nothing; the cancel entry is written whatever the history box says.
		if( httpSessionManager != null) {
			httpSessionManager.cancelUpload();
			//投稿履歴を登録しておく
			addPostHistory(currentTitle,currentUri,currentFileType,false,PostHistoryData.PostCancel);
		}
		if( progressDialog != null ) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {}
		}
		if( doUploadRunnable != null ){
			doUploadHandler.removeCallbacks(doUploadRunnable);
			doUploadRunnable = null;
		}
		host.setSending(false);
		isSending=false;
		displayAlert("投稿をキャンセルしました。");
	}
}
