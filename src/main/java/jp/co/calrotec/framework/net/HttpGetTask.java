/*
 * Runs one HTTP GET off the main thread and hands the body text to a callback on the main thread.
 * doInBackground passes the first URL to downloadText, which applies the two timeouts and any
 * request headers, connects, and reads a 200 response as UTF-8. Any other status, and any
 * exception, yields null. onPostExecute then turns the result into a code from HttpSessionResult
 * before calling back.
 */
package jp.co.calrotec.framework.net;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class HttpGetTask extends AsyncTask<URL, Void, String> {
		
	/*
	 * preference
	 */
	HttpGetTaskCallbacks callback;
	
	
	/**
	 *  接続タイムアウト [ms] 
	 */
	int timeoutDisconnectInterval;
	
	/**
	 * 通信タイムアウト [ms] 
	 */
	int timeoutTotalInterval;
	
	/**
	 * request header
	 */
	HashMap<String,String> headerFields;
	
		
	/**
	 * コンストラクタ
	 * @param callback
	  * @param timeoutDisconnectInterval 接続タイムアウト [ms] 
	 * @param timeoutTotalInterval 通信タイムアウト [ms] 
	 * @param headerFields
	 */
	public HttpGetTask(HttpGetTaskCallbacks	callback,	int	timeoutDisconnectInterval,	int	timeoutTotalInterval,	HashMap<String,String>	headerFields) {
		
		// setup preference
		this.callback				= callback;
		// Both values go to HttpURLConnection in milliseconds, where 0 means wait without limit.
		this.timeoutDisconnectInterval	= timeoutDisconnectInterval;
		this.timeoutTotalInterval	= timeoutTotalInterval;
		// May be null, in which case no extra request headers are set.
		this.headerFields			= headerFields;
	}

	/**
	 * コールバック用のインターフェース
	 */
	public interface HttpGetTaskCallbacks {
		
		/**
		 * 非同期処理の結果を通知
		 * @param resultCode 結果コード
		 * @param result 文字列
		 */
		void onNotifyResultFromHttpGetTask(int resultCode,	String result);
	}		
	
	
	/**
	 * 通信結果をを通知
	 */
	@Override
	protected void onPostExecute(String result) {
		
		// With no callback the result is simply dropped.
		if (callback == null) return;
		
		// A 200 response with an empty body gives "", so it is reported as ConnectionError, the
		// same as a null from a failure.
		int resultCode = (result != null && 0 < result.length())
						? HttpSessionResult.Success
						: HttpSessionResult.ConnectionError;
		
		callback.onNotifyResultFromHttpGetTask(resultCode,	result);		
	}

	
	/**
	 * 通信処理
	 */
	@Override
	protected String doInBackground(URL... urls) {
				
		// Only the first URL is used, and at least one must be passed.
		return 	downloadText(urls[0]);
	}
	
	private String downloadText(URL url){
		
		StringBuilder responseBuilder = new StringBuilder();
		HttpURLConnection connection = null;
		
		try {
			
			// openConnection does not contact the server yet, so the timeouts and headers must be
			// set before connect.
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(timeoutDisconnectInterval);//接続タイムアウト
			connection.setReadTimeout(timeoutTotalInterval);//通信全体のタイムアウト
			if (headerFields != null) {
				for (Map.Entry<String, String> item : headerFields.entrySet()) {
					String key		= item.getKey();
					String value	= item.getValue();
					connection.setRequestProperty(key,	value);
				}
			}	
			connection.connect();
			
			//通信成功
			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
				
				InputStream is = connection.getInputStream();
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				
				String line;
				// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
				while((line = br.readLine()) != null){
					responseBuilder.append(line);
				}
				br.close();
				isr.close();
				is.close();					
				return responseBuilder.toString();
				
			//通信失敗
			} else {
				// A non-200 status returns null, which the caller cannot tell apart from a network
				// failure.
				return null;
			}			
		}catch(MalformedURLException e){
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (ProtocolException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			// Every exception, checked or runtime, ends as a null result.
			return null;
		}finally{
			//クリーンアップ
			if(connection != null){
				// Runs on every path, including the early returns inside the try.
				connection.disconnect();
			}
		}		
	}	

}
