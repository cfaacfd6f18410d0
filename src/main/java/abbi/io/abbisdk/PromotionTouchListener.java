package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.view.MotionEvent;
import android.view.View;

public class PromotionTouchListener implements View.OnTouchListener {
    public final PromotionView2 owner;
    public final String elementId;
    public final WMPromotionObject promotionObject;
    public PromotionTouchListener(PromotionView2 owner, String elementId, WMPromotionObject promotionObject){
        this.owner = owner;
        this.elementId = elementId;
        this.promotionObject = promotionObject;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN && !elementId.equals("abbi://none")) {
            if(owner.listener3 != null) {
                owner.listener3.onCtaResult(-1, elementId, promotionObject.getPromotionId());
            }
        }

        // Returning true consumes every touch, so views under the backdrop never receive it.
        return true;
    }
}
