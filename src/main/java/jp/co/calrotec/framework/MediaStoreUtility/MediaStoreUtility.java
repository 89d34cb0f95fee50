/*
 * Copies a local photo or video into the shared MediaStore under DCIM. A pending entry is inserted
 * (a video table entry for extension "mp4", an image table entry with type image/jpeg otherwise),
 * the file bytes are streamed into it, and the pending flag is then cleared so it appears in the
 * gallery. Returns the file name used, or null after a failed copy, in which case the entry is
 * deleted.
 */
package jp.co.calrotec.framework.MediaStoreUtility;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import jp.co.calrotec.framework.stringutil.StringUtil;

public class MediaStoreUtility {
	public static String addMediaStore(final Activity activity, final String filepath, final String fileExtension, final String subfolder) {

		ContentValues movContent  = new ContentValues();
		if(fileExtension.equals("mp4")) {
			// A null subfolder places the file directly in "DCIM/".
			movContent.put(MediaStore.Video.VideoColumns.RELATIVE_PATH,"DCIM/" + ((subfolder==null) ? "" : subfolder));
		}else   {
			movContent.put(MediaStore.Images.ImageColumns.RELATIVE_PATH,"DCIM/" + ((subfolder==null) ? "" : subfolder));
		}
		final String DST_FILE_NAME = StringUtil.getFilenameFromPath(filepath);
		movContent.put(MediaStore.MediaColumns.TITLE,              DST_FILE_NAME);
		movContent.put(MediaStore.MediaColumns.DISPLAY_NAME,       DST_FILE_NAME );
		movContent.put(MediaStore.MediaColumns.MIME_TYPE,           fileExtension.equals("mp4") ? "video/mp4" : "image/jpeg");

		if(fileExtension.equals("mp4")) {
			// DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, hence the division only on
			// the first.
			movContent.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
			movContent.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
			// IS_PENDING 1 hides the entry from other apps until the copy completes.
			movContent.put(MediaStore.Video.Media.IS_PENDING, 1);
		}else   {
			movContent.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
			movContent.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			movContent.put(MediaStore.Images.Media.IS_PENDING, 1);
		}

		Uri uri = activity.getContentResolver().insert(
				fileExtension.equals("mp4") ?
						MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
						: MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
				movContent
		);

		File file = new File(filepath);
		try (ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(uri,"w");
			 FileOutputStream writeStream = new FileOutputStream(pfd.getFileDescriptor());
			 FileInputStream readStream = new FileInputStream(file)) {
			int bufferSize = 8192;
			byte[] buffer = new byte[bufferSize];
			int readLength = 0;
			// Copies in 8192-byte chunks until read() returns -1 at end of file.
			while ((readLength = readStream.read(buffer)) > 0) {
				writeStream.write(buffer, 0, readLength);
			}

		} catch (Exception e) {
			// The unfinished entry is removed, so no pending entry is left behind.
			if (uri != null) {
				// An exception here, including a null uri making openFileDescriptor() throw, ends
				// the method before the pending flag is cleared.
				activity.getContentResolver().delete(uri, null, null);
			}
			return null;
		}

		// Only IS_PENDING is sent in the update; the IS_PENDING column is the same for the video
		// and image tables, so this line works for both.
		movContent.clear();
		movContent.put(MediaStore.Video.Media.IS_PENDING, 0);
		activity.getContentResolver().update(uri, movContent, null, null);

		return DST_FILE_NAME;
	}

}
