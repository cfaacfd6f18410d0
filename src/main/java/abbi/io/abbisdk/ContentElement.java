/*
 * Holds one content element read from a JSON object, and writes it back with toJson. Missing
 * string keys become empty strings, a missing cta_id becomes 0, and a missing style or
 * translatableFields stays null. The copy constructor reads its fields through the source's
 * getters. Those getters return the stored references, so the copy shares the same style, richText
 * and translatableFields objects with its source.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public class ContentElement {

    public JSONObject style;
    public String type;
    public String elementId;
    public String text;
    public String url;
    public String uri;
    public String redirectDismissRegex;
    public String cta;
    public JSONObject richText;
    public long ctaId;
    /**
     * origin starts as an empty string, but both constructors overwrite it with the given value.
     */
    public String origin = "";
    public JSONObject translatableFields;
    public String uuid;

    public ContentElement(JSONObject src, String origin) {
        this.style = src.optJSONObject("style");

        this.type = src.optString("type");
        this.elementId = src.optString("elementid");
        this.text = src.optString("text");
        this.url = src.optString("url");
        this.uri = src.optString("uri");
        this.redirectDismissRegex = src.optString("redirect_dismiss_regex");
        this.cta = src.optString("cta");
        this.ctaId = src.optLong("cta_id");
        // richText comes from parsing the string under "richtext" with JsonParser, not from a
        // nested JSON object.
        this.richText = JsonParser.parse(src.optString("richtext"));
        this.uuid = src.optString("uuid");
        this.translatableFields = src.optJSONObject("translatableFields");
        this.origin = origin;
    }

    /**
     * After this, toJson leaves out the translatableFields key, because org.json drops a key that
     * is put with a null value.
     */
    public void clearTranslatableFields() {
        translatableFields = null;
    }

    public ContentElement(ContentElement src) {
        this.style = src.getStyle();
        this.type = src.getType();
        this.elementId = src.getElementId();
        this.text = src.getText();
        this.url = src.getUrl();
        this.uri = src.getUri();
        this.redirectDismissRegex = src.getRedirectDismissRegex();
        this.cta = src.getCta();
        this.richText = src.getRichText();
        this.ctaId = src.getCtaId();
        this.origin = src.getOrigin();
        this.translatableFields = src.getTranslatableFields();
    }

    public void setCtaId(long ctaId) {
        this.ctaId = ctaId;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getCta() { return cta; }

    public void setText(String text) {
        this.text = text;
    }

    public long getCtaId() {
        return ctaId;
    }

    public String getRedirectDismissRegex() {
        return redirectDismissRegex;
    }

    public String getElementId() { return elementId; }

    public String getOrigin() { return origin; }

    public JSONObject getRichText() { return richText; }

    public JSONObject getStyle() { return style; }

    public String getText() { return text; }

    public JSONObject getTranslatableFields() { return translatableFields; }

    public String getType() { return type; }

    public String getUuid() { return uuid; }

    public String getUri() {
        return uri;
    }

    public String getUrl() {
        return url;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Any null field, such as a missing style, is left out of the output, because
            // JSONObject.put with null removes the key.
            json.put("style", style);

            json.put("type", type);
            json.put("elementid", elementId);
            json.put("text", text);
            json.put("url", url);
            json.put("uri", uri);
            json.put("redirect_dismiss_regex", redirectDismissRegex);

            json.put("cta", cta);
            json.put("cta_id", ctaId);

            // Rich text is written as an encoded string under "rtf", and only when richText is
            // set.
            if (richText != null) {
                json.put("rtf", JsonParser.encode(richText.toString()));
            }

            json.put("translatableFields", translatableFields);

        } catch(Exception e) {
            // A failure is logged, and the partly filled object is still returned.
            SdkLogger.error("Exception: " + e.getMessage());
        }
        return json;
    }
}
