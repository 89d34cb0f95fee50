/*
 * Turns one category JSON object into a name and a list of WatchMovieVideoInfo entries.
 */
package jp.or.evnedor.scoopbox.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WatchMovieCategoryInfo {

    public int cid;
    public String name;
    public ArrayList<WatchMovieVideoInfo> videoList;

    public WatchMovieCategoryInfo(JSONObject data) {

        // The constructor never reads cid from the JSON, so it stays 0.
        cid = 0;
        name = "";

        // A null object or a missing name returns before videoList is created, leaving it null; a
        // missing videolist array leaves it empty.
        if (data == null) {
            return;
        }
        try {
            name = data.getString("name");

            videoList = new ArrayList<>();
            makeVideoInfo(data.getJSONArray("videolist"));
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Adds each object of the array to the list; an element that fails is logged and skipped
     * without dropping the others. videoList must exist before this is called.
     */
    private void makeVideoInfo(JSONArray array) {
        if (array == null) {
            return;
        }
        WatchMovieVideoInfo videoInfo;
        int len = array.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject jData = array.getJSONObject(i);
                if (jData != null) {
                    videoInfo = new WatchMovieVideoInfo(jData);
                    videoList.add(videoInfo);
                }
            } catch (Exception ex) {
                Log.e("makeVideoInfo", ex.toString());
            }
        }
    }
}
