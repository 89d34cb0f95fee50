/*
 * Deletes what is inside two WebView storage directories that sit beside the app's files
 * directory, and keeps the directories themselves. The public entry point clears each named
 * directory in turn. The helper lists each directory's entries and hands each one to a recursive
 * delete, which empties subdirectories depth-first before removing them.
 */
package jp.co.calrotec.framework.webview;

import android.app.Activity;

import java.io.File;

public class WebViewSupport {

    /**
     * アプリ直下の app_webview と cache/WebView ディレクトリの中身を削除し、
     * webviewを利用した際に追加されるファイルを削除する。
     * @param activity
     */
    public static void deleteChromeFileInWebviewStorage(Activity activity) {
        clearApplicationData(activity, "app_webview");
        clearApplicationData(activity, "cache/WebView");
    }

    private static void clearApplicationData(Activity activity, String dirName) {
        File fileDir = activity.getFilesDir();
        // The parent of the files directory is the app's data directory, so dirName is resolved
        // under it, e.g. "cache/WebView" becomes a cache subfolder there.
        File appDataDir = new File(fileDir.getParent());
        File cacheDir = new File(appDataDir, dirName);
        if (cacheDir.exists()) {
            String[] children = cacheDir.list();
            for (String s : children) {
                File f = new File(cacheDir, s);
                deleteFiles(f);
            }
        }
    }

    /**
     * fileかディレクトリを削除する。ディレクトリが指定された場合は、その中のすべてを削除する。
     * @param f　削除対象
     * @return 削除したらtrue
     */
    private static boolean deleteFiles(File f) {
        // File.delete cannot remove a non-empty directory, so the children are deleted first.
        if (f != null && f.isDirectory()) {
            String[] children = f.list();
            for (int i = 0; i < children.length; i++) {
                File fc = new File(f, children[i]);
                deleteFiles(fc);
            }
        }
        return f.delete();
    }
}
