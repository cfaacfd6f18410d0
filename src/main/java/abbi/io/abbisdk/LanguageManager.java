/*
 * Holds a process-wide map from translation keys to texts, filled from a flat JSON object. Texts
 * are looked up by key directly, or through a nested JSON field's "key" entry. reset replaces the
 * singleton with an empty one, so translations must be loaded again afterwards.
 */
package abbi.io.abbisdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LanguageManager {
    public static volatile LanguageManager instance;
    public Map<String, String> translations;
    public LanguageManager() {
        translations = new HashMap<String, String >();
    }

    public static LanguageManager getInstance(){
        if (instance == null) {
                instance = new LanguageManager();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
        getInstance();
    }

    public final String translate(String key) {
        String result = null;
        // Returns null rather than the key when the key is empty, the map is empty or the key is
        // absent.
        if (!TextUtils.isEmpty(key) && !translations.isEmpty() && translations.containsKey(key)) {
            result = translations.get(key);
        }
        return result;
    }

    public String translateKey(JSONObject object, String key) {
        try {

            if(object != null) {
                // Expects object[key] to be a JSON object whose "key" field names the translation,
                // e.g. {"title":{"key":"t1"}} with key "title" looks up "t1".
                JSONObject t = object.optJSONObject(key);
                if (t != null) {
                    String res = translate(t.optString("key"));
                    return res;
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to translate" +e.getMessage());
        }
        return null;
    }

    public void loadTranslations(JSONObject object) {
        try {
            Iterator<String> keyValues = object.keys();
            while(keyValues.hasNext()) {
                String key = keyValues.next();
                // A later load overwrites entries with the same key, and optString turns
                // non-string values into their string form.
                String text =  object.optString(key);
                translations.put(key, text);
            }
        } catch (Exception e) {SdkLogger.error("Failed to create Language Map" + e.getMessage());}
    }

}
