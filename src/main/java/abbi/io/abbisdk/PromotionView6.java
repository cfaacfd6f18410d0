/*
 * Builds a promotion view from its content container, an optional CTA image and a shadow, then
 * tracks the inputs inside it. Each attached input reports its validity into ctaValues, and
 * registered toggles stay enabled only while no tracked input is invalid; entered values are
 * collected as survey answers. The first text field to attach sets the window to resize for the
 * keyboard and saves the old mode. onCtaLoaded restores that mode and hides the keyboard, and for
 * a submit CTA outside power mode it saves the answers as user attributes. Keyboard callbacks
 * shift the view so the focused field stays above the keyboard.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionView6 extends PromotionView2 implements PromotionListener, KeyboardToggleListener {
    /**
     * Validity per CTA id, created when the first input attaches and read by areAllCtasValid.
     */
    public Map<Long, Boolean> ctaValues;
    /**
     * Answers keyed by storeSurveyAnswer, created on the first stored value.
     */
    public HashMap<String, Object> surveyAnswers = null;
    /**
     * Mode captured when the first EditText attaches; softInputModeSaved keeps later fields from
     * overwriting it until onCtaLoaded clears the flag.
     */
    public int savedSoftInputMode;
    private boolean softInputModeSaved = false;
    public List<WeakReference<EnabledToggle>> weakListeners;
    /**
     * Pixels the view was moved up for the keyboard; undone and reset to 0 when the keyboard
     * hides.
     */
    public int keyboardShift = 0;


    public PromotionView6(Context context, RelativeLayout.LayoutParams layoutParams, WMPromotionObject promotion, CtaListener cta) {
        super(context, layoutParams, promotion,cta,false);
        // When style is null nothing is built and the view has no children.
        if (style != null) {
            childOverlay = new PromotionContainerView(context, this.promotion, this.style, layoutParams,this);
            if (style!=null && style.isVisible()) {
                CtaImageView ctaView = PromotionViewFactory.create(context, promotion.getPromotionId(),this);
                childOverlay.addView(ctaView);
            }
            try {
                if (style != null && style.getShadow() != null) {
                    shadowView = new FrameLayout(context);
                    PromotionViewFactory.applyShadow(shadowView, layoutParams, style);
                    // The shadow is added before childOverlay, so it draws beneath the content.
                    addView(shadowView);
                }
            } catch (Exception e) {
                SdkLogger.error("failed to add shadow " + e.getMessage());
            }
            addView(childOverlay);
            refreshStep(this);
        }

    }

    @Override
    public void onCtaStatus(int status, Integer code, int type) {
        if (listener3 != null){
            listener3.onCtaStatus(status, code, type);
        }
    }

    @Override
    public void onCtaFailed(int status,Integer code,int type) {
        if (listener3 != null){
            listener3.onCtaFailed(status, code, type);
        }

    }

    @Override
    public void onCtaResult(long ctaId, String ctaResult, String cta) {
        if (listener3 != null){
            listener3.onCtaResult(ctaId,ctaResult, cta);
        }
    }

    @Override
    public void onCtaLoaded(CtaSource item) {
        try {
            // Keyboard cleanup runs first, whatever CTA was pressed, so the window mode is
            // restored and this listener removed.
            KeyboardUtils.postHideKeyboard();
            KeyboardUtils.removeListener(this);
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            // A saved mode that was already resize was never changed, so it needs no restore.
            if (activity != null && savedSoftInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                activity.getWindow().setSoftInputMode(savedSoftInputMode);
            }
            softInputModeSaved = false;
        } catch (Exception e) {
            SdkLogger.error("failed to initialize KeyboardUtils " + e.getMessage());
        }
        // Answers are saved only for a submit CTA and not while power mode is active; an empty or
        // absent map is skipped.
        if (item.getCta() != null && item.getCta().startsWith("abbi://submit")) {
            if(!PowerModeManager.getInstance().isActive()) {
                if (surveyAnswers != null && !surveyAnswers.isEmpty()) {
                    try {
                        UserData.getInstance().getUserAttributes().setAttributes(surveyAnswers);
                    } catch (Exception e) {
                        SdkLogger.error("failed to set value " + e.getMessage());
                    }
                }
            }
        }
        // The result is forwarded after any save, with the promotion id as the third argument.
        if (listener3 != null){
            listener3.onCtaResult(item.getCtaId(),item.getCta(), promotion.getPromotionId());
        }
    }

    public final void storeSurveyAnswer(long ctaId, Object value, String type) {
        if (surveyAnswers == null) {
            surveyAnswers = new HashMap<>();
        }
        // For example promotion "p1", CTA 7 and type "rating" give "survey_p1_7_rating"; a later
        // value for the same CTA and type replaces the earlier one.
        surveyAnswers.put("survey_" + promotion.getPromotionId() + "_" + ctaId + "_" + type, value);
    }

    @Override
    public void onValueChanged(CtaComponent component) {
        // A null value is neither stored nor used to update validity.
        if (component.getValue() == null) return;
        storeSurveyAnswer(component.getCtaId(), component.getValue(), component.getType());
        // Validity is updated only for inputs that went through onInputAttached, which creates
        // ctaValues.
        if (ctaValues != null) {
            ctaValues.put(component.getCtaId(), component.isValid());
            setListenersEnabled(areAllCtasValid());
        }
    }

    @Override
    public void onInputAttached(CtaComponent component) {
        // Attaching makes this view the input's listener, so later edits arrive in onValueChanged.
        component.setListener(this);
        if (ctaValues == null) {
            ctaValues = new HashMap<>();
        }
        ctaValues.put(component.getCtaId(), component.isValid());
        // An invalid input disables the toggles at once; a valid one leaves them as they are until
        // the next value change recomputes the state.
        if (!component.isValid()) {
            setListenersEnabled(false);
        }
        if (component instanceof EditText) {
            try {
                Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                if (activity != null && !softInputModeSaved) {
                    savedSoftInputMode = activity.getWindow().getAttributes().softInputMode;
                    softInputModeSaved = true;
                    if (savedSoftInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
            } catch (Exception e) {
                SdkLogger.error("failed to get and modify SoftInputMode " + e.getMessage());
            }
            // A keyboard listener is added for each attached EditText, holding the current
            // activity weakly; onCtaLoaded removes this view again.
            KeyboardUtils.addListener(new WeakReference<>(ActivityTracker2.getInstance().getCurrentActivity()), this);
        }
    }

    @Override
    public void onToggleSoftKeyboard(boolean isVisible) {
        try {
            if (isVisible) {
                // move the view up so the focused field stays above the keyboard
                Rect r = new Rect();
                EditText mEditText = findFocusedEditText((ViewGroup) this);
                if (mEditText != null) {
                    mEditText.getGlobalVisibleRect(r);
                    // For example, with a screen height of 2000 and a keyboard of 800, fields must
                    // end above 1200. A field whose visible bottom is 1350 gives a shift of 150,
                    // and the view animates up by 150 over 200 ms. A field already above the
                    // keyboard leaves the view in place.
                    if (r.bottom > ViewUtils.getScreenSize().y - KeyboardUtils.getKeyboardHeight()) {
                        keyboardShift = r.bottom - (ViewUtils.getScreenSize().y - KeyboardUtils.getKeyboardHeight());
                        this.animate().y(this.getY() - keyboardShift).setDuration(200).start();
                    }
                }
            } else {
                // The shift is undone instantly rather than animated.
                this.setY(this.getY() + keyboardShift);
                keyboardShift = 0;
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * @param parent view group whose descendants are searched
     * @return the focused EditText among the descendants, or null if there is none
     */
    public static EditText findFocusedEditText(ViewGroup parent) {
        EditText view = null;
        try {
            // Depth-first search that stops at the first focused EditText; empty groups are not
            // descended into.
            for (int i = 0; i < parent.getChildCount() && view == null; i++) {
                View child = parent.getChildAt(i);
                if (child instanceof EditText) {
                    if (child.isFocused()) {
                        view = ((EditText) child);
                    }
                } else if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
                    view = findFocusedEditText(((ViewGroup) child));
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to getEditTextView" + e.getMessage());
        }
        return view;
    }

    @Override
    public void registerChild(EnabledToggle component) {
        if(weakListeners == null) {
            weakListeners = new ArrayList<>();
        }
        // A weak reference lets the toggle be collected, and cleared references are skipped in
        // setListenersEnabled. The new toggle is set at once from the current validity.
        weakListeners.add(new WeakReference<>(component));
        setListenersEnabled(areAllCtasValid());
    }

    public final void setListenersEnabled(boolean isEnabled) {
        if (weakListeners != null) {
            for (WeakReference<EnabledToggle> holder : weakListeners) {
                if (holder.get() != null) {
                    holder.get().setIsEnabled(isEnabled);
                }
            }
        }
    }

    public final boolean areAllCtasValid() {
        if (ctaValues != null) {
            for (Long key : ctaValues.keySet()) {

                Boolean value = ctaValues.get(key);
                // A null entry counts as valid; only an explicit false fails, and an empty or
                // absent map counts as all valid.
                if (value != null && !value) {
                    return false;
                }
            }

            return true;
        }

        return true;
    }


}
