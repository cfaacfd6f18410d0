/*
 * Runs on a background thread started by startOnboardingCleanup. It collects the promotion ids
 * encoded in user attributes named "oblist_" plus an id, and sets to null each such attribute
 * whose id is not an "_id" in the promotion list just received. The list is the full server list,
 * not the filtered one. Any exception is logged, and the pass simply ends.
 */
package abbi.io.abbisdk;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class OnboardingAttributeCleaner implements Runnable {
    public final List promotionList;

    public OnboardingAttributeCleaner(PromotionManager2 owner, List promotionList) {
        this.promotionList = promotionList;
    }

    @Override
    public void run() {
        try {
            Map attributes = UserData.getStore().getAttributes().getAll();
            Set existingGoals = new HashSet();
            boolean hasOnBoardingAttribute = false;

            if (!attributes.isEmpty()) {
                Iterator iter = attributes.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    if (key.startsWith("oblist_")) {
                        hasOnBoardingAttribute = true;
                        // Example: "oblist_123" splits into "" and "123", so index 1 is the id;
                        // the bare key "oblist_" yields fewer than two parts and is skipped.
                        String[] stringParts = key.split("oblist_");
                        if (stringParts.length > 1) {
                            existingGoals.add(stringParts[1]);
                        }
                    }
                }

                // The promotion ids are gathered only when at least one onboarding attribute
                // exists, so most runs skip the list scan.
                if (hasOnBoardingAttribute) {
                    Set existingPromotions = new HashSet();
                    for (int i = 0; i < promotionList.size(); i++) {
                        JSONObject promotion = (JSONObject) promotionList.get(i);
                        // optLong gives 0 when "_id" is missing, so such a promotion counts as
                        // "0". Numeric ids become plain decimal text, which matches the attribute
                        // suffix.
                        String promotionId = Long.toString(promotion.optLong("_id"));
                        existingPromotions.add(promotionId);
                    }

                    Iterator iterator = existingGoals.iterator();
                    while (iterator.hasNext()) {
                        String promoId = (String) iterator.next();
                        if (!existingPromotions.contains(promoId)) {
                            // Only goals whose promotion is absent from the received list are set
                            // to null; attributes of listed promotions keep their progress value.
                            ABBI.setUserAttribute("oblist_" + promoId, null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to remove unnecessary onBoarding attribute " + e.getMessage());
        }
    }
}
