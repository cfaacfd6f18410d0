/*
 * Reads a version and a url from JSON, downloads the url's body on a background thread through
 * FetchTask, and stores the url, version and body in the given SharedPreferences when the download
 * ends. fetchContent must run first, because it sets the preferences reference that saveContent
 * writes to.
 */
package abbi.io.abbisdk;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ContentLoader {

    // MARK: - Variables
    public final String url;
    /**
     * The preferences are held weakly, so if they are collected before the download ends,
     * saveContent writes nothing.
     */
    public WeakReference preferencesRef = new WeakReference(null);
    public final int version;

    // MARK: - Init
    public ContentLoader(JSONObject rawData) {
        this.version = rawData.optInt("version", -532);
        this.url = rawData.optString("url");
    }

    // MARK: - Getters
    public int getVersion() {
        return this.version;
    }

    // MARK: - Main Logic
    public void fetchContent(SharedPreferences prefs) {
        this.preferencesRef = new WeakReference(prefs);
        FetchTask task = new FetchTask(this, this.url);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void saveContent(String content) {
        SdkLogger.debug("sendPurchaseEvent Success: %s", content);
        if (this.preferencesRef.get() != null) {
            SharedPreferences.Editor editor = ((SharedPreferences) this.preferencesRef.get()).edit();
            editor.putString("url", this.url);
            editor.putInt("version", this.version);
            editor.putString("content", content);
            editor.apply();
        }
    }
}
