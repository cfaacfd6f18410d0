/*
 * Value holder handed to the host's campaign listener. The constructor only stores its arguments
 * and each getter returns the stored reference, so the JSON object and both maps are not copied:
 * later changes made by whoever else holds them show through to the host.
 */
package abbi.io.abbisdk.info;

import java.util.Map;

import org.json.JSONObject;

/**
 * What the host's ABBI.WMCampaignInfoListener receives about a campaign: built when the campaign
 * is presented, dismissed, or asks the host for an action. The SDK fills it and never reads it
 * back; the getters are for the host.
 */
public class WMCampaignInfo {

    public final JSONObject user;
    public final String ctaUrl;
    public final String ctaId;
    public final String campaignId;
    public final String campaignType;
    public final Map<String, Object> userAttributes;
    public final Map<String, Object> sessionAttributes;

    /**
     * ctaUrl and ctaId are the last action clicked on the campaign and its id (as text); both are
     * null for a campaign that is just being presented. campaignType is the display name of the
     * campaign class ("ShoutOut", "Walk-Thru", ...), or null when unknown.
     */
    public WMCampaignInfo(JSONObject user, String ctaUrl, String ctaId, String campaignId, String campaignType,
                          Map<String, Object> userAttributes, Map<String, Object> sessionAttributes) {
        // No argument is checked, so any field, including either attribute map, may be null.
        this.user = user;
        this.ctaUrl = ctaUrl;
        this.ctaId = ctaId;
        this.campaignId = campaignId;
        this.campaignType = campaignType;
        this.userAttributes = userAttributes;
        this.sessionAttributes = sessionAttributes;
    }

    /**
     * The end user's data as the SDK sends it with its events.
     */
    public JSONObject getUser() {
        return user;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }

    public String getCtaId() {
        return ctaId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCampaignType() {
        return campaignType;
    }

    public Map<String, Object> getUserAttributes() {
        return userAttributes;
    }

    public Map<String, Object> getSessionAttributes() {
        return sessionAttributes;
    }
}
