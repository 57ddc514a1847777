package game.anzogame.artifact.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the search history in a private SharedPreferences file, as a JSON array string in the
 * list's order.
 */
public class SaveSearchKeyUtil {
    private static final String PREFS_NAME = "search_key";
    private static final String KEY_LIST = "search_key_list";

    /**
     * Returns a new mutable list in the saved order; empty when nothing is saved.
     */
    public List<String> getSearchKeyList(Context context) {
        List<String> list = new ArrayList<>();
        String json = getPrefs(context).getString(KEY_LIST, null);
        if (json == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void saveSearchKeyList(Context context, List<String> list) {
        getPrefs(context).edit().putString(KEY_LIST, new JSONArray(list).toString()).apply();
    }

    public void clearAll(Context context) {
        getPrefs(context).edit().clear().apply();
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
