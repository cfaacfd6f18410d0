/*
 * Reads promotion data from one JSON document: a "promotions" object keyed by promotion id, an
 * "app" object holding "elements", and a "user" object. Each lookup catches its JSON errors, logs
 * them and falls back to an empty list, an empty object or null. setPromotionById writes into the
 * same "promotions" object, so later reads see the change. The session count is read once and then
 * cached.
 */
package abbi.io.abbisdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PromotionConfig
{
    private final JSONObject data;
    /**
     * Cached after the first successful read; a failed read leaves it null, so the next call tries
     * again.
     */
    private String sessionCount;

    PromotionConfig(JSONObject data)
    {
        this.data = data;
    }

    /**
     * Gathers the values parsed from each promotion's filter expression into one flat list, in key
     * order, keeping duplicates. An entry that is not an object gives a null item, and the
     * exception ends the loop, returning what was gathered so far.
     */
    public List getPromotions()
    {
        List<String> ids = new ArrayList<>();

        try {

            JSONObject jo = data.getJSONObject("promotions");

            Iterator<String> it = jo.keys();

            while(it.hasNext())
            {
                JSONObject item = jo.optJSONObject(it.next());
                JSONObject temp = item.optJSONObject("filter");

                if (temp != null) {
                    ids.addAll(JsonParser.parseFilters(temp.optString("expression")));
                }
            }

        } catch (Exception e) {
            SdkLogger.error("getPromotionDataById() Exception error: %s", e.getMessage());
        }

        return ids;
    }

    public JSONObject getPromotionById(String promotionId)
    {
        try {
            return data.getJSONObject("promotions").getJSONObject(promotionId);

        } catch (Exception e) {

            SdkLogger.error("getPromotionDataById() Exception error: %s", e.getMessage());
            // A fresh empty object on failure, so edits made to it are not stored;
            // setPromotionById writes back.
            return new JSONObject();
        }
    }

    public void setPromotionById(String promotionId, JSONObject json) {

        try
        {
            // Without a "promotions" object this is null, the put throws and the error is only
            // logged, so nothing is stored.
            JSONObject data = this.data.optJSONObject("promotions");
            data.put(promotionId, json);

        } catch (Exception e) {

            SdkLogger.error("failed to set Promotion Data By Id " + e.getMessage());
        }
    }

    public JSONObject getElements2()
    {
        try {

            if (data.getJSONObject("app").optJSONObject("elements") != null) {
                return data.getJSONObject("app").optJSONObject("elements");
            }

        } catch (Exception e) {

            SdkLogger.error("getElements() Exception error: %s", e.getMessage());
        }

        // Null both when "app" has no "elements" and when "app" itself is missing.
        return null;
    }

    public String getSessionCount()
    {
        if (sessionCount != null)
        {
            return this.sessionCount;
        }

        try {
            sessionCount = this.data.getJSONObject("user").getString("SESSION_CNT");
            return sessionCount;

        } catch (Exception e) {
            SdkLogger.error("getSessionCNT() Exception error: %s", e.getMessage());
        }

        return null;
    }

    /**
     * A value of the context's "user" object, e.g. SESSION_CNT; null when absent.
     */
    public String getUserValue(String key)
    {
        JSONObject user = data.optJSONObject("user");
        // has is checked first because optString alone does not return null for a missing key.
        return user != null && user.has(key) ? user.optString(key) : null;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
