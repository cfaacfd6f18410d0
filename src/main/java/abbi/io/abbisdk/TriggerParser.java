package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionClass;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.text.TextUtils;

/**
 * Reads the connected campaign of a connected step (step type 7): the campaign URL names it, and
 * the step-overview grid shows it with the campaign's name and the icon of its kind.
 */
public abstract class TriggerParser {

    /**
     * connectedCampaign is a campaign URL, "abbi://promotion/&lt;id&gt;" or
     * "abbi://safestart/&lt;json with promotion_id&gt;". Returns null when the URL names no campaign or
     * the campaign is not loaded (yet); the step then caches nothing and asks again later.
     */
    public static IconSpec parse(String connectedCampaign) {
        try {
            String promotionId = null;
            if (PromotionClickHandler.isPromotionUrl(connectedCampaign)) {
                String[] parts = connectedCampaign.split("promotion/");
                if (parts.length > 1) {
                    promotionId = parts[1];
                }
            } else if (PromotionClickHandler.isSafeStartUrl(connectedCampaign)) {
                promotionId = new SafeStartPromotion(connectedCampaign).getPromotionId();
            }

            if (TextUtils.isEmpty(promotionId)) {
                return null;
            }

            // Power mode keeps its campaigns in the registry; the player's campaigns, connected
            // ones included (they are fetched ahead of time), are in the promotion manager.
            WMPromotionObject promotion = PromotionRegistry.getInstance().findPromotion(promotionId);
            if (promotion == null) {
                promotion = PromotionManager.getInstance().getPromotionById(promotionId);
            }
            if (promotion == null) {
                return null;
            }

            PromotionClass cls = promotion.getCls();
            String text = promotion.getName();
            if (TextUtils.isEmpty(text) && cls != null) {
                text = cls.getDisplayName();
            }
            return new IconSpec(text, iconPathOf(cls));
        } catch (Exception e) {
            SdkLogger.error("failed to parse connected campaign " + e.getMessage());
            return null;
        }
    }

    /**
     * The icon of a campaign kind, as in the power-mode campaign filter; null for other kinds.
     */
    public static String iconPathOf(PromotionClass cls) {
        if (cls == null) {
            return null;
        }
        switch (cls) {
            case PROMOTION:
                return IconPaths.shoutoutIconPath;
            case SURVEY:
            case NATIVE_SURVEY:
                return IconPaths.surveyIconPath;
            case LAUNCHER:
                return IconPaths.launcherIconPath;
            case WALKTHROUGH:
                return IconPaths.walkthruIconPath;
            case SWT:
                return IconPaths.smartWalkthruIconPath;
            default:
                return null;
        }
    }

    /**
     * What a connected step shows in the step-overview grid.
     */
    public static class IconSpec {
        public final String text;
        public final String iconPath;

        public IconSpec(String text, String iconPath) {
            this.text = text;
            this.iconPath = iconPath;
        }

        /**
         * The connected campaign's name (its kind when it has none).
         */
        public String getText() {
            return text;
        }

        /**
         * The icon path of the connected campaign's kind; StepView draws a type 7 cell's icon from
         * it. May be null.
         */
        public String getColor() {
            return iconPath;
        }
    }
}
