/*
 * Serializable pair of a state name and a time. It is filled by the setters or by readJson, and
 * written out by toJson with the same two keys.
 */
package abbi.io.abbisdk;

import java.io.Serializable;

import org.json.JSONObject;

public class StateTimeRecord  implements Serializable {
    public String state;
    public Long time;

    public StateTimeRecord() {

    }

    public String getState() {
        return state;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setState(String state) {
        this.state = state;

    }

    public void readJson(JSONObject json) {
        try {
            // Missing keys give an empty state and a time of 0, so time is never null after
            // readJson.
            state = json.optString("state");
            time = json.optLong("time");
        } catch(Exception e) {
            SdkLogger.error("" + e.getMessage());
        }
    }

    public Long getTime() {
        return time;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null state or time is left out of the output, because JSONObject.put with null
            // removes the key.
            json.put("state", state);
            json.put("time", time);
        } catch(Exception e) {
            SdkLogger.error("" + e.getMessage());
        }
        return json;
    }

}
