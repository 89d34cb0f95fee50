/*
 * Fetches the watch list over HTTP using the API key and domain held by InitialInfoManager, so
 * that manager's initialInfo must be loaded before update is called. A successful parse replaces
 * the public watchMovieInfo model, which the look-up methods then read. Top entries name videos by
 * vid and are resolved against the category lists.
 */
package jp.or.evnedor.scoopbox.services;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.calrotec.framework.net.HttpSessionManager;
import jp.co.calrotec.framework.net.HttpSessionResult;
import jp.or.evnedor.scoopbox.models.WatchMovieCategoryInfo;
import jp.or.evnedor.scoopbox.models.WatchMovieInfo;
import jp.or.evnedor.scoopbox.models.WatchMovieTopInfo;
import jp.or.evnedor.scoopbox.models.WatchMovieVideoInfo;

/**
 * Loads the watch list JSON from the API domain and answers the list views' look-ups.
 */
public class WatchMovieInfoManager {
    /**
     * Appended to apiDomain with no separator, so the domain value has to end with a slash.
     */
    static final String watchListPath = "getdata/watch_list.json";

    private static WatchMovieInfoManager instance = new WatchMovieInfoManager();
    public WatchMovieInfo watchMovieInfo = null;

    public interface WatchMovieInfoManagerCallback {
        void resultFromWatchMovieInfoManager(int result);
    }

    private WatchMovieInfoManager() {}

    public static WatchMovieInfoManager shared() {
        return instance;
    }

    public void update(final WatchMovieInfoManagerCallback callback) {
        InitialInfoManager initialInfoManager = InitialInfoManager.shared();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-API-Key", initialInfoManager.initialInfo.apiKey);
        new HttpSessionManager().get(
                initialInfoManager.initialInfo.apiDomain + watchListPath,
                headers,
                15000,
                15000,
                new HttpSessionManager.HttpSessionManagerCallback() {
                    @Override
                    public boolean progressFromHttpSession(int contentLength, int readLength) {
                        return true;
                    }

                    @Override
                    public void resultFromHttpSession(int statusCode, String body) {
                        // Any status other than Success from the HTTP layer is passed to the
                        // caller unchanged.
                        if (statusCode != HttpSessionResult.Success) {
                            callback.resultFromWatchMovieInfoManager(statusCode);
                            return;
                        }
                        try {
                            // If parsing fails, the earlier model stays in place and the caller
                            // gets FormatError; Success is reported only after the new model is
                            // assigned.
                            watchMovieInfo = new WatchMovieInfo(new JSONObject(body));
                        } catch (Exception e) {
                            callback.resultFromWatchMovieInfoManager(HttpSessionResult.FormatError);
                            return;
                        }
                        callback.resultFromWatchMovieInfoManager(HttpSessionResult.Success);
                    }
                });
    }

    // トップリストの動画(カテゴリ内の動画から vid で引く)
    public ArrayList<WatchMovieVideoInfo> getTopVideoInfoList() {
        ArrayList<WatchMovieVideoInfo> list = new ArrayList<>();
        // Before the first successful update there is nothing to resolve, so the result is an
        // empty list.
        if (watchMovieInfo == null) {
            return list;
        }
        for (WatchMovieTopInfo top : watchMovieInfo.topList) {
            // A vid found in no category is skipped, and a vid listed twice in the top list
            // appears twice.
            WatchMovieVideoInfo found = findVideo(top.vid);
            if (found != null) {
                list.add(found);
            }
        }
        return list;
    }

    private WatchMovieVideoInfo findVideo(String vid) {
        // Searches every category in list order; the first video with an equal vid wins, so a
        // video listed in two categories resolves to the earlier one.
        for (WatchMovieCategoryInfo category : watchMovieInfo.categoryList) {
            for (WatchMovieVideoInfo video : category.videoList) {
                if (video.vid.equals(vid)) {
                    return video;
                }
            }
        }
        return null;
    }

    public ArrayList<WatchMovieVideoInfo> getVideoListByCategoryIndex(int categoryIndex) {
        // Returns the category's own list, not a copy; the index must lie inside categoryList.
        return watchMovieInfo.categoryList.get(categoryIndex).videoList;
    }
}
