/*
 * Relays requests from one caller to the GET and upload tasks and passes their results back
 * through a single HttpSessionManagerCallback. get and upload store the callback, start a task
 * with this manager as the task's callback, and report PamarametorError at once if the task cannot
 * be started. The relay methods forward the result code and pass data only on Success.
 */
package jp.co.calrotec.framework.net;

import android.content.Context;
import android.net.Uri;

import java.net.URL;
import java.util.HashMap;

public class HttpSessionManager implements HttpGetTask.HttpGetTaskCallbacks, HttpUploadTask.HttpUploadTaskCallback{
	
	/*
	 * member
	 */
	private	HttpSessionManagerCallback	callback;
	private boolean	convertJsonObject;
	private boolean	isInConnection;
	/**
	 * Holds the most recent upload task so cancelUpload can reach it; each upload call replaces
	 * it.
	 */
	private HttpUploadTask httpUploadTask = null;

	/**
	 * アップロードタスクをキャンセルする
	 */
	public void cancelUpload() {
		
		if (httpUploadTask != null) {
			// cancel(true) makes the upload loop stop after its current block, and AsyncTask then
			// runs onCancelled instead of onPostExecute, so no result reaches the callback.
			httpUploadTask.cancel(true);
		}
	}
	
	/**
	 * Getリクエストを送信する
	 * @param address
	 * @param headerFields
	 * @param callback
	 */
	public void get(String address, HashMap<String,String> headerFields,	int timeoutDisconnectInterval, int timeoutTotalInterval,	HttpSessionManagerCallback callback) {
		try {
			// get and upload share this one field, so a later call redirects the results of a
			// request still running to the newest callback.
			this.callback			= callback;
			this.convertJsonObject	= convertJsonObject;
			// new URL throws on a malformed address before any task starts, and the catch reports
			// PamarametorError on the caller's thread.
			new HttpGetTask(this,	timeoutDisconnectInterval, timeoutTotalInterval,	headerFields).execute(new URL(address));
		
		} catch (Exception e) {
			callback.resultFromHttpSession(HttpSessionResult.PamarametorError, null);
		}
	}
	
	
	/**
	 * アップロードを送信する
	 * @param address
	 * @param sendDataUri
	 * @param postData
	 * @param timeoutDisconnectInterval
	 * @param timeoutTotalInterval
	 * @param callback
	 */
	public void upload(Context context, String address, Uri sendDataUri, HashMap<String,String> postData, int timeoutDisconnectInterval, int timeoutTotalInterval,	HttpSessionManagerCallback callback) {
		try {
			this.callback			= callback;
			this.httpUploadTask		= new HttpUploadTask(this, context, sendDataUri, postData, timeoutDisconnectInterval, timeoutTotalInterval);
			this.httpUploadTask.execute(new URL(address));
		
		} catch (Exception e) {
			callback.resultFromHttpSession(HttpSessionResult.PamarametorError, null);
		}
	}	
	

	/**
	 * Httpセッションマネージャのコールバック
	 */
	public interface HttpSessionManagerCallback {
		
		/**
		 * 非同期処理の結果を通知
		 * @param resultCode 結果コード
		 * @param stringData 文字列
		 */
		void	resultFromHttpSession(int resultCode, String stringData);
		
		/**
		 * 進捗を通知
		 * @param current
		 * @param max
		 */
		boolean progressFromHttpSession(int current, int max);
	}	
	
	

	/**
	 * HttpGetTaskからのコールバックを中継
	 */
	@Override
	public void onNotifyResultFromHttpGetTask(int resultCode, String string) {

		if (resultCode != HttpSessionResult.Success) {			
			// Failure codes carry no data, so an upload's ResponseStatusError loses its status
			// digits here.
			callback.resultFromHttpSession(resultCode, null);
			return;
		} else {				
			callback.resultFromHttpSession(HttpSessionResult.Success, string);
		}
	}

	/**
	 * HttpUploadTaskからのコールバックを中継
	 */
	@Override
	public void resultFromHttpUploadSession(int resultCode, String stringData) {

		if (resultCode != HttpSessionResult.Success) {			
			callback.resultFromHttpSession(resultCode, null);
			return;
		} else {				
			callback.resultFromHttpSession(HttpSessionResult.Success, stringData);
		}
	}
	
	/**
	 * HttpUploadTaskからのコールバックを中継
	 */
	@Override
	public boolean onNotifyProgressChanged(int current, int max) {
		// Without a callback this returns false, which stops the upload.
		boolean isContinue = false;
		if (callback != null) isContinue = callback.progressFromHttpSession(current, max);
		return isContinue;
	}
	
	
}
