/*
 * Holds at most one captured PostMediaData in a process-wide singleton so it can be handed from
 * one screen to another. Adding replaces any previous item, and the getter returns null before any
 * add and after clear.
 */
package jp.or.evnedor.scoopbox.services;

import jp.or.evnedor.scoopbox.models.PostMediaData;

public class CapturedPostMediaDataManager {
    private static CapturedPostMediaDataManager instance = new CapturedPostMediaDataManager();
    private PostMediaData postMediaData;

    private CapturedPostMediaDataManager() {};

    public static CapturedPostMediaDataManager shared() {
        return instance;
    }

    public void addPostMediaData(PostMediaData data) {
        postMediaData = data;
    }

    public PostMediaData getPostMediaData() {
        return postMediaData;
    }

    public void clearPostMediaData() {
        postMediaData = null;
    }
}
