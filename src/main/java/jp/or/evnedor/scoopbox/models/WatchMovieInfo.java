/*
 * Parses the movie listing JSON into a top list of video ids and a list of categories. Each list
 * is built by its own helper inside its own try, so a missing array affects only its own list.
 */
package jp.or.evnedor.scoopbox.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WatchMovieInfo {
    public ArrayList<WatchMovieTopInfo> topList;
    public ArrayList<WatchMovieCategoryInfo> categoryList;

    public WatchMovieInfo(JSONObject data) {

        try {
            // Creating the list before reading the key means a missing toplist, or a null data
            // object, leaves an empty list rather than null.
            topList = new ArrayList<>();
            makeTopInfo(data.getJSONArray("toplist"));
        } catch (Exception ex) {
        }

        try {
            categoryList = new ArrayList<>();
            makeCategoryInfo(data.getJSONArray("categorylist"));
        } catch (Exception ex) {
        }
    }

    /**
     * Each array element becomes a WatchMovieTopInfo, and failures are logged per element.
     */
    private void makeTopInfo(JSONArray array) {
        if (array == null) {
            return;
        }
        WatchMovieTopInfo topInfo;
        int len = array.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject jData = array.getJSONObject(i);
                if (jData != null) {
                    topInfo = new WatchMovieTopInfo(jData);
                    topList.add(topInfo);
                }
            } catch (Exception ex) {
                Log.e("makeTopInfo", ex.toString());
            }
        }
    }

    private void makeCategoryInfo(JSONArray array) {
        if (array == null) {
            return;
        }
        WatchMovieCategoryInfo categoryInfo;
        int len = array.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject jData = array.getJSONObject(i);
                if (jData != null) {
                    categoryInfo = new WatchMovieCategoryInfo(jData);
                    // Categories without videos are dropped. When a category's videoList is null,
                    // this call throws, and the catch logs it and skips that category.
                    if (!categoryInfo.videoList.isEmpty()) {
                        categoryList.add(categoryInfo);
                    }
                }
            } catch (Exception ex) {
                Log.e("makeCategoryInfo", ex.toString());
            }
        }
    }

}
