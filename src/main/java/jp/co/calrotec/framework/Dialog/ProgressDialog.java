/*
 * Shows a cancellable upload progress dialog only after a 450 ms delay, so short tasks never flash
 * a dialog. show() records the call time and posts the real display; cancel() records the stop
 * time, which the delayed display checks so a dialog cancelled first is never added. Once the
 * dialog has appeared it stays for at least 300 ms before dismissal. A message or image set before
 * onStart() has found the views is kept in fields and applied there. The cancel button reports
 * taps through the registered callback and is disabled once progress reaches 95.
 */
package jp.co.calrotec.framework.Dialog;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;

import jp.or.evnedor.scoopbox.R;

public class ProgressDialog extends DialogFragment{
	private static final int DELAY_MILLISECOND = 450;
	private static final int SHOW_MIN_MILLISECOND = 300; /// 表示する最小時間

	private String mMessage = ""; /// ダイアログ初期化前にメッセージを設定されていた場合に取っておく
	private Uri mImageUri; /// ダイアログ初期化前に画像を設定されていた場合に取っておく
	private TextView mProgressMessage;
	private ProgressBar mProgressBar;
	private ImageView mImageView;
	private ImageButton mImageButton;

	private long mStartMillisecond;
	private long mStopMillisecond;
	private boolean mStartedShowing;
	/**
	 * Set when the delayed super.show() threw, so the caller can check this flag and retry showing
	 * later.
	 */
	private boolean mStoppedByIllegalStateException = false;

	private String initialMessage;

	public static ProgressDialog newInstance(){
		return new ProgressDialog();
	}

	public boolean isStoppedByIllegalStateException(){
		return mStoppedByIllegalStateException;
	}

	///cacelボタンが押された時のコールバック
	public interface ProgressDialogCallback {
		public void onNotifyTappedCancelButton();
	}
	private ProgressDialogCallback callback;


	public void setCancelCallback(ProgressDialogCallback _callback){
		callback = _callback;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // AlertDialog プロダクト クラスを生成します。
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
	    // The dialog is built from this inflated layout; the widgets inside are looked up in
	    // onStart(), not here.
	    View view = layoutInflater.inflate(R.layout.progress_dialog, null);
	    builder.setView(view);


        return builder.create();
    }


    @Override
	public void onStart(){
    	super.onStart();

		// ダイアログ外をタッチしてもダイアログが閉じないようにする
	    getDialog().setCanceledOnTouchOutside(false);
	    // 戻るボタンが押されても戻らないようにする
	    getDialog().setCancelable(false);

	    // These lookups run on each start; until the first one, the widget fields are null, and
	    // setMessage(), setImage(), setProgress() and cancel() branch on that.
	    mProgressBar = getDialog().findViewById(R.id.post_view_detail_progressbar);
	    mProgressMessage = getDialog().findViewById(R.id.post_view_detail_progress_message);
	    mProgressMessage.setText(mMessage);

	    mImageView = getDialog().findViewById(R.id.post_view_detail_progress_current_thumbnail);
	    if(mImageUri != null){
		    Glide.with(getActivity())
				 .load(mImageUri)
				 .into(mImageView);
	    }


		mImageButton = getDialog().findViewById(R.id.post_view_detail_cancel_upload);
		mImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (callback != null) {
					callback.onNotifyTappedCancelButton();
				}
			}
		});

    }

	/**
	 * Returns at once; the dialog is added 450 ms later through a Handler bound to the calling
	 * thread's Looper.
	 */
	@Override
	public void show(final FragmentManager manager, final String tag){
		/// この呼び出し時刻を記録しておく
		mStartMillisecond = System.currentTimeMillis();
		mStartedShowing = false;
		/// showされるまでは十分に遅い時刻とする
		mStopMillisecond = Long.MAX_VALUE;
		mStoppedByIllegalStateException = false;

		/// DELAY_MILLISECOND 後に表示を開始する
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				/// 表示を開始する時、既にダイアログが cancel 済ならば何もしない
				if (mStopMillisecond > System.currentTimeMillis()) {
					showDialogAfterDelay(manager, tag);
				}
			}
		}, DELAY_MILLISECOND);
	}

	public void showDialogAfterDelay(final FragmentManager manager, final String tag){
		/// DialogFragmentのshowまで行うと、IllegalStateExceptionが発生しうる。
		/// この場合、記録しておいて後から再トライできるようにする。

		try {
			/// 表示を開始したことを記録する
			mStartedShowing = true;
			// The fragment is always added under the tag "ProgressDialog"; the tag argument is not
			// passed on.
			super.show(manager, "ProgressDialog");
		} catch (IllegalStateException e) {
			mStoppedByIllegalStateException = true;
			// Nothing was added, so a later cancel() has nothing to dismiss.
			mStartedShowing = false;
			Log.e("ProgressDialog", "IllegalStateException is occured");
		}
	}

	public void cancel(){
		/// この呼び出し時刻を記録しておく
		mStopMillisecond = System.currentTimeMillis();

		/// ダイアログを表示開始しているならば実際の処理を行う
		if(mStartedShowing){
			// mProgressBar is still null when super.show() has run but onStart() has not, so a
			// delayed dismissal is used instead.
			if (mProgressBar != null) {
				cancelWhenShowing();
			} else {
				cancelWhenNotShowing();
			}
		}
	}

	private void cancelWhenShowing(){
		/// 短い時間で cancel 予約された場合、短くとも一定時間表示されるようにする
		if (mStopMillisecond < mStartMillisecond + DELAY_MILLISECOND + SHOW_MIN_MILLISECOND) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissAllowingStateLoss();
				}
			}, SHOW_MIN_MILLISECOND);
		} else {
			dismissAllowingStateLoss();
		}
	}

	private void cancelWhenNotShowing(){
		/// 表示前に cancel 予約された場合
		/// 一応タイマーは起動しておく
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissAllowingStateLoss();
			}
		}, SHOW_MIN_MILLISECOND);
	}

	public void setMessage(final String message){
		if(mProgressMessage == null){
			mMessage = message;
		}else {
			mProgressMessage.setText(message);
		}
	}

	public void setImage(final Uri uri){
		if(mImageView == null){
			mImageUri = uri;
		} else {
			Glide.with(getActivity())
				.load(uri)
				.into(mImageView);
		}
	}

	/**
	 * プログレスバーに現在位置を渡します
	 * @param progress 現在の進捗位置(0-100)
	 */
	public void setProgress(final int progress){
	    if(mProgressBar != null) {
	        // Posting to the bar's view thread lets upload code report progress from a background
	        // thread.
	        mProgressBar.post(new Runnable() {
	            @Override
	            public void run() {
                    mProgressBar.setProgress(progress);
                }
            });
        }

	    //  アップロード完了直前で、キャンセルができない
		if (progress >= 95) {
			setCancelButton(false);
		}
	}


	public void setCancelButton(final boolean visibility){
        if(mImageButton != null) {
        	if (visibility) {
				mImageButton.setEnabled(true);
				// A fully transparent filter shows the icon normally; the translucent one below
				// greys it out while disabled.
				mImageButton.setColorFilter(0x00FEFEFE);
			} else {
				mImageButton.setEnabled(false);
				mImageButton.setColorFilter(0xAAFEFEFE);
			}
        }
    }
}
