/*
 * For each promotion group, picks one promotion and returns the others so they can be filtered
 * out. groupPromotions maps each group name to the promotions that list it, taking only enabled
 * promotions unless power mode is on. selectPromotions keeps one member per group: a stored choice
 * that is still a member, else the first member with a status, else a random one. A random choice
 * is written into the PromoStorage group map, which is saved after all groups are handled. Every
 * member other than the chosen one goes into the result.
 */
package abbi.io.abbisdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PromotionGroups {
    /**
     * A promotion that names several groups is added to each of those lists. A bad groups entry
     * ends that promotion's grouping, and the error is logged.
     */
    public static Map groupPromotions(List promoList) {
        Map resultList = new HashMap();
        List sublist;
        String key;
        JSONArray groups;

        for (Object promoObj1 : promoList) {
            JSONObject groupItem = (JSONObject)promoObj1;

            if (PowerModeManager.getInstance().isPowerModeOn() || groupItem.optBoolean("enabled", false)) {
                try {
                    groups = groupItem.optJSONArray("groups");

                    if (groups != null) {
                        for (int j = 0; j < groups.length(); ++j) {
                            key = groups.getString(j);
                            sublist = (List)resultList.get(key);

                            // A list is created only to add an item to it, so no group list is
                            // ever empty.
                            if (sublist == null) {
                                sublist = new ArrayList();
                            }

                            sublist.add(groupItem);
                            resultList.put(key, sublist);
                        }
                    }
                } catch (Exception ex) {
                    SdkLogger.error(ex.getMessage());
                }
            }
        }

        return resultList;
    }

    /**
     * The result holds the non-chosen members. For example, group "g" with A, B, C and a stored
     * choice of B returns A and C. A promotion chosen in one group but not in another still ends
     * up in the result through the other group.
     */
    public static List selectPromotions(List filterList) {
        Map groupsMap = groupPromotions(filterList);
        Map groupPromoMap = PromoStorage.getInstance().getPromotionsForGroup();
        List result = new ArrayList();
        String groupKey = "";

        try {
            Set keySet = groupsMap.keySet();

            for (Object groupObj : keySet) {
                groupKey = (String)groupObj;
                List promoList = (List)groupsMap.get(groupKey);

                if (promoList != null) {
                    String cachedPromoId = (String)groupPromoMap.get(groupKey);

                    // A stored id that is no longer in the group is dropped, so a new choice is
                    // made.
                    if (!TextUtils.isEmpty(cachedPromoId) && !containsPromo(promoList, cachedPromoId)) {
                        cachedPromoId = null;
                    }

                    // No valid stored choice for the group: prefer a member that already has a status,
                    // so a user keeps seeing the same promotion.
                    if (TextUtils.isEmpty(cachedPromoId)) {
                        for (Object promoObj2 : promoList) {
                            JSONObject promoJson2 = (JSONObject)promoObj2;

                            if (PromoStorage.getInstance().getPromoStatus(promoJson2.optString("_id")) != null) {
                                cachedPromoId = promoJson2.optString("_id");
                                break;
                            }
                        }

                        if (TextUtils.isEmpty(cachedPromoId)) {
                            // The list is never empty, so the bound of nextInt is at least 1.
                            JSONObject randomPromo = (JSONObject)promoList.get(
                                new Random().nextInt(promoList.size())
                            );

                            cachedPromoId = randomPromo.optString("_id");
                            groupPromoMap.put(groupKey, cachedPromoId);
                        }
                    }

                    StringBuilder logSuffix = new StringBuilder();

                    for (Object promoObj3 : promoList) {
                        JSONObject promoJson3 = (JSONObject)promoObj3;

                        if (!promoJson3.optString("_id").equals(cachedPromoId)) {
                            logSuffix.append(String.format("%s, ", promoJson3.optString("_id")));
                            result.add(promoJson3);
                        }
                    }

                    SdkLogger.debug(String.format(
                        "Selected promotion: %s for group: %s. Filtering out promotions: %s",
                        cachedPromoId, groupKey, logSuffix.toString()
                    ));
                }
            }

            // An exception skips this save and the remaining groups, and the result collected so
            // far is returned.
            PromoStorage.getInstance().putPromotionForGroup(groupPromoMap);
        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }

        return result;
    }

    /**
     * promoId must be non-null; the only caller checks that it is not empty first.
     */
    private static boolean containsPromo(List promoList, String promoId) {
        for (Object promoObj : promoList) {
            if (promoId.equals(((JSONObject)promoObj).optString("_id"))) {
                return true;
            }
        }

        return false;
    }
}
