/*
 * Copies the bytes of a captured Image's first plane into a file, on whatever thread runs it, and
 * then reports RESULT_OK or RESULT_SAVE_FAILED to the ResultCallback. The bytes are written as
 * they are, which suits a JPEG image whose whole encoded data sits in plane 0. The saver closes
 * the image in every path that reaches the try block, so after construction it owns the image.
 */
package jp.co.calrotec.framework.CameraManager;

import android.media.Image;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 静止画保存処理ハンドラー
 */
public class StillImageSaver implements Runnable {

	/** 保存処理結果 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_SAVE_FAILED = -1;

	/** 保存結果コールバック */
	private ResultCallback resultCallback;

	/** キャプチャ画像 */
	private Image image;

	/** 出力ファイル名 */
	private String outputFilename;

	/**
	 * コンストラクタ
	 * @param image
	 * @param outputFilename
	 * @param resultCallback
	 */
	public StillImageSaver(Image image, String outputFilename, ResultCallback resultCallback){
		this.image = image;
		this.outputFilename = outputFilename;
		this.resultCallback = resultCallback;
	}

	@Override
	public void run() {
		Log.e("scoopbox", "onNotifySavePhotoIsFinished:");

		ByteBuffer buffer = this.image.getPlanes()[0].getBuffer();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);

		FileOutputStream output = null;
		try{
			output = new FileOutputStream(new File(this.outputFilename));
			output.write(bytes);
			this.resultCallback.onNotifySavePhotoIsFinished(StillImageSaver.RESULT_OK);

		} catch(IOException e){
			this.resultCallback.onNotifySavePhotoIsFinished(StillImageSaver.RESULT_SAVE_FAILED);

		} finally{
			// Closing the image frees its buffer even when the write failed. Any error while
			// closing the output stream is ignored.
			image.close();
			if(null != output){
				try{
					output.close();
				} catch(IOException e){
				}
			}
		}
	}

	/**
	 * ResultCallback
	 */
	public interface ResultCallback {

		/**
		 * ファイル保存完了時
		 * @param result 結果( コンスタント参照 )
		 */
		void onNotifySavePhotoIsFinished(int result);

	}
}
