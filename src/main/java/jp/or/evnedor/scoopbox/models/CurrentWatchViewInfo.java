/*
 * Records the video viewer's category index, video index and seek position, together with a
 * needReload flag that set raises and clear lowers.
 */
package jp.or.evnedor.scoopbox.models;

public class CurrentWatchViewInfo {

    public int categoryIndex;
    public int videoIndex;
    public int seekPos;
    public boolean needReload;

    public CurrentWatchViewInfo() {

        // -1 lies outside any list index, and needReload starts true so the first reader sees work
        // to do.
        categoryIndex = -1;
        videoIndex = 0;
        seekPos = 0;
        needReload = true;
    }

    public void set(int categoryIndex, int videoIndex, int seekPos) {

        this.categoryIndex = categoryIndex;
        this.videoIndex = videoIndex;
        this.seekPos = seekPos;

        needReload = true;
    }

    /**
     * Lowers only the flag; the indices and seek position stay for the next read.
     */
    public void clear() {

        needReload = false;
    }
}
