/*
 * Copies one video entry's eleven string fields from JSON, each defaulting to an empty string.
 * Keys are read in order inside one try, so the first missing key leaves that field and all later
 * ones empty.
 */
package jp.or.evnedor.scoopbox.models;

import android.util.Log;

import org.json.JSONObject;

public class WatchMovieVideoInfo {
    public String vid;
    public String contributeDay;
    public String contributor;
    public String descriptionString;
    public String onair;
    public String putDate;
    public String title;
    public String detail;
    public String videoImage;
    public String videoUrl;
    public String subtitle;

    public WatchMovieVideoInfo(JSONObject data) {

        vid = "";
        contributeDay = "";
        contributor = "";
        descriptionString = "";
        onair = "";
        putDate = "";
        title = "";
        detail = "";
        videoImage = "";
        videoUrl = "";
        subtitle = "";

        try {
            vid = data.getString("vid");
            contributeDay = data.getString("contribute-day");
            contributor = data.getString("contributor");
            descriptionString = data.getString("description");
            onair = data.getString("onair");
            putDate = data.getString("putdate");
            title = data.getString("title");
            detail = data.getString("detail");
            videoImage = data.getString("video-image");
            videoUrl = data.getString("video-url");
            subtitle = data.getString("subtitle");

            // Strips one leading zero after 年 and one after 月; a zero before 日 is kept.
            contributeDay = contributeDay.replaceFirst("年0","年");
            contributeDay = contributeDay.replaceFirst("月0","月");

        } catch (Exception ex) {
            Log.e("WatchMovieVideoInfo", ex.toString());
        }
    }
}
