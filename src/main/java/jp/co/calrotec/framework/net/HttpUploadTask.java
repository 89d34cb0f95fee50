/*
 * Uploads the content at a Uri as a multipart/form-data POST in the background. upload writes one
 * text part per postData entry, then a file part streamed from the content resolver in 1024-byte
 * blocks, then the closing boundary. It reports progress after the header, after each block and
 * after the tail, and it stops with "" when the callback returns false or the task is cancelled. A
 * 200 response returns the body, while any other status returns its digits and sets isStatusError,
 * which onPostExecute reads to choose the code.
 */
package jp.co.calrotec.framework.net;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import jp.co.calrotec.framework.FileUtil.FileUtil;

public class HttpUploadTask extends AsyncTask<URL, Void, String> {

	private static final String	TWO_HYPHEN	= "--";
	private static final String EOL			= "\r\n";
	/**
	 * Computed once per class load as the hex of a new Random's hashCode, so every upload in the
	 * process uses the same boundary.
	 */
	private static final String BOURDARY	= String.format("%x", new Random().hashCode());
	private static final String CHARSET		 = "UTF-8";

	/**
	 * Shared between the background upload and onCancelled, which runs on the main thread.
	 */
	private HttpURLConnection connection = null; 
	/**
	 * Set only when a non-200 status is read.
	 */
	private boolean isStatusError = false;
	

	/*
	 * preference
	 */
	HttpUploadTaskCallback callback;
	Context context;
	
	
	/**
	 *  接続タイムアウト [ms] 
	 */
	int timeoutDisconnectInterval;
	
	/**
	 * 通信タイムアウト [ms] 
	 */
	int timeoutTotalInterval;
	
	/**
	 * post data
	 */
	HashMap<String, String>	postData;

	/**
	 * 送信データ
	 */
	Uri	sendDataUri;
	
		
	/**
	 * コンストラクタ
	 * @param callback
	 * @param context
	 * @param sendDataUri
	 * @param postData
	  * @param timeoutDisconnectInterval 接続タイムアウト [ms] 
	 * @param timeoutTotalInterval 通信タイムアウト [ms] 
	 */
	public HttpUploadTask(HttpUploadTaskCallback callback,	Context context, Uri sendDataUri,	HashMap<String, String> postData,	int timeoutDisconnectInterval,	int timeoutTotalInterval) {
		
		// setup preference
		this.callback				= callback;
		this.timeoutDisconnectInterval	= timeoutDisconnectInterval;
		this.timeoutTotalInterval	= timeoutTotalInterval;
		this.postData				= postData;
		this.sendDataUri			= sendDataUri;
		this.context				= context;
	}

	/**
	 * コールバック用のインターフェース
	 */
	public interface HttpUploadTaskCallback {
		
		/**
		 * 非同期処理の結果を通知
		 * @param resultCode 結果コード
		 * @param stringData 文字列
		 */
		void resultFromHttpUploadSession(int resultCode, String stringData);
		
		/**
		 * 進捗通知のコールバック
		 * @param current
		 * @param max
		 */
		boolean onNotifyProgressChanged(int current, int max);
	}		
	
	
	/**
	 * 通信結果をを通知
	 */
	@Override
	protected void onPostExecute(String result) {
		
		// Cancelled or failed uploads return "", so they are reported as ConnectionError. A
		// non-200 status comes back as its digits and is reported as ResponseStatusError.
		if (callback != null) {
			// isStatusError is tested first, since the status digits are non-empty and would
			// otherwise count as Success.
			int resultCode = isStatusError ? HttpSessionResult.ResponseStatusError
							: (result != null && 0 < result.length())
							? HttpSessionResult.Success
							: HttpSessionResult.ConnectionError;			
			callback.resultFromHttpUploadSession(resultCode, result);
		}
	}

	@Override
	protected void onCancelled() {
		
		// Disconnecting from the main thread ends a connection the background upload may still be
		// writing to.
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
	
	/**
	 * 通信処理
	 */
	@Override
	protected String doInBackground(URL... urls) {
				
		// Only the first URL is used.
		return 	upload(urls[0]);
	}
	
	/**
	 * アップロード処理
	 * @param url
	 */
	public String upload(URL url) {
		
		InputStream is				= null;
		BufferedReader br			= null;
		DataOutputStream dos		= null;
		StringBuilder responseBuilder = new StringBuilder();
		String responseString		= "";
				
		// ポストデータをセット
		StringBuilder headBuilder	= new	StringBuilder();
		// postData must not be null; each entry becomes a part made of a boundary line, a
		// Content-Disposition with its name, a blank line, the value and CRLF.
		for (Map.Entry<String, String> item : postData.entrySet()) {
			
			String key	= item.getKey();
			String value= item.getValue();
			
			// name属性セット
			headBuilder.append(String.format("%s%s%s",	TWO_HYPHEN,	BOURDARY,	EOL));
			headBuilder.append(String.format("Content-Disposition: form-data; name=\"%s\"%s",	key,	EOL));
			headBuilder.append(EOL);
			headBuilder.append(value);	    	
			headBuilder.append(EOL);
		}
		
		// bodyセット 共通ヘッダ部
		headBuilder.append(String.format("%s%s%s",	TWO_HYPHEN,	BOURDARY,	EOL));
		
		// mimetype 
		String fileName = "filename." + FileUtil.getFileExtension(context, sendDataUri);
		// The filename is "filename." followed by the getFileExtension result, written without quotes.
		headBuilder.append(String.format("Content-Disposition: form-data; name=\"file\"; filename=%s%s",	fileName, EOL));
		headBuilder.append(String.format("Content-Type: application/octet-stream%s",	EOL));
		// The size from FileUtil feeds both the part's Content-Length and totalLength below.
		long bodyLength = FileUtil.getFileSize(context, sendDataUri);
		headBuilder.append(String.format("Content-Length: %d%s%s",	bodyLength,	EOL,	EOL));

		
		// bodyセット 終端ヘッダ部
		StringBuilder tailBuilder = new	StringBuilder();
	    // The leading CRLF ends the file bytes, and "--boundary--" closes the multipart body.
	    tailBuilder.append(String.format("%s%s%s%s%s",	EOL,	TWO_HYPHEN,	BOURDARY, TWO_HYPHEN,	EOL));
	    
			    
		try {
				
			// 送信バイト サイズ
			byte[] headData	= headBuilder.toString().getBytes(CHARSET);		
			// Example: a 200-byte header, a 5000-byte file and an 8-character boundary (tail
			// 2+2+8+2+2=16) give 5216.
			int totalLength	= (int)(headData.length	+ bodyLength + tailBuilder.length());
				
			
			connection = (HttpURLConnection) url.openConnection(); // open connection with HTTP
			connection.setDoInput(true);// enable inputs
			connection.setDoOutput(true);// enable outputs
			connection.setUseCaches(false);// disable caching
			
			connection.setChunkedStreamingMode(totalLength);
			
			connection.setRequestMethod("POST");// send request method
			connection.setRequestProperty("Connection",	"Keep-Alive");
			connection.setRequestProperty("Content-Type",	String.format("multipart/form-data; boundary=%s",	BOURDARY));
			connection.setRequestProperty("Content-Length",	String.valueOf(totalLength));
			connection.connect();
			
			dos = new DataOutputStream(connection.getOutputStream());
			is = null;
			int readLength	=	0;

			dos.write(headData);
			dos.flush();
			// Progress starts with the header, e.g. 200 of 5216.
			readLength += headBuilder.length();
		
			
			// upload progress callback
			if (callback != null)
			{
				// Returning false here stops before any file bytes are sent; finally still
				// releases the stream and connection.
				if (!callback.onNotifyProgressChanged(readLength, totalLength))
				{
					return responseString;
				}
			}
			
			boolean isCanceld = false;
			// With no Uri the file part is left empty and only header and tail are sent.
			if (sendDataUri != null)
			{
				// bufサイズ セット
				int MAXSIZE				= 1024;
				byte[] buffer			= new byte[MAXSIZE];
							
				// データ セット				
				is = context.getContentResolver().openInputStream(sendDataUri);
				
				// ストリームの終端まで送信
				while (true) {

					int size = is.read(buffer, 0,	MAXSIZE);
	
					// read returns -1 at the end of the stream.
					if (size <= -1){
						break;
					}else {
						dos.write(buffer,	0, size);
						dos.flush();
						readLength += size;
					}
					
					// task cancel check
					if (isCancelled())
					{
						// Checked after each block so cancel(true) stops within 1024 bytes.
						isCanceld = true;
						break;
					}
					if (callback != null)
					{
						if (!callback.onNotifyProgressChanged(readLength, totalLength))
						{
							isCanceld = true;
							break;
						}
					}
				}				
			}
			
			// The tail is never written on this path, so the server receives an unfinished body
			// and "" is returned.
			if (isCanceld)
			{
				// リソース 解放
				if (dos != null) {
					dos.flush();
					dos.close();
					dos = null;
				}
				
				if (is != null) {
					is.close();
					is = null;
				}
				
				// http connect 切断
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
				// cancel
				return responseString;
			}
			
				
			// 終わり
			dos.writeBytes(tailBuilder.toString());
			dos.flush();
			dos.close();
			dos = null;
			// After the tail, readLength equals totalLength, e.g. 5216 of 5216.
			readLength += tailBuilder.length();
					
			// upload progress callback
			if (callback != null)
			{
				if (!callback.onNotifyProgressChanged(readLength, totalLength))
				{
					return responseString;
				}
			}				
			
			// ステータス コード
			int	httpStatusCode	= connection.getResponseCode();
			if (httpStatusCode == HttpURLConnection.HTTP_OK) {
				
				// サーバからの返答をstringbuilderに読み込む
				responseBuilder = new StringBuilder();
				br =new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String line;
				while ((line = br.readLine()) != null) {						
					// Each line gets CRLF appended, so the text keeps its line breaks.
					responseBuilder.append(String.format("%s%s",line,	EOL));
				}

				responseString = responseBuilder.toString();
			}else{	
				// For example a 500 response returns "500" with isStatusError set.
				responseString = String.valueOf(httpStatusCode);
				isStatusError = true;
			}
		    
		}catch(MalformedURLException e){
			
		} catch (IOException e) {
			
		} finally {
			
			// リソース 解放
			try {
				// Also runs on the early returns above, closing whatever is still open.
				if (br != null) {
					br.close();
				}
				
				if (dos != null) {
					dos.flush();
					dos.close();
				}
				
				if (is != null) {
					is.close();
				}
				
				// http connect 切断
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			}catch(IOException e) {
				e.printStackTrace();
			}
		}

		// Still "" after a caught IOException or MalformedURLException, which onPostExecute
		// reports as ConnectionError.
		return responseString;		
	}

	

}
