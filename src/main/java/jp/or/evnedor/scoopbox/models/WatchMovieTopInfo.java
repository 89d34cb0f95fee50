/*
 * Holds a single video id read from the vid key, or an empty string when the key is missing.
 */
package jp.or.evnedor.scoopbox.models;

import org.json.JSONObject;

public class WatchMovieTopInfo {

    public String vid;

    public WatchMovieTopInfo(JSONObject data) {

        vid = "";

        try {
            vid = data.getString("vid");
        } catch (Exception ex) {
            return;
        }
    }
}
