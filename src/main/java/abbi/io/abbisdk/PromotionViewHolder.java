/*
 * Tracks a promotion view, its owning campaign and an active flag, and reports readiness from the
 * campaign's data.
 */
package abbi.io.abbisdk;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Holds a weak reference to a promotion view together with its owning campaign.
 */
public class PromotionViewHolder implements Marker {
    public Campaign owner;
    /**
     * Weak, so the view can be collected while this holder lives; getView then returns null.
     */
    public WeakReference<View> viewRef;
    public boolean active;

    public PromotionViewHolder(View view, Campaign owner) {
        this.viewRef = new WeakReference<>(view);
        this.owner = owner;
    }

    public Campaign  getOwner() {
        return owner;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public View getView() {
        return viewRef.get();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * True only when the owner's data exists and has a web element description; a null owner or
     * any exception from the lookup gives false.
     */
    public boolean isReady() {
        try {
            ElementDescription data = owner.getData();
            if (data != null) {
                return data.hasWebElementDescription();
            } else
                return false;
        }catch (Exception ignored){
        }
        return false;
    }

}
