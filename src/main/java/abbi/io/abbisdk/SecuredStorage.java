/*
 * Encrypts strings with an ActivityHelper and stores them in PromoStorage's SDK preferences; reads
 * decrypt them and can parse the result as JSON. When caching is disabled in the AppConfig, saves
 * and JSON reads skip the PROMOTION_DATA and TRANSLATION_DATA keys. The ActivityHelper is built
 * once, in the constructor, so if no context exists when getInstance first runs, the cached
 * instance keeps a null helper.
 */
package abbi.io.abbisdk;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

public class SecuredStorage {


    public static SecuredStorage instance;

    public ActivityHelper storage;

    public SecuredStorage() {
        if(getContext() != null) {
            storage = new ActivityHelper(getContext());
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized SecuredStorage getInstance() {
        if (instance == null) {
            instance = new SecuredStorage();
        }
        return instance;
    }

    /**
     * Prefers the current activity and falls back to the application context; returns null when
     * neither exists.
     */
    public final Context getContext() {
        Context context = ActivityTracker2.getInstance().getCurrentActivity();
        if (context == null) {
            Application application = ABBI.getApp();
            if (application != null) {
                context = application.getApplicationContext();
            }else {
                context = null;
            }
        }
        return context;
    }

    public void deleteSecuredString(String key) {
        try {
            PromoStorage.getInstance().removeRawValue(PromoStorage.sdkPrefsName, key);
        }catch (Exception e) {
            SdkLogger.error("delete secured string " + key+ e.getLocalizedMessage());
        }
    }
    public void saveSecuredString(String key, String data){

        try {
            // Skip cached promotion and translation data when caching is disabled
            AppConfig config = ActivityTracker2.getInstance().getSdkData();
            // Without an AppConfig, caching counts as enabled and every key is saved.
            final boolean isCachingFeatureDisabled = config != null ? config.isPromoCachingDisabled() : false;
            if(isCachingFeatureDisabled && (key.equals("PROMOTION_DATA") || key.equals("TRANSLATION_DATA"))) return;

            PromoStorage promoStorage = PromoStorage.getInstance();
            // With no helper, null is passed as the stored value instead of ciphertext.
            String secureData = storage !=null ? storage.encrypt(data) : null;
            promoStorage.putRawValue(PromoStorage.sdkPrefsName, key, secureData);
        }catch (Exception e) {
            SdkLogger.error("save secured string " + key+ e.getLocalizedMessage());
        }
    }



    public JSONObject readJson(String key){
        JSONObject jsonObject = null;
        try {
            // Skip cached promotion and translation data when caching is disabled
            AppConfig config = ActivityTracker2.getInstance().getSdkData();
            final boolean isCachingFeatureDisabled = config != null ? config.isPromoCachingDisabled() : false;
            // Returns null for skipped keys, absent or undecryptable values, and text that fails
            // JSON parsing; parse errors are logged.
            if(isCachingFeatureDisabled && (key.equals("PROMOTION_DATA") || key.equals("TRANSLATION_DATA"))) return null;


            String data = getSecuredString(key);
            if (data != null) {
                jsonObject = new JSONObject(data);
            }

        } catch (Exception e) {
            SdkLogger.error("getJsonFromFile " + e.getMessage());
        }

        return jsonObject;
    }


    /**
     * Returns null when there is no helper or when reading or decrypting throws, logging the key
     * with the error.
     */
    public final String getSecuredString(String key) {
        String result = null;
        try {
            // read the encrypted value from persistent storage
            String data = (String)PromoStorage.getInstance().getRawValue(PromoStorage.sdkPrefsName, key);
            if(storage!= null) {
                result = storage.decrypt(data);
            }
        }catch (Exception e) {
            SdkLogger.error("get secured string " + key +" "+ e.getLocalizedMessage());
        }
        return result;
    }
}
