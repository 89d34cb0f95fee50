/*
 * Loads the history from preferences into one in-memory list on first access, then edits that same
 * list and rewrites the whole JSON array after each change. Callers that hold the returned list
 * see the additions and removals made here, because the list itself is handed out.
 */
package jp.or.evnedor.scoopbox.services;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;

import java.util.ArrayList;

import jp.or.evnedor.scoopbox.ScoopBoxApplication;
import jp.or.evnedor.scoopbox.models.PostHistoryData;

/**
 * The post history, newest first, kept in the "PostHistory" preferences as a JSON array of
 * PostHistoryData objects. The list object itself is shared with the screens.
 */
public class PostHistoryDataManager {
    private static final String historyKey = "postHistoryDataList";
    private static PostHistoryDataManager instance = new PostHistoryDataManager();
    private ArrayList<PostHistoryData> postHistoryDataList = null;

    private PostHistoryDataManager() {}

    public static PostHistoryDataManager shared() {
        return instance;
    }

    public ArrayList<PostHistoryData> getPostHistoryDataList() {
        // Parsing runs only once. If an entry fails, the entries read before it stay and the rest
        // are dropped; a missing key gives an empty list.
        if (postHistoryDataList == null) {
            postHistoryDataList = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(ScoopBoxApplication.shared().getSharedPreferences("PostHistory", MODE_PRIVATE).getString(historyKey, "[]"));
                for (int i = 0; i < array.length(); i++) {
                    postHistoryDataList.add(new PostHistoryData(array.getJSONObject(i)));
                }
            } catch (Exception e) {
            }
        }
        return postHistoryDataList;
    }

    // reserved: always null from the callers
    public void addPostHistoryDataList(Context context, String postDate, String title, Uri uri, int fileType, boolean result, int postStatus, Object reserved) {
        // Inserting at index 0 keeps the list newest first; the Uri is stored as its string form.
        getPostHistoryDataList().add(0, new PostHistoryData(postDate, title, uri.toString(), fileType, result, postStatus));
        save();
    }

    public void deletePostHistoryDataListByIndex(int index) {
        // An index outside the list throws before anything is saved.
        getPostHistoryDataList().remove(index);
        save();
    }

    private void save() {
        JSONArray array = new JSONArray();
        // Reads the field directly; it is non-null here because both callers go through
        // getPostHistoryDataList first.
        for (PostHistoryData data : postHistoryDataList) {
            array.put(data.getAsJsonObject());
        }
        // commit writes synchronously, so the stored text matches the list when the method
        // returns.
        ScoopBoxApplication.shared().getSharedPreferences("PostHistory", MODE_PRIVATE).edit().putString(historyKey, array.toString()).commit();
    }
}
