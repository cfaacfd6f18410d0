/*
 * Lays out one promotion step as a RelativeLayout. It applies the style, then adds a child view
 * for each content element on the canvases of the step's visible components. Launcher steps get a
 * drag-and-close touch listener on their children when they have docking. Children are clipped to
 * a rounded rectangle. Each failure is logged instead of thrown, so a bad element or style leaves
 * a partial view rather than none.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.OverlayElement;
import abbi.io.abbisdk.model.PromotionClass;
import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.List;

public class PromotionContainerView extends RelativeLayout {
    public WMPromotionObject promotion;
    /**
     * Held weakly, so this view does not keep the callback alive; a collected callback reaches the
     * factory as null.
     */
    public WeakReference<CtaListener> callbackRef;
    public DraggableCloseTouchListener touchListener;
    public boolean isLauncher;
    public boolean hasTouchListener;
    /**
     * Used as the clipping radius in dispatchDraw; applyLayoutParams sets it from the style's
     * stroke width.
     */
    public int cornerRadius;

    public PromotionContainerView(Context context, PromotionStep promotion, ViewStyle style,
                                  ViewGroup.LayoutParams layoutParams, CtaListener callback) {
        super(context);
        // Must come before applyLayoutParams, which casts getLayoutParams to
        // RelativeLayout.LayoutParams; any other params type throws there and is only logged.
        setLayoutParams(layoutParams);
        this.promotion = promotion;
        callbackRef = new WeakReference< >(callback);
        applyLayoutParams(style);
        setId(R.id.walk_me_promotion_builder_layout_id);
        boolean isStepTypeTwo = (promotion != null && promotion.isStepType2());
        // Reads as (promotion present and not an overlay step) or type-2 step. For example, an
        // overlay step that is type 2 is still clickable.
        setClickable(promotion != null && !promotion.isOverlayStep() || isStepTypeTwo);

        try {
            if (promotion != null) {
                isLauncher = promotion.getCls() == PromotionClass.LAUNCHER;
                if (isLauncher) {
                    touchListener = new DraggableCloseTouchListener(context, this.promotion,
                            this, callback, style);
                    // Assumes launcher steps are FloatingMessage. hasTouchListener is true only
                    // when docking is set; a failed cast is logged and leaves it false.
                    hasTouchListener = !(((FloatingMessage) promotion).getDocking() == null);
                }
            }
        } catch (Exception ex) {
            SdkLogger.error("Cant handle with launcher " + ex.getMessage());
        }

        // The touch listener is created above before any child is added, because addPromotion
        // attaches it as each child is created.
        if (promotion != null && promotion.getComponents() != null) {
            for (OverlayElement element: (List<OverlayElement>) promotion.getComponents()) {
                if (!element.isVisible()) {
                    continue;
                }

                // Looks up the component's canvas by its canvas id; a missing canvas or one with
                // no elements adds nothing.
                ComponentCanvas canvas = (ComponentCanvas) promotion.getCanvas().get(element.getCanvasId());
                if (canvas != null && canvas.getElements() != null) {
                    List<ContentElement> elements = canvas.getElements();
                    addPromotions(elements);
                }
            }
        }
    }

    public final void applyLayoutParams(ViewStyle style) {
        try {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            PromotionViewFactory.applyStyle(this, params, style);
            // Stroke width is reused as the corner radius, so a style with width 0 gives square
            // corners.
            cornerRadius = style.getStrokeWidth();
        } catch (Exception ex) {
            SdkLogger.logThrowable(ex);
        }
    }

    /**
     * Does nothing without a promotion. Each element is tagged with the promotion id as its origin
     * before its view is built.
     */
    public final void addPromotion(ContentElement content) {
        try {
            if (promotion == null) {
                return;
            }

            content.setOrigin(promotion.getPromotionId());
            View view = PromotionViewFactory.createView(getContext(), promotion, content,
                    (RelativeLayout.LayoutParams) getLayoutParams(),
                    callbackRef != null?callbackRef.get():null);
            if (view != null) {
                // Only docked launchers get the touch listener, on each child rather than on the
                // container.
                if (isLauncher && hasTouchListener && touchListener != null) {
                    view.setOnTouchListener(touchListener);
                }

                addView(view);
            }
        } catch (Exception ex) {
            SdkLogger.logThrowable(ex);
        }
    }

    public final void addPromotions(List<ContentElement> list) {
        if (list != null) {
            for (ContentElement element:list) {
                addPromotion(element);
            }
        }
    }

    @Override public void dispatchDraw(Canvas canvas) {
        // clip the children to a rounded rectangle
        Path clippingPath = new Path();
        // Rounds the current clip bounds by cornerRadius on both axes; for example, a radius of 8
        // rounds each corner with an 8-pixel arc.
        RectF rect = new RectF(canvas.getClipBounds());
        clippingPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clippingPath);
        super.dispatchDraw(canvas);
    }
}
