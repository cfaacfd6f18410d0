/*
 * Parses a safe-start link: the text after "safestart/" is read as JSON into url, promotion id,
 * step id and an optional package name; failures are logged and leave the fields at their
 * defaults.
 */
package abbi.io.abbisdk;

import android.content.Context;

import org.json.JSONObject;

public class SafeStartPromotion {
    public String url;

    public String promotionId;

    public int stepId;

    public String ctaPackage;

    public SafeStartPromotion(String safeStart) {
        try {
            String sub = "safestart/";
            // Only the text between the first marker and any second marker is used; a link that
            // ends in the marker splits into one part and is ignored.
            String[] split = safeStart.split(sub);
            if (split.length > 1) {
                JSONObject json = JsonParser.parseObject(split[1]);

                if (json != null) {
                    url = json.optString("url");
                    promotionId = json.optString("promotion_id");
                    // A missing step_id gives -1, but a failed parse leaves the field at 0.
                    stepId = json.optInt("step_id", -1  );

                    // Stays empty unless the feature is enabled and an app context exists; then it
                    // takes ctaInternalPackage, defaulting to the app's own package name.
                    ctaPackage = "";
                    Context context = ABBI.getApp();
                    boolean isConfigured = json.optBoolean("ctaInternalPackageEnabled", false);
                    if (isConfigured && context != null){
                        String currPackName = json.optString("ctaInternalPackage", context.getPackageName());

                        ctaPackage = currPackName;
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error("Error: %s", e.getMessage());
        }
    }

    public String getCtaPackage(){
        return ctaPackage;
    }

    public String getPromotionId(){
        return promotionId;
    }

    public int getStepId(){
        return stepId;
    }

    public String getUrl(){
        return url;
    }

}
