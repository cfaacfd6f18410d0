/*
 * Tap-effect configuration read from JSON, with a runtime-only active flag that toJson does not
 * write.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public class TapEffectSettings {

    public boolean enabled;
    public int delay;
    public boolean tapEffect;
    public boolean active;

    public TapEffectSettings(JSONObject config){
        try {
            enabled = config.optBoolean("enabled");
            // delay defaults to 400 when the key is absent; a null config throws before this line,
            // leaving delay at 0 and both flags false.
            delay = config.optInt("delay", 400);
            tapEffect = config.optBoolean("tap_effect");
            // active starts false, and only setActive changes it.
            active = false;
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    public int getDelay() {
        return delay;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isTapEffect() {
        return tapEffect;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The keys match the ones the constructor reads, so this output can be passed back to
            // it.
            json.put("enabled", enabled);
            json.put("delay", delay);
            json.put("tap_effect", tapEffect);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return json;
    }
}
