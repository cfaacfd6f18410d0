/*
 * Process-wide holder of promotion and item lists, created lazily by getInstance. Every list
 * except cachedPromotions, which starts empty, stays null until its setter is called. The getters
 * return the stored lists themselves, so callers that modify them modify the registry. The find
 * methods scan linearly by id or by name, and updatePromotion swaps a matching entry in place.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import java.util.ArrayList;
import java.util.List;

public class PromotionRegistry {
    public ArrayList<WMPromotionObject> promotions;
    public List<ItemEntry> items;
    public List pendingItems;
    public List archivedItems;
    public ArrayList cachedPromotions = new ArrayList<>();

    public static PromotionRegistry instance;

    public static PromotionRegistry getInstance() {
        // Created on the first call and reused by every later call.
        if (instance == null)
            instance = new PromotionRegistry();

        return instance;
    }

    public ArrayList getCachedPromotions() { return cachedPromotions; }

    public ArrayList<WMPromotionObject> getPromotions() { return promotions; }

    public List getArchivedItems() {
        return archivedItems;
    }

    public WMPromotionObject findPromotion(String promoId) {
        // Returns null both when no list has been set and when no id matches.
        if (promotions == null) return null;

        for (WMPromotionObject promotion : promotions) {
            // Equality is tested on the stored id, so a null promoId simply matches nothing.
            if (promotion.getPromotionId().equals(promoId))
                return promotion;
        }

        return null;
    }

    public List<ItemEntry> getItems() {
        return items;
    }

    public List getPendingItems() { return pendingItems; }

    public ItemEntry findItem(String name) {
        // A null name matches nothing. Null entries and entries without a name are skipped during
        // the scan.
        if (name == null)
            return null;

        if (items != null)
            for (int i = 0; i < items.size(); i++) {
                ItemEntry e = items.get(i);

                if (e != null && e.getName() != null && e.getName().equals(name))
                    return items.get(i);
            }

        return null;
    }

    public void setCachedPromotions(ArrayList cached) {
        cachedPromotions = cached;
    }

    public void setArchivedItems(List archivedItems) {
        this.archivedItems = archivedItems;
    }

    public void setItems(List<ItemEntry> items) {
        this.items = items;
    }

    public void setPromotions(ArrayList<WMPromotionObject> promotions) {
        this.promotions = promotions;
    }

    public void setPendingItems(List pendingItems) {
        this.pendingItems = pendingItems;
    }

    public void updatePromotion(WMPromotionObject promo) {
        // Only replaces an existing entry. If no promotion has the same id, or no list has been
        // set, the call does nothing.
        if (promotions == null)
            return;

        for (int i=0; i<promotions.size(); i++) {
            if (promotions.get(i).getPromotionId().equals(promo.getPromotionId())) {
                promotions.set(i, promo);
                // Stops at the first match, so when ids are duplicated only the earliest entry is
                // replaced.
                break;
            }
        }
    }
}
