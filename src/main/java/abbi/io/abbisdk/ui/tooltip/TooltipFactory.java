package abbi.io.abbisdk.ui.tooltip;

import abbi.io.abbisdk.AnimatorFactory;
import abbi.io.abbisdk.Gradient;
import abbi.io.abbisdk.GestureConfig;
import abbi.io.abbisdk.Shadow;
import abbi.io.abbisdk.ViewGeometry;
import abbi.io.abbisdk.ViewUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Tooltips of walk-thru steps: a bubble next to a target view (or a target rectangle) with an
 * arrow pointing at it. A TooltipBuilder collects the settings; create() makes the TooltipView,
 * which show() adds to a parent that covers the target's window.
 */
public abstract class TooltipFactory {

    public static TooltipView create(Activity activity, TooltipBuilder builder) {
        return new TooltipView(activity, builder);
    }

    /**
     * Side of the target the bubble is placed on; the style's tag names it ("top", "bottom" ...).
     */
    public enum TooltipPosition {
        TOP, BOTTOM, LEFT, RIGHT, CENTER
    }

    public interface TooltipListener {
        /**
         * The user tapped the bubble away.
         */
        void onDismissed();

        void onShown();

        void onHidden();
    }

    /**
     * Settings of one tooltip. Every setter returns the builder; build() ends the chain.
     */
    public static class TooltipBuilder {
        public final int id;
        public View container;
        public View target;
        public TooltipPosition position = TooltipPosition.TOP;
        public Integer maxWidth;
        public Rect rect;
        public boolean clickThrough;
        public boolean hideOnTap = true;
        public boolean navigationMenu;
        public String text;
        public Typeface typeface;
        public int cornerRadius;
        public double fontSize;
        public String textColor;
        public Integer color;
        public long duration = AnimatorFactory.DEFAULT_DURATION;
        public boolean animated;
        public int gravity;
        public TooltipListener listener;
        public Gradient gradient;
        public Shadow shadow;
        public int width;
        public int height;

        public TooltipBuilder(int id) {
            this.id = id;
        }

        /**
         * Custom content shown in the bubble instead of the text; null for text.
         */
        public TooltipBuilder setContainer(View container) {
            this.container = container;
            return this;
        }

        /**
         * The view to point at (null to point at the rect), the preferred side and a maximum
         * width in pixels (null for none).
         */
        public TooltipBuilder setTarget(View target, TooltipPosition position, Integer maxWidth) {
            this.target = target;
            if (position != null) {
                this.position = position;
            }
            this.maxWidth = maxWidth;
            return this;
        }

        /**
         * The target's rectangle in its window, used when there is no target view.
         */
        public TooltipBuilder setRect(Rect rect) {
            this.rect = rect;
            return this;
        }

        /**
         * True lets touches on the bubble through to the app.
         */
        public TooltipBuilder setClickThrough(boolean clickThrough) {
            this.clickThrough = clickThrough;
            return this;
        }

        public TooltipBuilder setHideOnTap(boolean hideOnTap) {
            this.hideOnTap = hideOnTap;
            return this;
        }

        /**
         * The target sits in a navigation menu, so the bubble goes beside it rather than above or
         * below where it would cover the other menu items.
         */
        public TooltipBuilder setNavigationMenu(boolean navigationMenu) {
            this.navigationMenu = navigationMenu;
            return this;
        }

        public TooltipBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public TooltipBuilder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        /**
         * Rounds the bubble's corners: the caller passes the style's border radius in pixels.
         */
        public TooltipBuilder setMaxLines(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /**
         * Text size in pixels; 0 keeps the default.
         */
        public TooltipBuilder setFontSize(double fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        /**
         * Text color, e.g. "#333333".
         */
        public TooltipBuilder setDescription(String textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * Bubble color; null for white.
         */
        public TooltipBuilder setColor(Integer color) {
            this.color = color;
            return this;
        }

        public TooltipBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public TooltipBuilder setAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /**
         * Gravity of the text in the bubble; 0 centers it.
         */
        public TooltipBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public TooltipBuilder setListener(TooltipListener listener) {
            this.listener = listener;
            return this;
        }

        public TooltipBuilder setGradient(Gradient gradient) {
            this.gradient = gradient;
            return this;
        }

        public TooltipBuilder setShadow(Shadow shadow) {
            this.shadow = shadow;
            return this;
        }

        /**
         * Bubble width in pixels; 0 or less wraps the content.
         */
        public TooltipBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        /**
         * Bubble height in pixels; 0 or less wraps the content.
         */
        public TooltipBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public TooltipBuilder build() {
            if (navigationMenu && (position == TooltipPosition.TOP || position == TooltipPosition.BOTTOM)) {
                position = TooltipPosition.RIGHT;
            }
            return this;
        }
    }

    /**
     * The bubble. It follows its target while shown: on layout, on onPositionChanged and on
     * setRect. A side without room for the bubble is swapped for the opposite one.
     */
    public static class TooltipView extends FrameLayout implements View.OnClickListener, View.OnLayoutChangeListener {
        public final TooltipBuilder builder;
        public final BubbleDrawable bubble;
        public final int arrowSize;
        public ViewGroup parentView;
        /**
         * Target rectangle in the parent's coordinates, used when there is no target view.
         */
        public Rect targetRect;
        public TooltipListener listener;

        public TooltipView(Context context, TooltipBuilder builder) {
            super(context);
            this.builder = builder;
            this.listener = builder.listener;
            setId(builder.id);
            setTag("WALKME_VIEW");
            arrowSize = ViewUtils.dpToPx(10);
            int padding = arrowSize + ViewUtils.dpToPx(12);
            setPadding(padding, padding, padding, padding);

            bubble = new BubbleDrawable(builder, arrowSize);
            if (builder.shadow != null && builder.shadow.getColor() != null) {
                // shadow layers are drawn only in software
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            setBackground(bubble);

            if (builder.container != null) {
                addView(builder.container);
            } else {
                TextView textView = new TextView(context);
                textView.setText(builder.text);
                textView.setGravity(builder.gravity != 0 ? builder.gravity : Gravity.CENTER);
                if (builder.typeface != null) {
                    textView.setTypeface(builder.typeface);
                }
                if (builder.fontSize > 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) builder.fontSize);
                }
                Integer textColor = ViewUtils.parseScaledInt(builder.textColor, 1f);
                textView.setTextColor(textColor != null ? textColor : Color.DKGRAY);
                if (builder.maxWidth != null && builder.maxWidth > 0) {
                    textView.setMaxWidth(builder.maxWidth - 2 * padding);
                }
                addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (builder.hideOnTap) {
                setOnClickListener(this);
            }
            setClickable(!builder.clickThrough);
        }

        /**
         * Adds the bubble to parent and animates it in with config (a fade when config is null
         * and the tooltip is animated).
         */
        public void show(ViewGroup parent, GestureConfig config) {
            if (parent == null) {
                return;
            }
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            parentView = parent;
            targetRect = toParentRect(builder.rect);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    builder.width > 0 ? builder.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                    builder.height > 0 ? builder.height : ViewGroup.LayoutParams.WRAP_CONTENT);
            setVisibility(View.INVISIBLE);
            parent.addView(this, params);
            addOnLayoutChangeListener(this);
            post(() -> {
                updatePosition();
                setVisibility(View.VISIBLE);
                if (builder.animated || config != null) {
                    ObjectAnimator animator = AnimatorFactory.createAnimator(this, config, true);
                    if (animator != null) {
                        if (config == null) {
                            animator.setDuration(builder.duration);
                        }
                        animator.start();
                    }
                }
                if (listener != null) {
                    listener.onShown();
                }
            });
        }

        /**
         * Removes the bubble, after a fade when animated, and reports it hidden.
         */
        public void dismiss() {
            final TooltipListener hiddenListener = listener;
            ObjectAnimator animator = builder.animated ? AnimatorFactory.createAnimator(this, null, false) : null;
            if (animator != null) {
                animator.setDuration(builder.duration);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeFromParent();
                    }
                });
                animator.start();
            } else {
                removeFromParent();
            }
            if (hiddenListener != null) {
                hiddenListener.onHidden();
            }
        }

        /**
         * Drops the listener and the views; the tooltip is not used again.
         */
        public void destroy() {
            listener = null;
            removeOnLayoutChangeListener(this);
            builder.target = null;
            builder.container = null;
        }

        public final void removeFromParent() {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }

        /**
         * The target moved by (x, y).
         */
        public void onPositionChanged(int x, int y) {
            if (targetRect != null) {
                targetRect.offset(x, y);
            }
            updatePosition();
        }

        /**
         * A new target rectangle, in the window's coordinates like the builder's rect.
         */
        public void setRect(Rect rect) {
            targetRect = toParentRect(rect);
            updatePosition();
        }

        /**
         * A window rectangle in the parent's coordinates. When the window is offset on the
         * screen, the caller gives the rectangle relative to the content view, where the parent
         * sits at its own left and top.
         */
        public final Rect toParentRect(Rect rect) {
            if (rect == null || parentView == null) {
                return rect != null ? new Rect(rect) : null;
            }
            Rect result = new Rect(rect);
            if (ViewUtils.hasWindowOffset()) {
                result.offset(-parentView.getLeft(), -parentView.getTop());
            } else {
                int[] origin = ViewGeometry.getLocationInWindow(parentView);
                result.offset(-origin[0], -origin[1]);
            }
            return result;
        }

        /**
         * The target in the parent's coordinates: from the target view while it is shown, the
         * rectangle otherwise.
         */
        public final Rect getTargetRect() {
            View target = builder.target;
            if (target != null && target.isShown() && parentView != null) {
                int[] location = ViewGeometry.getLocationInWindow(target);
                int[] origin = ViewGeometry.getLocationInWindow(parentView);
                int left = location[0] - origin[0];
                int top = location[1] - origin[1];
                return new Rect(left, top, left + target.getWidth(), top + target.getHeight());
            }
            return targetRect;
        }

        public final void updatePosition() {
            Rect target = getTargetRect();
            if (parentView == null || target == null || getWidth() == 0) {
                return;
            }
            int width = getWidth();
            int height = getHeight();
            int parentWidth = parentView.getWidth();
            int parentHeight = parentView.getHeight();

            TooltipPosition position = builder.position;
            if (position == TooltipPosition.TOP && target.top - height < 0 && target.bottom + height <= parentHeight) {
                position = TooltipPosition.BOTTOM;
            } else if (position == TooltipPosition.BOTTOM && target.bottom + height > parentHeight && target.top - height >= 0) {
                position = TooltipPosition.TOP;
            } else if (position == TooltipPosition.LEFT && target.left - width < 0 && target.right + width <= parentWidth) {
                position = TooltipPosition.RIGHT;
            } else if (position == TooltipPosition.RIGHT && target.right + width > parentWidth && target.left - width >= 0) {
                position = TooltipPosition.LEFT;
            }

            int x;
            int y;
            switch (position) {
                case BOTTOM:
                    x = target.centerX() - width / 2;
                    y = target.bottom;
                    break;
                case LEFT:
                    x = target.left - width;
                    y = target.centerY() - height / 2;
                    break;
                case RIGHT:
                    x = target.right;
                    y = target.centerY() - height / 2;
                    break;
                case CENTER:
                    x = target.centerX() - width / 2;
                    y = target.centerY() - height / 2;
                    break;
                default:
                    x = target.centerX() - width / 2;
                    y = target.top - height;
            }
            x = Math.max(0, Math.min(x, parentWidth - width));
            y = Math.max(0, Math.min(y, parentHeight - height));
            setX(x);
            setY(y);

            boolean vertical = position == TooltipPosition.TOP || position == TooltipPosition.BOTTOM;
            bubble.setArrow(position, vertical ? target.centerX() - x : target.centerY() - y);
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            updatePosition();
        }

        @Override
        public void onClick(View v) {
            TooltipListener dismissedListener = listener;
            dismiss();
            if (dismissedListener != null) {
                dismissedListener.onDismissed();
            }
        }
    }

    /**
     * Rounded bubble inset by the arrow size on every side, with the arrow drawn out on the side
     * facing the target.
     */
    public static class BubbleDrawable extends Drawable {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final TooltipBuilder builder;
        public final int arrowSize;
        public TooltipPosition arrowSide = TooltipPosition.TOP;
        public int arrowCenter = -1;

        public BubbleDrawable(TooltipBuilder builder, int arrowSize) {
            this.builder = builder;
            this.arrowSize = arrowSize;
            paint.setColor(builder.color != null ? builder.color : Color.WHITE);
            Shadow shadow = builder.shadow;
            if (shadow != null && shadow.getColor() != null) {
                paint.setShadowLayer(shadow.getRadius(), shadow.getOffsetX(), shadow.getOffsetY(), shadow.getColor());
            }
        }

        /**
         * position is the bubble's side of the target, so the arrow is on the opposite side of
         * the bubble, centered at offset along that side.
         */
        public void setArrow(TooltipPosition position, int offset) {
            arrowSide = position;
            arrowCenter = offset;
            invalidateSelf();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect bounds = getBounds();
            RectF body = new RectF(bounds);
            body.inset(arrowSize, arrowSize);
            int[] colors = builder.gradient != null ? builder.gradient.getColors() : null;
            if (colors != null && colors.length > 1) {
                paint.setShader(new LinearGradient(body.left, body.top, body.right, body.top, colors, null, Shader.TileMode.CLAMP));
            }

            Path path = new Path();
            path.addRoundRect(body, builder.cornerRadius, builder.cornerRadius, Path.Direction.CW);
            if (arrowSide != TooltipPosition.CENTER) {
                boolean vertical = arrowSide == TooltipPosition.TOP || arrowSide == TooltipPosition.BOTTOM;
                float min = (vertical ? body.left : body.top) + builder.cornerRadius + arrowSize;
                float max = (vertical ? body.right : body.bottom) - builder.cornerRadius - arrowSize;
                float center = arrowCenter < 0 ? (min + max) / 2 : Math.max(min, Math.min(max, arrowCenter));
                Path arrow = new Path();
                switch (arrowSide) {
                    case TOP:
                        arrow.moveTo(center - arrowSize, body.bottom);
                        arrow.lineTo(center, body.bottom + arrowSize);
                        arrow.lineTo(center + arrowSize, body.bottom);
                        break;
                    case BOTTOM:
                        arrow.moveTo(center - arrowSize, body.top);
                        arrow.lineTo(center, body.top - arrowSize);
                        arrow.lineTo(center + arrowSize, body.top);
                        break;
                    case LEFT:
                        arrow.moveTo(body.right, center - arrowSize);
                        arrow.lineTo(body.right + arrowSize, center);
                        arrow.lineTo(body.right, center + arrowSize);
                        break;
                    default:
                        arrow.moveTo(body.left, center - arrowSize);
                        arrow.lineTo(body.left - arrowSize, center);
                        arrow.lineTo(body.left, center + arrowSize);
                }
                arrow.close();
                path.op(arrow, Path.Op.UNION);
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
