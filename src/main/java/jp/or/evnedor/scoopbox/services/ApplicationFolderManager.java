/*
 * Finds the app-specific external DCIM folder for an activity and empties it through FileUtil; the
 * singleton keeps no state, so each call resolves the folder again.
 */
package jp.or.evnedor.scoopbox.services;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

import jp.co.calrotec.framework.FileUtil.FileUtil;

public class ApplicationFolderManager {
    private static ApplicationFolderManager instance = new ApplicationFolderManager();

    private ApplicationFolderManager() {}

    public static ApplicationFolderManager shared() {
        return instance;
    }

    public File getDCIMFolder(Activity activity) {
        // getExternalFilesDir can return null when shared storage is unavailable, and
        // clearDCIMFolder passes the result on unchecked.
        return activity.getExternalFilesDir(Environment.DIRECTORY_DCIM);
    }

    public void clearDCIMFolder(Activity activity) {
        File tempFolder = getDCIMFolder(activity);

        FileUtil.deleteFiles(tempFolder, false);
    }
}
