package abbi.io.abbisdk;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ScreenElementsLoader extends SdkHostController {
    /**
     * Number of elements still awaiting sorting; the loop and the async callbacks share it to
     * decide which one finishes the list.
     */
    public int pendingCount;

    public ScreenElementsLoader(ActivityHost activityHost, List elements, List screens) {
        super(activityHost);

        try {
            this.updateSelection(ScreenObject.fromScreens(screens));
            this.loadElements(ScreenObject.fromStepList(elements));
        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }

    }

    public static int getPendingCount(ScreenElementsLoader loader) {
        return loader.pendingCount;
    }

    public static void processPending(ScreenElementsLoader loader, List resultList, List pendingList, List otherList) {
        loader.showElements(resultList, pendingList, otherList);
    }

    public static int decrementPending(ScreenElementsLoader loader) {
        // Returns the value from before the decrement; callers ignore it and read getPendingCount
        // afterwards.
        return loader.pendingCount--;
    }

    public void registerPromotionListener() {
        super.registerPromotionListener();
        // Registers for broadcasts and applies the active bubble state only when a promotion
        // manager exists.
        if (this.getPromotionManager() != null) {
            BroadcastRegistry.getInstance().register(this);
            this.applyPromotion(BubbleState.activeState());
        }
    }

    public void unregisterListeners() {
        super.unregisterListeners();
    }

    public final void openPromotionsActivity() {
        Context context = ActivityTracker2.getInstance().getCurrentActivity();
        boolean editMode = this.sdkSession.getSettings().isAllowToEdit();
        if (context != null) {
            Intent i = new Intent(context, WMPromotionsActivity.class);
            i.putExtra("activity_state", WMPromotionsActivity.STATE_CAPTURED_ITEMS);
            i.putExtra("is_allow_to_edit", editMode);
            context.startActivity(i);
        }

    }

    public final synchronized void sortElement(ItemEntry e, final List pendingList, final List otherList, final List resultList) {
        try {
            Campaign campaign = e.getCampaign();
            // Elements with no campaign, no description, or a screen other than the current one go
            // to the other-screen list.
            if (campaign == null || campaign.getData() == null || !EventManager.getInstance().isCurrentScreen(campaign.getData().getScreen())) {
                this.pendingCount--;
                otherList.add(e);
                if (this.pendingCount != 0) {
                    return;
                }

                this.showElements(resultList, pendingList, otherList);
                return;
            }

            if (campaign.getData() != null && campaign.getData().hasWebElementDescription()) {
                // Web-described elements are resolved asynchronously, and the callback does the
                // decrement and may finish the list.
                ElementFinder2.findElementAsync(campaign, false, new ElementLoadCallback(this, e, pendingList, resultList, otherList));
            } else {
                if (e.getCampaign() != null) {
                    // Other current-screen elements are looked up in the current activity right
                    // away and marked selected if the holder is active; they are kept even without
                    // an active holder.
                    PromotionViewHolder holder = ElementFinder2.findElementInActivity(new WeakReference(ActivityTracker2.getInstance().getCurrentActivity()), e.getCampaign(), false, true);
                    if (holder != null && holder.isActive()) {
                        e.setSelected(true);
                    }
                }

                this.pendingCount--;
                pendingList.add(e);
                if (this.pendingCount != 0) {
                    return;
                }

                this.showElements(resultList, pendingList, otherList);
            }
        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }

    }

    public void onBroadcast(String action, Bundle bundle) {
        super.onBroadcast(action, bundle);

        try {
            switch(action) {
                // Each key starts a different flow: recapture for the chosen screen, an overlay
                // for the chosen element, or the power mode menu once the promotions activity
                // closes.
                case "walkme.sdk.BUS_KEY_RECAPTURE_SCREEN_CHOSEN":
                    String name = bundle.getString("screen");
                    this.launchPromotionFlow(new SaveEditsCommand(this.sdkSession, name, null, 4, null, null));
                    break;
                case "walkme.sdk.BUS_KEY_SHOW_ELEMENT_CHOSEN":
                    name = bundle.getString("element");
                    this.launchPromotionFlow(new ElementOverlay(this.sdkSession, name));
                    break;
                case "walkme.sdk.BUS_KEY_PROMOTION_ACTIVITY_GONE":
                    this.launchPromotionFlow(new PowerModeMenu(this.sdkSession));
            }
        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }

    }

    public final void loadElements(List elements) {
        if (elements != null) {
            try {
                List<ItemEntry> pendingList = new ArrayList();
                List<ItemEntry> otherList = new ArrayList();
                int size = elements.size();
                // Set before any sorting, so async callbacks that finish early still count down
                // from the full total.
                this.pendingCount = elements.size();
                if (this.pendingCount != 0) {
                    for(int i = 0; i < size; ++i) {
                        ItemEntry e = (ItemEntry)elements.get(i);
                        // The input list itself is passed as the result list, so showElements
                        // later clears and refills it.
                        this.sortElement(e, pendingList, otherList, elements);
                    }
                } else {
                    // An empty list skips sorting and shows only the two headers.
                    this.showElements(elements, pendingList, otherList);
                }
            } catch (Exception ex) {
                SdkLogger.error(ex.getMessage());
            }

        }
    }

    public final void showElements(List resultList, List pendingList, List otherList) {
        // Headers are entries named -1, one before the current-screen elements and one before the
        // rest; e.g. 2 current and 1 other give 5 rows.
        ScreenObject head = new ItemEntry(null);
        resultList.clear();
        head.setName("-1");
        head.setLabel("Current screen elements");
        resultList.add(head);
        resultList.addAll(pendingList);
        ScreenObject head2 = new ItemEntry(null);
        head2.setName("-1");
        head2.setLabel("Other screen elements");
        resultList.add(head2);
        resultList.addAll(otherList);
        PromotionRegistry.getInstance().setItems(resultList);
        this.openPromotionsActivity();
    }

    public final void updateSelection(List screens) {
        if (screens != null) {
            for(int i = 0; i < screens.size(); ++i) {
                // Each screen whose goal type matches the current screen is marked selected before
                // the list is archived.
                if (EventManager.getInstance().isCurrentScreen(((ScreenObject)screens.get(i)).getGoalType())) {
                    ((ScreenObject)screens.get(i)).setSelected(true);
                }
            }

            PromotionRegistry.getInstance().setArchivedItems(screens);
        }

    }
}
