/*
 * Answers, once per process, whether the public DCIM folder can be used, by creating it if missing
 * and writing and deleting a test file there. The singleton keeps the result in fields, and the
 * first call to canUseGetExternalStoragePublicDirectory() runs the check; later calls return the
 * cached flag.
 */
package jp.co.calrotec.framework.FileUtil;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ExternalFolderInfo {
    private static ExternalFolderInfo instance = new ExternalFolderInfo();

    private ExternalFolderInfo() {
    }

    public static ExternalFolderInfo shared() {
        return instance;
    }

    boolean canUseGetExternalStoragePublicDirectory = true;
    boolean alreadyCheckedCanUseGetExternalStoragePublicDirectory;
    private void checkCanUseGetExternalStoragePublicDirectory() {
        // Marked checked before the test runs, so the early return on a failed mkdirs() still
        // counts as a finished check.
        alreadyCheckedCanUseGetExternalStoragePublicDirectory = true;

        boolean enable = false;

        try
        {
            // ①DCIMフォルダを作る
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (!file.exists()) {
                // If the folder cannot be created, the result is false and no test file is tried.
                if (!file.mkdirs()) {
                    canUseGetExternalStoragePublicDirectory = false;
                    return;
                }
            }

            // ②そのフォルダに新規ファイルを作れるかテストする
            String filePath = file.getPath() + File.separator + "tmp_e8hhRGDkOoAX"; // SD Card 上に一意の名前でファイルを作成
            File tempFile = new File(filePath);
            tempFile.createNewFile();
            // Reached once createNewFile() returns without throwing, whether it created the file
            // or the file already existed.
            enable = true;

            // ③作れたらファイルを削除してonにする
            try {tempFile.delete();} catch (Exception e3) {}
            Log.e("scoopbox", "bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb: success");
        }
        catch (Exception e2)
        {
            Log.e("scoopbox", "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaa:" + e2.toString());
        }

        // Any exception while creating the folder or test file leaves enable false.
        canUseGetExternalStoragePublicDirectory = enable;
    }

    public boolean canUseGetExternalStoragePublicDirectory() {
        if (!alreadyCheckedCanUseGetExternalStoragePublicDirectory) // 一度チェックしたら2度目以降はスルー
            checkCanUseGetExternalStoragePublicDirectory();

        alreadyCheckedCanUseGetExternalStoragePublicDirectory = true;

        return canUseGetExternalStoragePublicDirectory;
    }

}
