/*
 * Caches content in SharedPreferences: a manager file maps each content key to its stored version,
 * and each key has its own file holding its content string. storeConfig fetches again only the
 * keys whose version changed or whose content is missing, and readContent returns what is stored.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class SdkPreferences {

    public static void storeConfig(Context context, JSONObject data)
    {
        try {

            SharedPreferences manager_pref = context.getSharedPreferences("WalkMeSDK_Manager", Context.MODE_PRIVATE);
            SharedPreferences.Editor manager_prefEditor = manager_pref.edit();

            Map<String, ?> pref = manager_pref.getAll();

            if (data != null)
            {
                Iterator it = data.keys();

                while (it.hasNext())
                {
                    String key = (String) it.next();

                    // A stored value that is not an Integer throws here and ends the loop before
                    // apply, so no version from this call is saved.
                    Integer cachedVersion = (Integer) pref.get(key);
                    ContentLoader loader = new ContentLoader(data.getJSONObject(key));

                    // skip entries whose stored version matches and whose content is already cached
                    if (cachedVersion != null && cachedVersion == loader.getVersion()
                            && context.getSharedPreferences("WalkMeSDK_" + key, Context.MODE_PRIVATE).getString("content", null) != null)
                    {
                        continue;
                    }

                    // e.g. stored version 3 and incoming version 4 refetches and records 4.
                    // Because the editor is applied only after the loop, an exception at any key
                    // discards every version update from this call, and those keys are fetched
                    // again next time.
                    loader.fetchContent(context.getSharedPreferences("WalkMeSDK_" + key, Context.MODE_PRIVATE));
                    manager_prefEditor.putInt(key, loader.getVersion());
                }
            }

            manager_prefEditor.apply();

        } catch (Exception ex)
        {
            SdkLogger.error(ex.getMessage());
        }
    }

    public static String readContent(Context context, String contentId)
    {
        SharedPreferences pref = context.getSharedPreferences("WalkMeSDK_" + contentId, Context.MODE_PRIVATE);

        // Null when nothing has been cached for this id.
        return  pref.getString("content", null);
    }
}
