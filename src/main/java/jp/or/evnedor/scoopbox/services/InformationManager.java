/*
 * Filters downloaded notices by date and tracks which notice id the user has already seen.
 * InitialInfoManager.updateInfo fills information and the current id from the server.
 * getInformation returns the entries valid right now. saveId persists the current id, so a later
 * newOnly call returns null until the server id grows.
 */
package jp.or.evnedor.scoopbox.services;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import jp.or.evnedor.scoopbox.ScoopBoxApplication;
import jp.or.evnedor.scoopbox.models.Information;

import org.json.JSONArray;
import org.json.JSONObject;

public class InformationManager {
    private static InformationManager instance = new InformationManager();
    public JSONArray information;
    public ArrayList<Information> infoList;
    private int infoId = 0;

    private InformationManager() {}

    public static InformationManager shared() {
        return instance;
    }

    public int getCurrentId() {
        return infoId;
    }

    /**
     * Set from the server's id by updateInfo; it is persisted only when saveId runs.
     */
    public void setCurrentId(int i) { infoId = i; }

    public int getId() {
        return ScoopBoxApplication.shared().getSharedPreferences("Information", MODE_PRIVATE).getInt("infoId", 0);
    }

    public void saveId() {
        SharedPreferences.Editor editor = ScoopBoxApplication.shared().getSharedPreferences("Information", MODE_PRIVATE).edit();
        editor.putInt("infoId", infoId);
        editor.commit();
    }

    public ArrayList<Information> getInformation(boolean newOnly) {
        int saveInfoId = getId();
        if (newOnly) {
            // With newOnly, nothing is returned once the saved id has caught up: saved 5 with
            // current 5 returns null, while saved 4 with current 5 goes on.
            if (saveInfoId >= infoId) {
                return null;
            }
        }

        // The public infoList field is reassigned on every call that gets past the newOnly check.
        infoList = new ArrayList<>();
        Date currentDate = new Date();
        try {
            int length = information.length();
            for (int i = 0; i < length; i++) {
                // 新着のみの場合は最後の1件だけを対象にする
                if (newOnly) {
                    // With length 3 only index 2 passes, so newOnly looks at the last entry alone
                    // and yields at most one notice.
                    if (i + 1 != length) {
                        continue;
                    }
                }
                JSONObject info = information.getJSONObject(i);
                Information inf = new Information(info);
                // before and after are strict, so an entry is kept at exactly its start or end
                // time and is dropped only outside that range.
                if (currentDate.before(inf.startDate) || currentDate.after(inf.endDate)) {
                    continue;
                }
                infoList.add(inf);
            }
        } catch (Exception e) {
            // Any failure, including information still being null before updateInfo has run, gives
            // null instead of a partial list.
            Log.e("getInformation: ", e.toString());
            return null;
        }

        return infoList;
    }
}
