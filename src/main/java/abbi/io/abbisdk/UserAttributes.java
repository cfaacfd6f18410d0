/*
 * Keeps a user's attributes in memory and mirrors those set through setAttribute or setAttributes
 * into PromoStorage under publicAttributeKey, from which the constructor reloads them. attributes
 * holds everything known. pendingAttributes holds values set since the last attach, which moves
 * them into a copy of an outgoing JSON event. Reads of keys containing a dot go to a stored
 * preference package instead of memory.
 */
package abbi.io.abbisdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class UserAttributes {
    public final Map attributes;
    public final Map pendingAttributes;
    public final Map attributeHistory;
    /**
     * Preference package consulted by getAttribute for undotted keys that are not held in memory.
     */
    public static String storePackageName = "com.walkme.sp";
    public static String publicAttributeKey = "SP_PUBLIC_ATTRIBUTE";

    public UserAttributes() {
        attributes = new HashMap<>();
        pendingAttributes = new HashMap<>();
        attributeHistory = new HashMap();
        // Initialize with the public attributes kept in storage
        Map map = PromoStorage.getInstance().getJsonMap(UserAttributes.publicAttributeKey);
        if(map != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("List of public user attributes:\n");
            for (String publicKey : (Set<String>) map.keySet()) {
                sb.append("Key: ").append(publicKey).append(" ; Value: ").append(map.get(publicKey)).append("\n");
                attributes.put(publicKey, map.get(publicKey));
            }
            SdkLogger.info(sb.toString());
        }
    }

    public Object getAttribute(String key) {
        // A key containing a dot is split at its first dot, so "prefs.color" reads key "color"
        // from package "prefs" without consulting memory. Any other key comes from attributes, or
        // from storePackageName's preferences when absent.
        try {
            int keySeparatorIndex = key.indexOf(".");
            if (!TextUtils.isEmpty(key) && keySeparatorIndex != -1) {
                String packageName = key.substring(0, keySeparatorIndex);
                String actualKey = key.substring(keySeparatorIndex + 1);

                return PromoStorage.getInstance().getPrefValue(packageName, actualKey);
            }
        } catch (Exception e) {
            SdkLogger.error("failed to handle with user's attribute" + e.getMessage());
        }
        return this.attributes.containsKey(key) ? this.attributes.get(key) : PromoStorage.getInstance().getPrefValue(UserAttributes.storePackageName, key);
    }

    public Map getAttributeHistory() {
        return this.attributeHistory;
    }

    /**
     * Returns null when nothing is pending, so callers must handle a null result. Otherwise it
     * returns a copy of json with the pending values under "__attributes__" and "type" set to
     * "users", and empties pendingAttributes so each value is sent once. An exception before the
     * clear keeps the pending values for the next call.
     */
    public JSONObject attach(JSONObject json) {
        JSONObject jsonObject = null;
        try {
            if (!pendingAttributes.isEmpty()) {
                jsonObject = new JSONObject(json.toString());
                JSONObject attributes = new JSONObject(pendingAttributes);
                jsonObject.put("__attributes__", attributes);
                pendingAttributes.clear();
                jsonObject.put("type", "users");
            }
        } catch (Exception e) {
            SdkLogger.error("failed to add to JSON " + e.getMessage());
        }
        return jsonObject;
    }

    public void setAttribute(String attribute, Object value) {
        // Sets the value in memory, queues it for the next attach and persists it under the public
        // key, so it is reloaded by the next constructor and counts as public.
        attributes.put(attribute, value);
        pendingAttributes.put(attribute, value);
        PromoStorage.getInstance().putValue(UserAttributes.publicAttributeKey, attribute, value);
    }

    /**
     * Applies setAttribute's three effects to each entry. Keys must be Strings, because each is
     * cast when persisting.
     */
    public void setAttributes(Map attributes) {
        this.attributes.putAll(attributes);
        this.pendingAttributes.putAll(attributes);
        Iterator iterator = attributes.keySet().iterator();
        while (iterator.hasNext()) {
            String next = (String) iterator.next();
            PromoStorage.getInstance().putValue(UserAttributes.publicAttributeKey, next, attributes.get(next));
        }
    }

    public Map getAttributes() {
        return this.attributes;
    }

    public void setLocalAttribute(String attribute, Object object) {
        // Memory only: not queued for attach and not persisted, so it is lost with this object.
        // getPrivateAttributes reports it unless the same key is stored publicly.
        attributes.put(attribute, object);
    }

    /**
     * True when every attribute set has been sent (nothing is pending), so startup need not send
     * the users event.
     */
    public boolean isLoaded() {
        return pendingAttributes.isEmpty();
    }

    public Object getValue(String key) {
        return getAttribute(key);
    }

    public Map getAll() {
        return this.attributes;
    }

    /**
     * The attributes set through setAttribute/setAttributes, as persisted under the public key;
     * empty when none.
     */
    public Map getPublicAttributes() {
        Map map = PromoStorage.getInstance().getJsonMap(UserAttributes.publicAttributeKey);
        return map != null ? map : new HashMap();
    }

    /**
     * The attributes held in memory only: private and local ones, not persisted.
     */
    public Map getPrivateAttributes() {
        Map publicAttributes = getPublicAttributes();
        Map privateAttributes = new HashMap();
        // A key counts as private only when it is absent from the stored public map; its value is
        // never compared.
        for (Object key : attributes.keySet()) {
            if (!publicAttributes.containsKey(key)) {
                privateAttributes.put(key, attributes.get(key));
            }
        }
        return privateAttributes;
    }

    public Map getUserAttributes() {
        return getPublicAttributes();
    }

    public Map getSessionAttributes() {
        return getPrivateAttributes();
    }

    /**
     * The user's attributes that goal events carry under "users".
     */
    public Map getUsers() {
        return getPublicAttributes();
    }
}
