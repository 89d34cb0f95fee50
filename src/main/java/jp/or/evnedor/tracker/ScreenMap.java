/*
 * Parses a JSON screen hierarchy from a stream into a tree of Screen nodes, giving each node a
 * path built from its ancestors' states. The tree can then be searched depth-first by state or by
 * Activity/Fragment class. Lookups read rootScreen, so they return null until createInstance has
 * filled it, and they never match the root node itself.
 */
package jp.or.evnedor.tracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.or.evnedor.tracker.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 遷移の階層構造を保持する
 *
 */
public class ScreenMap {

    /**
     * ルートURL
     */
    public String urlRoot;

    /**
     * ルート階層
     */
    public Screen rootScreen;

    /**
     * url jsonを解析してScreenMapを返す
     * @param url 画面構造JSONの入力ストリーム
     */
    public static ScreenMap createInstance(InputStream url) throws JSONException, IOException {
        ScreenMap screenMap = new ScreenMap();
        String jsonText = FileUtils.readText(url, "UTF-8");
        JSONObject json = new JSONObject(jsonText);
        screenMap.urlRoot = json.has("urlRoot") ? json.getString("urlRoot") : "http://spApp";
        if (screenMap.urlRoot.endsWith("/")) {
            screenMap.urlRoot = screenMap.urlRoot.substring(0, screenMap.urlRoot.length() - 1);
        }
        // "screen" is required, and getJSONObject throws JSONException without it. The root gets
        // an empty parent, so its screenUrl is "/" plus its state.
        screenMap.rootScreen = parseScreen(json.getJSONObject("screen"), "");
        return screenMap;
    }

    /**
     * jsonを解析する
     * @param json スクリーン構造
     * @param parentUrl 親のURL
     */
    static Screen parseScreen(JSONObject json, String parentUrl) throws JSONException {
        Screen screen = new Screen();
        // "state" is required on every node; a node without it makes the whole parse throw
        // JSONException.
        screen.state = json.getString("state");
        screen.className = json.has("className") ? json.getString("className") : null;
        screen.screenName = json.has("screenName") ? json.getString("screenName") : null;
        // The path excludes urlRoot. For example, root state "top" with child "news" gives the
        // child "/top/news".
        screen.screenUrl = String.format("%s/%s", parentUrl, screen.state);
        // 子階層をパース
        JSONArray jsonArray = json.has("screens") ? json.getJSONArray("screens") : null;
        if (jsonArray != null) {
            ArrayList<Screen> screens = new ArrayList<Screen>();
            for (int i = 0; i < jsonArray.length(); i++) {
                 Screen subScreen = parseScreen(jsonArray.getJSONObject(i), screen.screenUrl);
                 if (subScreen != null) {
                     screens.add(subScreen);
                 }
            }
            // screens stays null when the "screens" key is absent, but becomes an empty list when
            // the array is empty.
            screen.screens = screens;
        }
        return screen;
    }

    /**
     * state を指定して Screen を取得
     * @param state id
     * @return Screen
     */
    public Screen getScreen(String state) {
        return getScreen(state, rootScreen);
    }

    /**
     * クラス名を指定して Screen を取得
     * @param clazz Activity または Fragment クラス
     * @return Screen
     */
    public Screen getScreen(Class clazz) {
        return getScreen(clazz, rootScreen);
    }

    /**
     * state を指定して Screen を取得
     * @param state id
     * @param screen 再帰処理中のScreen
     * @return Screen
     */
    Screen getScreen(String state, Screen screen) {
        if (screen == null) {
            return null;
        } else if (screen != rootScreen && screen.state.equals(state)) {
            return screen;
        } else if (screen.screens == null) {
            return null;
        } else {
            Screen screenNeeded = null;
            // Children are searched in JSON array order, so with duplicate states the first one
            // reached depth-first wins.
            for (Screen subScreen : screen.screens) {
                screenNeeded = getScreen(state, subScreen);
                if (screenNeeded != null) {
                    break;
                }
            }
            return screenNeeded;
        }
    }

    /**
     * クラス名を指定して Screen を取得
     * @param clazz Activity または Fragment クラス
     * @param screen 再帰処理中のScreen
     * @return Screen
     */
    Screen getScreen(Class clazz, Screen screen) {
        if (screen == null) {
            return null;
        } else if (screen != rootScreen && screen.className != null &&
                (screen.className.equals(clazz.getName()) ||
                        screen.className.equals(clazz.getSimpleName()))) {
            return screen;
        } else if (screen.screens == null) {
            return null;
        } else {
            Screen screenNeeded = null;
            for (Screen subScreen : screen.screens) {
                screenNeeded = getScreen(clazz, subScreen);
                if (screenNeeded != null) {
                    break;
                }
            }
            return screenNeeded;
        }
    }

    /**
     * Screen の構造
     */
    public static class Screen {
        public String state;
        public String className;
        public String screenUrl;
        public String screenName;
        public ArrayList<Screen> screens;
    }
}
