/*
 * Touch handler that lets a floating message view be dragged across the screen, moving its
 * parent's first child along with it when that child is a FrameLayout. A drag starts only after
 * the finger travels more than 50 px from where it went down. If the promotion's dismiss action is
 * "drag", a close circle rises from the screen bottom during the drag and vibrates on entry when
 * permitted. Releasing over the circle reports a close to the CtaListener. On release the docking
 * mode decides whether the view snaps back on one axis, on both, or stays put, and some modes
 * write the resulting position back to the promotion.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class DraggableCloseTouchListener implements View.OnTouchListener {
    public View view;
    public WMPromotionObject promotion;
    /**
     * Held weakly so this listener does not keep the receiver alive; it may already be cleared by
     * the time a close is reported.
     */
    public WeakReference<CtaListener> listener;
    public Context context;
    public float touchStartRawX;
    public float touchStartRawY;
    /**
     * Docking mode read from the promotion: "horizontal", "vertical", "both" or "none". Any other
     * value, or null, leaves the view where it was dropped.
     */
    public String moveDirection;
    public String closeType;
    public ImageView closeButton;
    /**
     * Sibling FrameLayout that moves in step with view; it is looked up again from the parent's
     * first child on every touch event.
     */
    public View childFrame;
    /**
     * Positions of view and childFrame captured at ACTION_DOWN; moves add the finger's raw offset
     * to them, and snap-backs animate back to them.
     */
    public int childStartX;
    public int childStartY;
    public int startX;
    public int startY;
    /**
     * Set once the 50 px threshold is passed; ACTION_UP reads and clears it in one step to tell a
     * drag from a tap.
     */
    public AtomicBoolean moving = new AtomicBoolean(false);
    /**
     * Limits vibration to once per entry into the close circle; it is set back to true whenever
     * the finger is outside the circle.
     */
    public boolean canVibrate = true;

    /**
     * promotion must be a FloatingMessage, since the docking mode and dismiss action are read
     * through that cast.
     */
    public DraggableCloseTouchListener(Context context, WMPromotionObject promotion, View view, CtaListener listener, ViewStyle viewStyle) {
        this.promotion = promotion;
        this.view = view;
        this.listener = new WeakReference<CtaListener>(listener);
        this.context = context;
        this.moveDirection = ((FloatingMessage)promotion).getDocking();
        this.closeType = ((FloatingMessage) promotion).getDismissAction() ;
    }

    /**
     * Prefers the application context and falls back to the current activity; returns null when
     * neither is available or building fails. The icon arrives asynchronously through
     * CloseButtonBitmapTarget, so the circle can appear before its icon.
     */
    public static ImageView createCloseButton() {
        try {
            Context context = SdkCore.resolveApplication();
            Context kind = context != null ? context.getApplicationContext() : ActivityTracker2.getInstance().getCurrentActivity();
            if (kind != null) {
                ImageView iv = new ImageView(kind);
                GradientDrawable background = new GradientDrawable();
                background.setColor(Color.LTGRAY);
                background.setShape(GradientDrawable.OVAL);
                background.setStroke(5, Color.RED);

                iv.setAlpha(.4f);

                ViewUtils.applyBackground(iv, background);
                iv.setColorFilter(Color.RED);

                CloseButtonBitmapTarget target = new CloseButtonBitmapTarget(iv);
                AssetImageCache.getInstance().loadImage(IconPaths.cancelWhiteIconPath, target);

                return iv;
            }
        } catch (Exception e) {
            SdkLogger.error("Failed creating close circle. message: %s. ", e.getMessage());
        }
        return null;
    }

    /**
     * Works in screen coordinates: the drawing rectangle is shifted by the view's on-screen
     * location so it can be tested against MotionEvent raw coordinates.
     */
    public final boolean isPointInside(View view, int x, int y) {
        Rect rect = new Rect();
        int[] location = new int[2];
        view.getDrawingRect(rect);
        view.getLocationOnScreen(location);
        rect.offset(location[0], location[1]);
        return rect.contains(x, y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The parent's first child becomes the companion frame only when it is a FrameLayout; the
        // parent must be a ViewGroup.
        if((this.view.getParent() != null) && (((ViewGroup)this.view.getParent()).getChildAt(0) instanceof FrameLayout)){
            childFrame = ((ViewGroup)this.view.getParent()).getChildAt(0);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Captures the finger and view start points that every later move and release are
                // offset from.
                touchStartRawX = event.getRawX();
                touchStartRawY = event.getRawY();
                startX = (int) view.getX();
                startY = (int) view.getY();
                if(childFrame != null) {
                    childStartX = (int) childFrame.getX();
                    childStartY = (int) childFrame.getY();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                try {
                    // Example: going down at raw (100, 200) and moving to (130, 270) gives a y
                    // offset of 70, which is over 50, so the view moves to (startX + 30, startY +
                    // 70). Moves within 50 px on both axes are ignored.
                    if (Math.abs(event.getRawX() - touchStartRawX) > 50 || Math.abs(event.getRawY() - touchStartRawY) > 50) {
                        moving.set(true);
                        int index = (int)(startX + (event.getRawX() - touchStartRawX));
                        view.setX(index);
                        view.setY((int) (startY + (event.getRawY() - touchStartRawY)));
                        if(childFrame != null){
                            childFrame.setX((int) (childStartX + (event.getRawX() - touchStartRawX)));
                            childFrame.setY((int) (childStartY + (event.getRawY() - touchStartRawY)));
                        }
                        // The close circle is created once per drag, only for the "drag" dismiss
                        // action, and is added only when the view has a parent, which must be a
                        // RelativeLayout.
                        if (closeButton == null && closeType != null && closeType.equals("drag")) {
                            closeButton = createCloseButton();

                            if (closeButton != null) {
                                RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(70), ViewUtils.dpToPx(70));

                                // Centres the 70 dp circle horizontally by subtracting half its
                                // width and starts it at the screen-height y. It then slides up
                                // 105 dp over 500 ms, so its bottom ends 35 dp above that line.
                                closeButton.setX(((ViewUtils.getScreenSize().x / 2.0F) - ViewUtils.dpToPx(35)));
                                closeButton.setY(ViewUtils.getScreenSize().y);
                                if(view.getParent()!=null){
                                    RelativeLayout parent = (RelativeLayout) view.getParent();
                                    parent.addView(closeButton, closeParams);
                                    parent.setLayoutDirection(ViewGroup.LAYOUT_DIRECTION_LTR);
                                }
                                closeButton.animate().y(closeButton.getY() - ViewUtils.dpToPx(105)).setDuration(500).start();
                            }
                        }

                        // Vibrates for 350 ms only when the VIBRATE permission is granted.
                        // canVibrate is cleared even without the permission, so the check is not
                        // repeated until the finger leaves the circle.
                        if (closeButton != null && isPointInside(closeButton, (int) event.getRawX(), (int) event.getRawY())) {
                            if (canVibrate) {
                                try {
                                    int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE);
                                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                                        if (vibrator != null) {
                                            vibrator.vibrate(VibrationEffect.createOneShot(350, VibrationEffect.DEFAULT_AMPLITUDE));
                                        }
                                    }
                                    canVibrate = false;
                                } catch (Exception e) {
                                    SdkLogger.error("can't handle with vibrate " + e.getMessage());
                                }
                            }
                        } else {
                            canVibrate = true;
                        }
                    }
                } catch (Exception e) {
                    SdkLogger.error("Cant handle Action Move " + e.getMessage());
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                try {
                    // Only a release that ends a drag is handled here; a plain tap falls through
                    // and returns false.
                    if (moving.getAndSet(false)) {
                        if (closeType != null && closeType.equals("drag") && closeButton != null) {
                            if (isPointInside(closeButton, (int) event.getRawX(), (int) event.getRawY())) {
                                SdkLogger.info("I'm in the x circle - dismiss campaign");
                                if (listener != null && listener.get() != null) {
                                    listener.get().onCtaResult(-1L, "abbi://close", promotion.getPromotionId());
                                }
                            }
                            if(view.getParent() != null){
                                RelativeLayout parent = (RelativeLayout) view.getParent();
                                parent.removeView(closeButton);
                                // Reset only after removal, so the next drag creates a fresh
                                // circle.
                                closeButton = null;
                            }
                        }

                        if (moveDirection != null) {
                            switch (moveDirection) {
                                // Keeps the dropped y and animates x back to its start over 500
                                // ms, then stores the start x and the dropped y on the promotion
                                // through JsonParser.convertPosition.
                                case "horizontal": {
                                    view.setY((int) (startY + (event.getRawY() - touchStartRawY)));
                                    view.animate().x(startX).setDuration(500).start();
                                    if(childFrame != null){
                                        childFrame.setY((int) (childStartY + (event.getRawY() - touchStartRawY)));
                                        childFrame.animate().x(childStartX).setDuration(500).start();
                                    }
                                    ((FloatingMessage)promotion).setStartOffset(JsonParser.convertPosition(startX, "x"));
                                    ((FloatingMessage) promotion).setEndOffset(JsonParser.convertPosition(view.getY(), "y"));

                                    break;
                                }
                                case "vertical": {
                                    // Mirror of the horizontal case: keeps the dropped x, animates
                                    // y back, and stores the dropped x and the start y.
                                    view.setX((int) (startX + (event.getRawX() - touchStartRawX)));
                                    view.animate().y(startY).setDuration(500).start();
                                    if(childFrame != null){
                                        childFrame.setX((int) (childStartX + (event.getRawX() - touchStartRawX)));
                                        childFrame.animate().y(childStartY).setDuration(500).start();
                                    }
                                    ((FloatingMessage)promotion).setStartOffset(JsonParser.convertPosition(view.getX(), "x"));
                                    ((FloatingMessage) promotion).setEndOffset(JsonParser.convertPosition(startY, "y"));
                                    break;
                                }
                                case "both": {
                                    // Animates back on both axes without changing the stored
                                    // offsets.
                                    view.animate().x(startX).setDuration(500).start();
                                    view.animate().y(startY).setDuration(500).start();
                                    if(childFrame != null){
                                        childFrame.animate().x(childStartX).setDuration(500).start();
                                        childFrame.animate().y(childStartY).setDuration(500).start();
                                    }
                                    break;
                                }
                                case "none": {
                                    ((FloatingMessage)promotion).setStartOffset(JsonParser.convertPosition(view.getX(), "x"));
                                    ((FloatingMessage) promotion).setEndOffset(JsonParser.convertPosition(view.getY(), "y"));
                                    break;
                                }
                            }
                        }
                        // Consuming the release that ended a drag keeps it from also being handled
                        // as a click.
                        return true;
                    }

                } catch (Exception e) {
                    SdkLogger.error("Can't handle Action Up" + e.getMessage());
                }
                break;


            }
        }
        return false;
    }
}
