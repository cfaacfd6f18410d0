/*
 * Records, at construction, a PromotionFlow's name, trigger source and label, current step,
 * current index, step count, step list and class, plus three flags the caller supplies. Later
 * changes to the flow's scalar fields do not reach the snapshot. items keeps whatever list
 * reference getSteps() returned.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionClass;
import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.TriggerSource;

import java.util.List;

public class StepSnapshot {
    /**
     * Holds flow.countEditedSteps(); the current step's index is kept in position instead.
     */
    public int index;
    public List items;
    public int position;
    public int count;
    public String name;
    public PromotionStep type;
    public PromotionClass cls;
    public boolean fromCache;
    public boolean fromUser;
    public boolean tracked;

    public TriggerSource promotionEventsData;
    public String promotionEventsText;

    /**
     * flow and its getPromotionEventsData() result must both be non-null, since both are
     * dereferenced here.
     */
    public StepSnapshot(PromotionFlow flow , boolean fromUser, boolean fromCache, boolean tracked) {
        name = flow.getName();
        promotionEventsData = flow.getPromotionEventsData().getTriggerSource();
        promotionEventsText = flow.getPromotionEventsData().getLabel();
        type = flow.getCurrentStep();
        position = flow.getCurrentIndex();
        count = flow.getStepCount();
        items = flow.getSteps();
        index = flow.countEditedSteps();
        this.fromUser = fromUser;
        this.fromCache = fromCache;
        this.tracked = tracked;
        this.cls = flow.getCls();
    }

    public PromotionClass getCls() {
        return cls;
    }

    public PromotionStep getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the edited-step count, not the current position.
     */
    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public List getItems() {
        return items;
    }

    public TriggerSource getPromotionEventsData() {
        return promotionEventsData;
    }

    public String getPromotionEventsText() {
        return promotionEventsText;
    }

    public boolean isTracked() {
        return tracked;
    }

    public boolean isFromUser() {
        return fromUser;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}
