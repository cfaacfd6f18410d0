/*
 * Holds an on color and an off color, read as strings from a JSON object.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public class ColorSettings {
	public String onColor;
	public String offColor;

	public ColorSettings(JSONObject jsonColorSettings) {
		// A null object leaves both colors null, while a missing key gives an empty string through
		// optString.
		if (jsonColorSettings != null) {
			this.onColor = jsonColorSettings.optString("on-color");
			this.offColor = jsonColorSettings.optString("off-color");
		}
	}

	public String getOffColor() {
		return offColor;
	}

	public String getOnColor() {
		return onColor;
	}
}
