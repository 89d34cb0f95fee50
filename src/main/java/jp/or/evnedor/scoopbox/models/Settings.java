/*
 * App-wide settings with quick record mode off and both save flags on, plus a PostSettings whose
 * own save flags are separate fields that are not kept in sync with these.
 */
package jp.or.evnedor.scoopbox.models;

public class Settings {

    public boolean isQuickRecordMode;
    public boolean isSavePostInfo;
    public boolean isSavePostHistory;
    public PostSettings postSettings;

    public Settings() {
        isQuickRecordMode = false;
        isSavePostInfo = true;
        isSavePostHistory = true;
        postSettings = new PostSettings();
    }
}
