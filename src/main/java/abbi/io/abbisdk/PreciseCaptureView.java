/*
 * Builds a horizontal, rounded white bar of six image buttons whose visibility is driven by two
 * integer state setters. The constructor creates each button, starts its icon load through
 * AssetImageCache with a per-button target, wires its click listener, stores it in buttons under a
 * key and finally hides all of them. Clicks reach the owner through the static getters: the x,
 * startPrecise and v buttons call the LifecycleListener's onResume, onStart and onPause, and the
 * level buttons call the BubbleActionListener's onSecondaryClick and onPrimaryClick. Keys starting
 * with "level" belong to setPreciseCaptureLevelsState and all others to
 * setPreciseCaptureButtonsState.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.LayoutDirection;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PreciseCaptureView extends LinearLayout {
    /**
     * The two level keys share the "level" prefix that both state setters test, so a new or
     * renamed key decides by its prefix which setter controls its button.
     */
    public static String levelUpKey = "levelUp";
    public static String levelDownKey = "levelDown";
    public static String startPreciseKey = "startPrecise";
    public static String startPreciseGreyedKey = "startPreciseGreyed";
    public static String xKey = "x";
    public static String vKey = "v";

    /**
     * Raw map from key to ImageButton; the setters cast keys to String and values to ImageButton,
     * so nothing else may be stored. HashMap order has no effect on layout, which follows the
     * addView order.
     */
    public HashMap buttons = new HashMap();

    /**
     * Receives the level button clicks; set once by the constructor.
     */
    public BubbleActionListener callback;
    /**
     * Receives the x, startPrecise and v clicks; it stays null until setPreciseCaptureListener is
     * called, and those clicks are ignored meanwhile.
     */
    public LifecycleListener listener;

    public PreciseCaptureView(Context context, BubbleActionListener actionListener, int buttonSize, int buttonMargin) {
        super(context);

        // The parameter is reassigned to pixels here, so every later use of buttonSize, the bar
        // height and each button's square side, is in pixels.
        buttonSize = ViewUtils.dpToPx(buttonSize);
        this.callback = actionListener;

        // The bar itself takes no clicks or focus; only its buttons respond.
        setClickable(false);
        setFocusable(false);
        // The bar is exactly one button high and as wide as its visible buttons, with the same
        // margin on both sides.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonSize);
        layoutParams.leftMargin = ViewUtils.dpToPx(buttonMargin);
        layoutParams.rightMargin = ViewUtils.dpToPx(buttonMargin);

        setLayoutParams(layoutParams);
        // Forced left-to-right so the buttons read x, startPrecise, startPreciseGreyed, levelDown,
        // levelUp, v from the left even in right-to-left locales; a failure is only logged and
        // construction continues.
        try{
            setLayoutDirection(LayoutDirection.LTR);
        }catch (Throwable e){
            SdkLogger.error(e.getMessage());
        }
        setOrientation(LinearLayout.HORIZONTAL);
        // Elevation is given in pixels, unlike the dp sizes above.
        ViewCompat.setElevation(this, 12);

        GradientDrawable background = new GradientDrawable();
        // A large corner radius rounds both ends of the bar.
        background.setCornerRadius(100);
        background.setColor(Color.WHITE);
        ViewUtils.applyBackground(this, background);

        // One params object shared by every button, each a square of buttonSize pixels.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        ImageButton cancelButton = new ImageButton(context);
        CloseButtonImageTarget cancelTarget = new CloseButtonImageTarget(this, cancelButton);
        // The icon is set only when the cache calls the target's onBitmapLoaded; until then the
        // button shows no image.
        AssetImageCache.getInstance().loadImage(IconPaths.captureRegionCancelPath, cancelTarget);
        cancelButton.setOnClickListener(new CloseButtonClickListener(this));
        buttons.put(xKey, cancelButton);
        addView(cancelButton);

        ImageButton startPreciseButton = new ImageButton(context);
        StartPreciseImageTarget startPreciseTarget = new StartPreciseImageTarget(this, startPreciseButton);
        AssetImageCache.getInstance().loadImage(IconPaths.preciseIconActivePath, startPreciseTarget);
        startPreciseButton.setOnClickListener(new StartPreciseClickListener(this));
        buttons.put(startPreciseKey, startPreciseButton);
        addView(startPreciseButton);

        ImageButton startPreciseGreyedButton = new ImageButton(context);
        StartPreciseGreyedImageTarget startPreciseGreyedTarget = new StartPreciseGreyedImageTarget(this, startPreciseGreyedButton);
        AssetImageCache.getInstance().loadImage(IconPaths.preciseIconInactivePath, startPreciseGreyedTarget);
        startPreciseGreyedButton.setOnClickListener(new StartPreciseGreyedClickListener(this));
        buttons.put(startPreciseGreyedKey, startPreciseGreyedButton);
        addView(startPreciseGreyedButton);

        ImageButton levelDownButton = new ImageButton(context);
        LevelDownImageTarget levelDownTarget = new LevelDownImageTarget(this, levelDownButton);
        AssetImageCache.getInstance().loadImage(IconPaths.captureRegionNarrowPath, levelDownTarget);
        levelDownButton.setOnClickListener(new LevelDownClickListener(this));
        buttons.put(levelDownKey, levelDownButton);
        addView(levelDownButton);

        ImageButton levelUpButton = new ImageButton(context);
        LevelUpImageTarget levelUpTarget = new LevelUpImageTarget(this, levelUpButton);
        AssetImageCache.getInstance().loadImage(IconPaths.captureRegionExpandPath, levelUpTarget);
        levelUpButton.setOnClickListener(new LevelUpClickListener(this));
        buttons.put(levelUpKey, levelUpButton);
        addView(levelUpButton);

        ImageButton videoButton = new ImageButton(context);
        VideoButtonImageTarget videoTarget = new VideoButtonImageTarget(this, videoButton);
        AssetImageCache.getInstance().loadImage(IconPaths.captureRegionConfirmPath, videoTarget);
        videoButton.setOnClickListener(new VideoButtonClickListener(this));
        buttons.put(vKey, videoButton);
        addView(videoButton);

        // All buttons start hidden; the state setters reveal them
        for (Map.Entry entry : (Set<Map.Entry>) buttons.entrySet()) {
            ((ImageButton) entry.getValue()).setScaleType(ImageView.ScaleType.CENTER);
            ((ImageButton) entry.getValue()).setLayoutParams(buttonLayoutParams);
            ((ImageButton) entry.getValue()).setBackgroundResource(0);
            ((ImageButton) entry.getValue()).setVisibility(View.GONE);
        }

    }

    /**
     * Read by the click listener classes at click time, so a listener set after construction still
     * takes effect.
     */
    public static LifecycleListener getListener(PreciseCaptureView captureView) {
        return captureView.listener;
    }

    public static BubbleActionListener getCallback(PreciseCaptureView captureView) {
        return captureView.callback;
    }

    /**
     * Shows the bar for any nonzero state, hides all non-level buttons, then reveals the set for
     * the state: 8 startPrecise; 9 startPreciseGreyed and x; 10 startPreciseGreyed; 11 x and v.
     * Any other value, including 0, leaves them all hidden, and because the bar is never hidden
     * here, state 0 keeps its current visibility.
     */
    public void setPreciseCaptureButtonsState(int state) {
        if (state != 0) {
            setVisibility(View.VISIBLE);
        }

        // Hide every button that is not a level button
        for (Map.Entry entry : (Set<Map.Entry>) buttons.entrySet()) {
            if (!((String) entry.getKey()).startsWith("level")) {
                ((ImageButton) entry.getValue()).setVisibility(View.GONE);
            }
        }
        switch(state) {
            case 8:
                if (buttons.get(startPreciseKey) != null) {
                    ((ImageButton) buttons.get(startPreciseKey)).setVisibility(View.VISIBLE);
                }
                // Returning instead of breaking has the same effect, since nothing follows the
                // switch.
                return;
            case 9:

                if(buttons.get(startPreciseGreyedKey) != null) {
                    ((ImageButton)buttons.get(startPreciseGreyedKey)).setVisibility(View.VISIBLE);
                }

                if(buttons.get(xKey) != null) {
                    ((ImageButton)buttons.get(xKey)).setVisibility(View.VISIBLE);
                }
                break;
            case 10:
                if(buttons.get(startPreciseGreyedKey) != null) {
                    ((ImageButton)buttons.get(startPreciseGreyedKey)).setVisibility(View.VISIBLE);
                }
                break;
            case 11:
                if(buttons.get(xKey) != null) {
                    ((ImageButton)buttons.get(xKey)).setVisibility(View.VISIBLE);
                }

                if(buttons.get(vKey) != null) {
                    ((ImageButton)buttons.get(vKey)).setVisibility(View.VISIBLE);
                }
        }

    }

    /**
     * Hides both level buttons, then reveals 5 levelUp, 6 levelUp and levelDown, 7 levelDown; 4
     * and any other value leave both hidden.
     */
    public void setPreciseCaptureLevelsState(int state) {
        // Hide every level button
        for (Map.Entry entry : (Set<Map.Entry>) buttons.entrySet()) {
            if (((String) entry.getKey()).startsWith("level")) {
                ((ImageButton) entry.getValue()).setVisibility(View.GONE);
            }
        }

        // State 4 leaves the bar's visibility as it was; no state hides the bar.
        if(state != 4) {
            setVisibility(View.VISIBLE);
        }

        switch(state) {
            case 5:
                if(buttons.get(levelUpKey) != null) {
                    ((ImageButton)buttons.get(levelUpKey)).setVisibility(View.VISIBLE);
                }
                break;
            case 6:
                if(buttons.get(levelUpKey) != null) {
                    ((ImageButton)buttons.get(levelUpKey)).setVisibility(View.VISIBLE);
                }

                if(buttons.get(levelDownKey) != null) {
                    ((ImageButton)buttons.get(levelDownKey)).setVisibility(View.VISIBLE);
                }
                break;
            // Falls through into default, which only breaks.
            case 7:
                if(buttons.get(levelDownKey) != null) {
                    ((ImageButton)buttons.get(levelDownKey)).setVisibility(View.VISIBLE);
                }
            default:
                break;
        }

    }

    /**
     * Replaces the lifecycle listener read on x, startPrecise and v clicks; passing null makes
     * those clicks do nothing.
     */
    public void setPreciseCaptureListener(@Nullable LifecycleListener listener) {
        this.listener = listener;
    }
}
