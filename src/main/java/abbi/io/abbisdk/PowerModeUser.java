/*
 * Holds a power-mode admin's login: the token, roles, account id and SDK URLs read from a login
 * JSON. loadFromJson fills the fields, passes the token to ApiClient and keeps the raw JSON in
 * SecuredStorage under POWER_MODE_TOKEN. loadStoredToken reads that JSON back and clearToken
 * deletes it. clear resets only the fields in memory. Edit and publish rights come from the parsed
 * roles, and an empty role list grants both.
 */
package abbi.io.abbisdk;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PowerModeUser {
    public String token;
    public String sessionId;

    public ArrayList<UserRole> roles;
    public String userId;
    public String appId;
    public String appUrl;
    public String captureUrl;
    public String integrationUrl;
    public String accountId;

    /**
     * Not reset by clear, so the enabled flag outlives a logout of the fields.
     */
    public boolean powerModeEnabled = false;
    public boolean cautionShown = false;

    /**
     * Roles start empty, which isAllowToEdit and canPublish both treat as full rights.
     */
    public PowerModeUser() {
        super();
        this.roles = new ArrayList<>();
        this.powerModeEnabled = false;
    }

    /**
     * Each name maps to one role, and unrecognised names become UNKNOWN, so ["admin","viewer"]
     * gives [ADMIN, UNKNOWN]. A non-string entry throws ClassCastException inside the try, and the
     * roles parsed before it are returned.
     */
    public final ArrayList<UserRole> parseRoles(JSONArray jsonRoles) {
        ArrayList<UserRole> roles = new ArrayList<>();

        if (jsonRoles != null) {
            try {
                for (int i = 0; i < jsonRoles.length(); i++) {
                    String roleString = (String) jsonRoles.get(i);

                    switch (roleString) {
                        case "admin":
                            roles.add(UserRole.ADMIN);
                            break;
                        case "publisher":
                            roles.add(UserRole.PUBLISHER);
                            break;
                        case "contentEditor":
                            roles.add(UserRole.CONTENT_EDITOR);
                            break;
                        default:
                            roles.add(UserRole.UNKNOWN);
                            break;
                    }
                }
            } catch (Exception ex) {
                SdkLogger.error("failed to parse role " + ex.getMessage());
            }
        }

        return roles;
    }

    /**
     * getJSONObject throws when "user" is missing. By then the token is set and passed to
     * ApiClient, but the other fields stay as they were and nothing is saved.
     */
    public void loadFromJson(JSONObject json) {
        try {
            this.token = json.optString("token");
            ApiClient.setAppKey(this.token);

            this.accountId = json.getJSONObject("user").optString("account_id");
            JSONObject jsonUser = json.getJSONObject("user");

            if (jsonUser != null) {
                JSONArray jsonRoles = jsonUser.optJSONArray("role");

                // Without a "role" array the previous roles are kept rather than cleared.
                if (jsonRoles != null) {
                    this.roles = parseRoles(jsonRoles);
                }

                JSONObject sdk = jsonUser.optJSONObject("sdk");

                if (sdk != null) {
                    // captureUrl and appId fall back to "" when absent, while appUrl and
                    // integrationUrl fall back to null.
                    this.captureUrl = sdk.optString("capture_url");

                    this.appId = sdk.optString("app_id");

                    this.appUrl = sdk.optString("app_url", null);
                    this.integrationUrl = sdk.optString("integration_url", null);
                }
            }

            long loginTime = json.optLong("login_time");
            long nowDate = System.currentTimeMillis();

            // The whole login JSON is stored, not just the token, so loadStoredToken can return
            // every field.
            saveToken(json);
        } catch (Exception ex) {
            SdkLogger.error(ex.getLocalizedMessage());
        }
    }

    /**
     * Returns null when reading fails, and the error is logged.
     */
    public JSONObject loadStoredToken() {
        try {
            return SecuredStorage.getInstance()
                .readJson("POWER_MODE_TOKEN");
        } catch (Exception ex) {
            SdkLogger.error(ex.getLocalizedMessage());
            return null;
        }
    }

    public final void saveToken(JSONObject json) {
        try {
            String jsonString = json.toString();

            // An empty serialisation is not written, so any earlier stored value stays.
            if (!TextUtils.isEmpty(jsonString)) {
                SecuredStorage.getInstance()
                    .saveSecuredString("POWER_MODE_TOKEN", jsonString);
            }
        } catch (Exception ex) {
            SdkLogger.error(ex.getLocalizedMessage());
        }

    }

    public void clearToken() {
        try {
            SecuredStorage.getInstance()
                .deleteSecuredString("POWER_MODE_TOKEN");
        } catch (Exception ex) {
            SdkLogger.error(ex.getLocalizedMessage());
        }
    }

    /**
     * This is the login token from the JSON, unlike getAppKey, which reads SdkConfig.
     */
    public String getAuthToken() {
        return token;
    }

    /**
     * The host app's X-ABBI-KEY credential, sent with the admin's requests.
     */
    public String getAppKey() {
        return SdkConfig.getAuthToken();
    }

    /**
     * Forgets the loaded login data; the stored token is left to clearToken.
     */
    public void clear() {
        token = null;
        sessionId = null;
        roles = new ArrayList<>();
        userId = null;
        appId = null;
        appUrl = null;
        captureUrl = null;
        integrationUrl = null;
        accountId = null;
        cautionShown = false;
    }

    /**
     * Set once the admin confirmed the "Edit with Caution" notice of this session.
     */
    public boolean isCautionShown() {
        return cautionShown;
    }

    public void setCautionShown(boolean cautionShown) {
        this.cautionShown = cautionShown;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * On first use without a set id, SdkConfig's auth token is copied in and kept. Later calls
     * return that copy until setSessionId replaces it.
     */
    public String getSessionId() {
        if (this.sessionId == null) {
            this.sessionId = SdkConfig.getAuthToken();
        }

        return sessionId;
    }

    /**
     * [ADMIN] gives false, [CONTENT_EDITOR] gives true, and [] gives true.
     */
    public boolean isAllowToEdit() {
        return this.roles.size() == 0 || this.roles.contains(UserRole.CONTENT_EDITOR);
    }

    /**
     * && binds before ||, so the result is true for no roles or for both CONTENT_EDITOR and
     * PUBLISHER. For example, [PUBLISHER] gives false and [CONTENT_EDITOR, PUBLISHER] gives true.
     */
    public boolean canPublish() {
        return this.roles.size() == 0 || this.roles.contains(UserRole.CONTENT_EDITOR) && this.roles.contains(UserRole.PUBLISHER);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isPowerModeEnabled() {
        return powerModeEnabled;
    }

    public void setPowerModeEnabled(boolean powerModeEnabled) {
        this.powerModeEnabled = powerModeEnabled;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getCaptureUrl() {
        return captureUrl;
    }

    /**
     * Never null: a missing URL is returned as "".
     */
    public String getIntegrationUrl() {
        return this.integrationUrl == null ? "" : integrationUrl;
    }
}
