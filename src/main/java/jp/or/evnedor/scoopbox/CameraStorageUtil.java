package jp.or.evnedor.scoopbox;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

class CameraStorageUtil {

	// コンストラクタをprivateにして、newしたくない場合
	private CameraStorageUtil() {
	}

	/** Create a File for saving an image or a video */
	public static File getOutputMediaFile(String extention) {
		File mediaFile = null;
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		File mediaStorageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			if (extention != null) {
				// A null extension makes the method return null even when the directory exists, so
				// callers must treat null as no file.
				mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ "SCOOPBOX_" + timeStamp + "." + extention);
			}
		} else {
			Log.d("MyCameraApp", "failed to create directory");
		}

		// Null when the DCIM directory could not be created or no extension was given.
		return mediaFile;
	}

}
