/*
 * Static helpers for content and file URIs and local files: the size a content provider reports,
 * an extension taken from the MIME type or from the path, and recursive deletion of a directory
 * tree.
 */
package jp.co.calrotec.framework.FileUtil;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtil {
    /**
     * コンテンツプロバイダからけファイルサイズを取り出します
     */
    public static long getFileSize(Context context, Uri uri) {
        // Stays 0 when the query returns no cursor or no row, so 0 also means the size is unknown.
        long contentLength = 0;

        String[] column = {OpenableColumns.SIZE};
        Cursor cursor = context.getContentResolver().query(uri,
                column, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contentLength = cursor.getLong(0);
            }

            cursor.close();
        }

        return contentLength;
    }

    public static String getFileExtension(Context context, Uri uri) {
        String extension;

        // The URI must have a scheme; content URIs are resolved by MIME type, all others by path.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Returns null when the provider reports no type or the type has no known extension.
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            //If scheme is a File
            //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());

        }

        return extension;
    }

    public static void deleteFiles(final String path, boolean isDeleteTarget) {
        deleteFiles(new File(path), isDeleteTarget);
    }

    /**
     * Deletes depth first so each directory is emptied before its own delete; with isDeleteTarget
     * false the contents are removed but the top directory or file is kept.
     */
    public static void deleteFiles(final File target, boolean isDeleteTarget) {
        /* sub directory */
        if (target.isDirectory()) {
            File[] files = target.listFiles();
            for (File file : files) {
                // Children are always deleted, whatever flag the top call passed.
                deleteFiles(file, true);
            }
        }

        /* for this directory/file */
        if (isDeleteTarget) {
            target.delete();
        }
    }
}
