/*
 * Shows a promotion step as a tooltip anchored to a native view or a web element. The constructor
 * starts a Timer that polls the target's window location every 100 ms; once the location has not
 * changed on more than three ticks in a row, it cancels the poll and, on the main thread, applies
 * the step's components, picks an animation and shows the overlay. Tooltip components go through
 * showComponent, buildTooltip and showTooltip, which merge the element style with the canvas
 * style, build the tooltip with TooltipFactory and show it on the UI thread. Web bridge callbacks
 * move, hide or dismiss the tooltip, and hide cancels the poll and destroys the tooltip.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.WebViewJsBridge;
import abbi.io.abbisdk.model.OverlayElement;
import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.WMPromotionObject;
import abbi.io.abbisdk.ui.tooltip.TooltipFactory;
import abbi.io.abbisdk.ui.tooltip.TooltipFactory.TooltipBuilder;
import abbi.io.abbisdk.ui.tooltip.TooltipFactory.TooltipListener;
import abbi.io.abbisdk.ui.tooltip.TooltipFactory.TooltipPosition;
import abbi.io.abbisdk.ui.tooltip.TooltipFactory.TooltipView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TooltipComponentView extends PromotionOverlayView implements TooltipListener
{
    /**
     * Count of ticks in a row on which the target's window location stayed the same; any move
     * resets it to 0. Written from the Timer thread.
     */
    private int stableCount = 0;
    /**
     * Set to null once cancelled, so cancelPollTimer can be called more than once.
     */
    private Timer pollTimer;
    private TooltipView tooltip;
    /**
     * Replaced in buildTooltip by styleConfig's tag in upper case, e.g. "bottom" becomes BOTTOM; a
     * tag with no matching constant throws and the tooltip is not built.
     */
    private TooltipPosition position = TooltipPosition.TOP;

    private void cancelPollTimer()
    {
        if (pollTimer != null)
        {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    public TooltipComponentView(final Context context, RelativeLayout.LayoutParams params, WMPromotionObject target, CtaListener listener)
    {
        super(context, params, target, listener);
        setBackgroundColor(Color.TRANSPARENT);

        PromotionFlow element = (PromotionFlow) promotion;
        AppConfig config = ActivityTracker2.getInstance().getSdkData();

        // With accessibility on, a click reported through accessibility on the target dismisses
        // the overlay.
        if (config != null && config.isAccessibilityEnabled())
        {
            if (targetView != null)
            {
                targetView.setAccessibilityDelegate(new TooltipAccessibilityDelegate(this));
            }
        }

        pollTimer = new Timer();

        // Ticks run on the Timer's own thread: a target that moves into place at the 100 ms tick
        // gives counts 0, 1, 2, 3, 4 at 100 to 500 ms, so it shows at the 500 ms tick.
        pollTimer.schedule(new PositionPollTask(this, element), 100, 100);

        // Raises this view above sibling views at the default elevation so it draws over them.
        ViewCompat.setTranslationZ(this, 1);

    }

    @Override
    public void onDismissed() {
        // A dismissal coming from the tooltip itself is handled as a cancel.
        onCancel();
    }

    @Override
    public void onPositionChanged(int x, int y)
    {
        if (tooltip != null) {
            tooltip.onPositionChanged(x, y);
        }
    }

    /**
     * Builds the tooltip for one canvas of the step. With the custom balloon setting on, the
     * content comes from a created container and the first "text" element only supplies style;
     * otherwise the canvas's first element supplies both text and style.
     */
    private void showComponent(PromotionStep component, int canvasId)
    {
        if (styleConfig != null)
        {
            styleConfig.setEnabled("false");
        }

        ComponentCanvas canvas = component.getCanvas().get(canvasId);

        // A component that points at a missing canvas shows nothing.
        if (null == canvas)
        {
            return;
        }

        AppConfig config = ActivityTracker2.getInstance().getSdkData();
        @Nullable PromotionContainerView overlay = null;
        @Nullable ContentElement element = null;

        if (config != null && config.isCustomBalloonEnabled())
        {
            overlay = createOverlay(getContext());

            if (canvas.getElements() != null) {

                for (ContentElement op : canvas.getElements())
                {
                    if (op.getType().equals("text"))
                    {
                        element = op;
                        break;
                    }
                }
            }

        } else if (canvas.getElements() != null) {

            element = canvas.getElements().get(0);
        }

        buildTooltip(canvas.getData(), element, overlay);
    }

    @Override
    public void onClicked(ElementDescriptor element) {

        super.onClicked(element);

        // Only non-input elements dismiss the overlay on click; input elements stay so the user
        // can type.
        if (bridgeSession != null && !bridgeSession.isInput())
        {
            WebViewJsBridge.getInstance().untrackElement(element.getKey(), this);
            dismissOverlay();
        }
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onFocusOut(ElementDescriptor element) {
        super.onFocusOut(element);
    }

    @Override
    public void onHidden() {

    }

    @Override
    public void onEditorAction2(ElementDescriptor element) {

        super.onEditorAction2(element);

        // Only an input element whose step element asks for next-on-enter ends the step here;
        // every other editor action falls through to skipNextHide.
        if (bridgeSession != null && promotionModel != null && bridgeSession.isInput())
        {
            if (promotionModel.getElement() != null &&  promotionModel.getElement().isNextOnEnterClicked())
            {
                editorDone = true;
                dismissOverlay();
                return;
            }
        }

        skipNextHide = true;
    }

    @Override
    public void onFrameChanged(ElementDescriptor element) {

        super.onFrameChanged(element);

        // A changed web element frame moves the tooltip's anchor rectangle.
        onWebViewRectChanged(element.getFrame());
    }

    @Override
    public void onWebViewRectChanged(RectF rect)
    {
        if (rect == null)
        {
            return;
        }

        if (tooltip != null) {
            // The casts truncate, e.g. a left of 10.7 becomes 10, whereas showTooltip rounds the
            // frame.
            tooltip.setRect(new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
        }
    }

    @Override
    public void onSwipe(MotionEvent event) {
        // A swipe is handled as a touch-down on the target view, so it follows the same inside or
        // outside rules.
        onTouchDown(targetView, event);
    }

    @Override
    public void hide()
    {
        super.hide();
        // Cancelling the poll here stops later ticks from posting another show after hide.
        cancelPollTimer();

        try
        {
            if (tooltip != null)
            {
                tooltip.dismiss();
                tooltip.destroy();
                tooltip = null;
            }

        } catch (Exception ex)
        {
            SdkLogger.error(ex.getMessage());
        }
    }

    @Override
    public void onVisibilityChanged(ElementDescriptor element)
    {
        super.onVisibilityChanged(element);

        // A null element counts as not visible; INVISIBLE keeps the tooltip's layout space.
        setTooltipVisible(element != null && element.getVisibility() == View.VISIBLE);
    }

    private void setTooltipVisible(Boolean visibility)
    {
        if (tooltip != null) {
            tooltip.setVisibility(visibility? View.VISIBLE:View.INVISIBLE);
        }
    }

    /**
     * Each style value comes from the element's style first and falls back to the canvas data's
     * style when the element's value is zero or null.
     */
    private void buildTooltip(JSONObject data, ContentElement element, PromotionContainerView container)
    {
        boolean isCustomUi = container != null;
        String text = null;

        if (!isCustomUi && element != null) {

            // A translated text wins; the element's own text is used when the translation is null
            // or empty.
            text = LanguageManager.getInstance().translateKey(element.getTranslatableFields(), "text");

            if (TextUtils.isEmpty(text)) {
                text = element.getText();
            }
        }

        try
        {
            // With no element, both styles parse the same data, so none of the fallbacks change
            // anything.
            ViewStyle viewStyle =  ViewStyleParser.parseStyle(element != null? element.getStyle() : data);
            ViewStyle baseStyle = ViewStyleParser.parseStyle(data);

            int thickness = viewStyle.getStrokeWidth();

            if (thickness == 0 && baseStyle.getStrokeWidth() != 0)
            {
                // The fallback stroke is capped, e.g. element stroke 0 and canvas stroke 80 gives
                // 60; an element's own stroke is not capped.
                thickness = Math.min(baseStyle.getStrokeWidth(), 60);
            }

            double fontSize = viewStyle.getFontSize();

            if (fontSize == 0 && baseStyle.getFontSize() != 0)
            {
                fontSize = baseStyle.getFontSize();
            }

            Integer color = viewStyle.getFillColor();

            if (color == null && baseStyle.getFillColor() != null)
            {
                color = baseStyle.getFillColor();
            }

            String description = viewStyle.getDescription();

            if (description == null && baseStyle.getDescription() != null)
            {
                description = baseStyle.getDescription();
            }

            if (styleConfig != null)
            {
                String tag = styleConfig.getTag();

                if (!TextUtils.isEmpty(tag)) {
                    position = TooltipPosition.valueOf(tag.toUpperCase());
                }
            }

            Gradient gradient = viewStyle.getGradient();

            if (gradient == null && baseStyle.getGradient() != null)
            {
                gradient = baseStyle.getGradient();
            }

            Shadow shadow = viewStyle.getShadow();

            if (shadow == null && baseStyle.getShadow() != null)
            {
                shadow = baseStyle.getShadow();
            }

            Typeface tf = PromotionViewFactory.createTypeface(getContext(), viewStyle);

            // The typeface also falls back to the canvas style when the element style yields none.
            if (tf == null)
            {
                tf = PromotionViewFactory.createTypeface(getContext(), baseStyle);
            }

            Point displaySize = ViewUtils.getScreenSize();
            // Width and height come only from the canvas style and are resolved against the
            // screen's width and height.
            int width = JsonParser.resolveDimension("width", baseStyle.getWidth(), displaySize.x);
            int height = JsonParser.resolveDimension("height", baseStyle.getHeight(), displaySize.y);

            showTooltip(isCustomUi, text, thickness, color, fontSize, description, container, tf, styleConfig != null? styleConfig.getMaxWidth() : null, gradient, shadow, width, height);

        } catch (Exception e)
        {
            SdkLogger.error(e.toString());
        }
    }

    private void showTooltip(boolean isCustomUi, String text, int borderWidth, Integer color, double fontSize, String description, PromotionContainerView container, Typeface tf, Integer maxWidth, Gradient gradient, Shadow shadow, int width, int height)
    {
        // Without a current activity no tooltip is made and the listener's onComplete is called
        // instead.
        if (ActivityTracker2.getInstance().getCurrentActivity() != null)
        {
            PromotionFlow data = (PromotionFlow) promotion;

            View anchor = targetView;

            // With no target view, the screen context's view becomes the anchor.
            if (anchor == null)

                if (data.getScreenContext() != null) {
                    anchor = data.getScreenContext().getView();
                }

            View element = anchor;

            // a WebView is never handed to the tooltip as its target view
            if (element instanceof WebView) {
                element = null;
            }

            Rect rect = null;

            // A web element takes its rect from the bridge frame rounded to whole pixels, e.g.
            // 10.5 becomes 11, and a missing frame leaves an empty rect. A native anchor uses its
            // visible rect; a WebView anchor without a web description gets no rect.
            if (data.getCurrentState() != null && data.getCurrentState().hasWebElementDescription()) {

                ElementDescriptor ed = data.getCurrentState().getWebElementDescription();

                RectF frame = ed != null? ed.getFrame() : null;

                rect = new Rect();

                if (frame != null) {
                    frame.round(rect);
                }

            } else if (element != null && anchor != null)
            {
                rect = ViewGeometry.getVisibleRect(anchor);
            }

            // moves the anchor's global rect into the coordinates of the content view
            if (anchor != null && rect != null && ViewUtils.hasWindowOffset()) {

                // The rect is overwritten with the anchor's global rect, including for web
                // elements.
                anchor.getGlobalVisibleRect(rect);

                Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

                if (activity != null) {
                    View contentView = ViewUtils.getRootView();

                    if (contentView == null && activity != null) {

                        View rootView = activity.getWindow().peekDecorView();

                        if (rootView != null) {
                            contentView = rootView.findViewById(android.R.id.content);
                        }
                    }


                    if (contentView != null) {

                        int origin[] = ViewGeometry.getLocationInWindow(contentView);

                        // e.g. a global left of 300 with a content view origin x of 40 gives 260.
                        rect.left = rect.left - origin[0];
                        rect.right = rect.right - origin[0];
                        rect.top = rect.top - origin[1];
                        rect.bottom = rect.bottom - origin[1];

                        // Cleared so the builder gets no view, only the shifted rect; if no
                        // content view is found the view is kept.
                        element = null;
                    }
                }
            }

            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

            if (activity != null)
            {
                boolean hideOnTap = true;

                if (data.getCurrentStep() != null && data.getCurrentStep().getComponents() != null)
                {
                    List<OverlayElement> components = data.getCurrentStep().getComponents();
                    // The last component of the step decides whether a tap hides the tooltip.
                    hideOnTap = components.get(components.size() - 1).isHideOnTap();
                }

                tooltip = TooltipFactory.create(activity,
                        new TooltipBuilder(101)
                                .setContainer(isCustomUi? container : null)
                                .setTarget(element, position, maxWidth)
                                .setRect(rect)
                                .setClickThrough(false)
                                .setHideOnTap(hideOnTap)
                                .setNavigationMenu(data.hasNavigationMenu())
                                .setText(text)
                                .setTypeface(tf)
                                .setMaxLines(borderWidth)
                                .setFontSize(fontSize)
                                .setDescription(description)
                                .setColor(color)
                                .setDuration(300)
                                .setAnimated(true)
                                .setGravity(data.getScreenContext() != null? data.getScreenContext().getGravity() : 0)
                                .setListener(this)
                                .setGradient(gradient)
                                .setShadow(shadow)
                                .setWidth(width)
                                .setHeight(height)
                                .build());
            }

            // The step's own animation wins over the flow's; TooltipShowRunnable reads this field
            // when it runs.
            animationConfig = promotionModel != null ? promotionModel.getAnimation() : null;

            if (animationConfig == null)
            {
                animationConfig = data.getAnimation();
            }

            if (activity != null) {
                activity.runOnUiThread(new TooltipShowRunnable(this));
            }

        } else if (listener != null)
        {
            listener.onComplete();
        }
    }

    @Override
    public boolean onTouchDown(View view, MotionEvent ev)
    {
        // Touches inside the target return false: input targets other than WebViews open the
        // keyboard, and any other target dismisses the overlay.
        if (isInsideTarget(ev))
        {
            if (inputEnabled)
            {
                if (targetView != null && !(targetView instanceof WebView))
                {
                    showKeyboard(targetView);
                }
            } else
            {
                dismissOverlay();
            }

            return false;

        } else  {

            // Outside the target, the promotion is cancelled only when the step element is
            // dismiss-on-any-tap; the result is then hasBackground.
            PromotionStep component = ((PromotionFlow) promotion).getCurrentStep();

            if (component != null) {

                StepElement step = component.getElement();

                if (step != null && step.isDismissOnAnyTap()) {

                    onCancel();
                }
            }
        }

        return hasBackground;
    }

    public static class TooltipShowRunnable implements Runnable {

        private final TooltipComponentView element;

        public TooltipShowRunnable(TooltipComponentView element) {
            this.element = element;
        }

        @Override
        public void run() {
            // Checked when it runs because hide may have destroyed and cleared the tooltip after
            // the post.
            if (element.tooltip != null) {
                element.tooltip.show(element, element.animationConfig);
            }
        }
    }

    /**
     * Runs on the Timer thread and reads and writes the owner's targetView, lastLocation and
     * stableCount without locking.
     */
    public static class PositionPollTask extends TimerTask
    {
        private final TooltipComponentView owner;
        private final PromotionFlow element;

        public PositionPollTask(TooltipComponentView owner, PromotionFlow element) {
            this.owner = owner;
            this.element = element;
        }

        @Override
        public void run() {

            try
            {
                View target = owner.targetView;

                if (target == null)
                {
                    // With no target view the tick does nothing, so this task never shows the
                    // overlay and the poll keeps running until hide cancels it.
                    return;
                }

                int[] location = ViewGeometry.getLocationInWindow(target);
                // e.g. last location (40, 120) and new location (40, 120) adds one; (40, 121)
                // resets the count to 0.
                owner.stableCount =  (location[0] == owner.lastLocation[0] &&  location[1] == owner.lastLocation[1])? owner.stableCount + 1: 0;
                owner.lastLocation[0] = location[0];
                owner.lastLocation[1] = location[1];

                // once the target has stayed in place for several ticks, show the components
                if (owner.stableCount > 3)
                {
                    // The show work is posted to the main thread because views must be changed
                    // there; cancelling from inside the task lets this tick finish and stops later
                    // ones.
                    new Handler(Looper.getMainLooper()).post(new StablePositionRunnable(this));
                    owner.cancelPollTimer();
                }

            } catch (Exception ex)
            {
                SdkLogger.error(ex.toString());
            }
        }

        public static class StablePositionRunnable implements Runnable
        {
            private final PositionPollTask task;

            public StablePositionRunnable(PositionPollTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                task.owner.applyComponents();
                // Same choice as showTooltip: the step's animation if it has one, else the flow's.
                task.owner.animationConfig = task.owner.promotionModel != null && task.owner.promotionModel.getAnimation() != null? task.owner.promotionModel.getAnimation() : task.element.getAnimation();
                task.owner.show(task.owner.animationConfig);
            }
        }
    }

    public static class TooltipAccessibilityDelegate extends View.AccessibilityDelegate
    {
        private final TooltipComponentView owner;

        public TooltipAccessibilityDelegate(TooltipComponentView owner) {
            this.owner = owner;
        }

        @Override
        public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            super.onPopulateAccessibilityEvent(host, event);

            // Only click events dismiss; every other event is just populated as usual.
            if (event.getEventType() ==
                    AccessibilityEvent.TYPE_VIEW_CLICKED) {

                owner.dismissOverlay();
            }
        }
    }

    /**
     * Walks the step's components in order: tooltip components build and show the tooltip, mask
     * components pass their parsed canvas style to applyStyle, and other types are ignored.
     */
    private void applyComponents()
    {
        try
        {
            PromotionStep component = promotionModel;

            if (component == null)
            {
                return;
            }

            List<OverlayElement> components = component.getComponents();

            for (OverlayElement data : components) {

                int canvasId = data.getCanvasId();
                ComponentCanvas canvas = promotionModel.getCanvas().get(canvasId);

                if (canvas == null) {
                    // A component whose canvas id has no canvas is skipped, and the rest still
                    // run.
                    continue;
                }

                // Parsed for every component but used only by masks.
                ViewStyle config = ViewStyleParser.parseStyle(canvas.getData());

                switch (data.getType())
                {
                    case COMPONENT_TYPE_TOOLTIP:

                        showComponent(promotionModel, canvasId);
                        break;

                    case COMPONENT_TYPE_MASK:

                        applyStyle(config);
                        break;
                }
            }

        } catch (Exception e)
        {
            // Any exception stops the components that remain.
            SdkLogger.error(e.toString());
        }
    }
}
