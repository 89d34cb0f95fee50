/*
 * Shares one CurrentWatchViewInfo across the app through a singleton. It starts as a fresh
 * instance; the setter swaps in the caller's object by reference, and the getter returns that live
 * object rather than a copy.
 */
package jp.or.evnedor.scoopbox.services;

import jp.or.evnedor.scoopbox.models.CurrentWatchViewInfo;

public class CurrentWatchViewInfoManager {
    private static CurrentWatchViewInfoManager instance = new CurrentWatchViewInfoManager();
    private CurrentWatchViewInfo currentWatchViewInfo = new CurrentWatchViewInfo();

    private CurrentWatchViewInfoManager() {}

    public static CurrentWatchViewInfoManager shared() {
        return instance;
    }

    public CurrentWatchViewInfo getCurrentWatchViewInfo() {
        return currentWatchViewInfo;
    }

    public void setCurrentWatchViewInfo(CurrentWatchViewInfo info) {
        currentWatchViewInfo = info;
    }
}
