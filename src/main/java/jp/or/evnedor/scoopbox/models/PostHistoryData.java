/*
 * Represents one post history entry and converts it to and from JSON under the same six keys, so
 * the output of getAsJsonObject can be fed back into the JSON constructor. Neither constructor
 * sets userdata, and it is not written out.
 */
package jp.or.evnedor.scoopbox.models;

import org.json.JSONObject;

public class PostHistoryData {
    public static final int Photo = 0;
    public static final int Movie = 1;
    public static final int PostSuccess = 0;
    public static final int PostCancel = 1;
    public static final int PostError = -1;

    public String postDate;
    public String title;
    public boolean result;
    public String fileURL;
    public int fileType;
    public int postStatus;
    public boolean userdata = false;

    public PostHistoryData(JSONObject data) {
        postDate = "";
        title = "";
        result = true;
        fileURL = "";
        // Reads stop at the first missing or mistyped key, and the remaining fields keep their
        // defaults: fileType 0 (Photo) and result true.
        try {
            postDate = data.getString("postDate");
            title = data.getString("title");
            fileURL = data.getString("fileURL");
            fileType = data.getInt("fileType");
            result = data.getBoolean("result");
        } catch (Exception ex) {
        }

        // An entry without postStatus derives it from result, so false gives PostError (-1) and
        // true gives PostSuccess (0).
        try {
            postStatus = data.getInt("postStatus");
        } catch (Exception e) {
            if (!result) {
                postStatus = PostError;
            } else {
                postStatus = PostSuccess;
            }
        }
    }

    public PostHistoryData(String postDate, String title, String fileURL, int fileType, boolean result, int postStatus) {
        this.postDate = postDate;
        this.title = title;
        this.fileURL = fileURL;
        this.fileType = fileType;
        this.result = result;
        this.postStatus = postStatus;
    }

    /**
     * Returns null if any put throws, so callers must check the result before storing it.
     */
    public JSONObject getAsJsonObject() {
        try {
            JSONObject data = new JSONObject();
            data.put("postDate", postDate);
            data.put("title", title);
            data.put("fileURL", fileURL);
            data.put("fileType", fileType);
            data.put("result", result);
            data.put("postStatus", postStatus);
            return data;
        } catch (Exception ex) {
            return null;
        }
    }
}
