/*
 * Renders one step tile as a 136 by 96 box (through ViewUtils.dpToPx), built from child views plus
 * custom drawing and driven by the bound ElementState2. setObject stores the element and calls
 * refresh, which resets the optional children and then picks caption text and icon from the
 * element's type and its selected, visible, focusable and dismissible flags. Icons are fetched
 * through AssetImageCache with a StepIconTarget and are only requested again when the path
 * changes, which lastIcon tracks. draw() adds connector lines, a pinned arrow and a dashed frame
 * with corner brackets for an unselected element. A click marks the element selected, with an
 * exception for type 7, refreshes, and reports position2 to the StepSelectListener.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

public class StepView extends RelativeLayout implements View.OnClickListener {

    /**
     * Shared, mutable captions for all StepView instances; refresh reads them each time, so
     * reassigning one changes the text on each view's next refresh.
     */
    public static String goToStepText = "GO TO THIS STEP";
    public static String previewCampaignText = "Preview Campaign";
    public static String goToSplitText = "GO TO THIS SPLIT";
    public static String captureStepText = "CAPTURE STEP";
    public static String recaptureStepText = "RE-CAPTURE STEP";
    public static String previewStepText = "PREVIEW STEP";
    /**
     * Hex strings passed to Color.parseColor: orange for noView and highlightPaint, pink for the
     * modified badge and the dot backgrounds.
     */
    public static String orangeColor = "#ff9634";
    public static String pinkColor = "#ff3299";

    /**
     * Bound step; null makes refresh set alpha to 0 and makes draw skip all custom painting. Set
     * it through setObject so the children are refreshed.
     */
    public ElementState2 element;
    public TextView captionView;
    public ImageView iconView;
    public TextView numberView;
    public ImageView statusIcon;
    public TextView noView;
    public TextView detailView;
    public TextView modifiedBadge;
    /**
     * dotView and modifiedBadge are the two dismissible markers: refresh shows the badge when the
     * element is selected and the dot when it is not.
     */
    public View dotView;
    /**
     * Half-transparent light cover over the whole tile, shown only while the element reports
     * isHighlighted.
     */
    public View overlay;
    public StepSelectListener listener;

    public Paint borderPaint;
    public Paint arrowPaint;
    public Paint dashPaint;
    public Paint highlightPaint;
    /**
     * When true, a selected, visible step of type 0 or 1 offers re-capture instead of preview.
     */
    public boolean previewMode;
    /**
     * Path last requested for iconView, compared case-insensitively so an unchanged icon is not
     * loaded again on every refresh.
     */
    public String lastIcon;

    /**
     * A StepView can be rebound through setObject, so this first hides the badge, dot, noView and
     * detailView and restores captionView and iconView, then lets the type branches turn on only
     * what applies; nothing from a previous element lingers.
     */
    public final void refresh() {
        if (element == null) {
            // Alpha 0 hides the tile but keeps it in layout and clickable; onClick then only
            // reports null to the listener.
            setAlpha(0);
        } else {
            setAlpha(1);
            overlay.setVisibility(element.isHighlighted() ? VISIBLE : INVISIBLE);
            modifiedBadge.setVisibility(INVISIBLE);
            dotView.setVisibility(INVISIBLE);
            noView.setVisibility(INVISIBLE);
            detailView.setVisibility(INVISIBLE);
            captionView.setVisibility(VISIBLE);
            // Selection lifts the tile: a white background with elevation 20, against transparent
            // with elevation 0 otherwise.
            setBackgroundColor(this.element.isSelected() ? Color.WHITE : Color.TRANSPARENT);
            ViewCompat.setElevation(StepView.this, element.isSelected() ? 20 : 0);
            iconView.setVisibility(VISIBLE);
            // The index is shown only while selected; for example, index 3 reads "3".
            numberView.setText(String.format("%d", element.getIndex()));
            numberView.setVisibility(element.isSelected() ? View.VISIBLE : INVISIBLE);

            String text = null;
            String icon = null;
            // icon and caption depend on the step type
            switch (element.getType()) {
                // Pattern shared by most cases: an unselected step shows its own label, and a
                // selected one shows an action caption, preview when the element is visible and
                // go-to when it is not.
                case 2:
                    icon = IconPaths.wtPopupStepIconPath;
                    if (element.isSelected()) {
                        if (element.isVisible()) {
                            text = previewStepText;
                        } else {
                            text = goToStepText;
                        }
                    } else {
                        text = element.getLabel();
                    }
                    break;
                // For types 4 and 8 the selected caption is go-to whether or not the element is
                // visible.
                case 4:
                    icon = IconPaths.wtWdataStepIconPath;
                    if (element.isSelected()) {
                        text = goToStepText;
                    } else {
                        text = element.getLabel();
                    }
                    break;
                case 0:
                case 1:
                    icon = IconPaths.wtStepIconPath;
                    // Example: selected, visible and previewMode true gives the re-capture icon
                    // and RE-CAPTURE STEP; the same state with previewMode false keeps the normal
                    // icon and shows PREVIEW STEP.
                    if (element.isSelected() && element.isVisible() && previewMode) {
                        icon = IconPaths.wtRecaptureStepIconPath;
                    }
                    if (element.isSelected()) {
                        if (element.isVisible()) {
                            if (previewMode) {
                                text = recaptureStepText;
                            } else {
                                text = previewStepText;
                            }
                        } else {
                            text = goToStepText;
                        }
                    } else {
                        text = element.getLabel();
                    }
                    break;
                case 3:
                    icon = IconPaths.wtWaitforStepIconPath;
                    if (element.isSelected()) {
                        if (element.isVisible()) {
                            text = previewStepText;
                        } else {
                            text = goToStepText;
                        }
                    } else {
                        text = element.getLabel();
                    }
                    break;
                // When unselected, type 5 replaces the single caption with two parts: noView shows
                // "NO" at the bottom, detailView shows the label below the icon, and captionView
                // is hidden. draw() then adds connector lines between them.
                case 5:
                    icon = IconPaths.splitOutlinedIconPath;
                    if (element.isSelected()) {
                        text = goToSplitText;
                    } else {
                        text = element.getLabel();
                    }
                    if (!element.isSelected()) {
                        noView.setVisibility(VISIBLE);
                        noView.setText("NO");
                        detailView.setVisibility(VISIBLE);
                        detailView.setText(text);
                        captionView.setVisibility(INVISIBLE);
                    }
                    break;
                // Type 6 switches to the capture-pending icon while selected and offers CAPTURE
                // STEP when visible.
                case 6:
                    icon = IconPaths.wtPendingStepIconPath;
                    if (element.isSelected()) {
                        icon = IconPaths.wtCapturePendingStepIconPath;
                    }
                    if (element.isSelected()) {
                        if (element.isVisible()) {
                            text = captureStepText;
                        } else {
                            text = goToStepText;
                        }
                    } else {
                        text = element.getLabel();
                    }
                    break;
                // Type 7 takes its icon path from element.getText() instead of IconPaths; a null
                // result skips loading and leaves the previous image in place.
                case 7:
                    icon = element.getText();
                    if (element.isSelected()) {
                        text = previewCampaignText;
                    } else {
                        text = element.getLabel();
                    }
                    break;
                case 8:
                    icon = IconPaths.wtActionStepIconPath;
                    if (element.isSelected()) {
                        text = goToStepText;
                    } else {
                        text = element.getLabel();
                    }
                    break;
            }
            // Runs after the switch, so a focusable element overrides the icon and caption chosen
            // for any type; only the noView and detailView settings from case 5 remain.
            if (element.isFocusable()) {
                icon = IconPaths.wtAutoStepIconPath;
                if (element.isSelected() && element.isVisible()) {
                    icon = IconPaths.wtRecaptureStepIconPath;
                }
                if (element.isSelected()) {
                    if (element.isVisible()) {
                        text = recaptureStepText;
                    } else {
                        text = goToStepText;
                    }
                } else {
                    text = element.getLabel();
                }
            }
            // Text stays null when the type matches no case and the element is not focusable; it
            // is then shown as an empty caption.
            captionView.setText(text == null ? "" : text);
            // A null icon, or the same path as lastIcon, skips loading, so iconView keeps its
            // current bitmap and size.
            if (icon != null && !icon.equalsIgnoreCase(lastIcon)) {
                loadIcon(icon, iconView);
                lastIcon = icon;
                // The split icon is sized 24 and every other icon 40, both through dpToPx; the
                // existing params object is edited in place.
                int iconSize = ViewUtils.dpToPx(icon.equalsIgnoreCase(IconPaths.splitOutlinedIconPath) ? 24 : 40);
                LayoutParams iconParams = (LayoutParams) iconView.getLayoutParams();
                iconParams.height = iconSize;
                iconParams.width = iconSize;
            }
            // A selected step that is not visible shows the go-to status icon at the left,
            // vertically centred on iconView.
            if (element.isSelected() && !element.isVisible()) {
                statusIcon.setVisibility(VISIBLE);
                LayoutParams iconParams = (LayoutParams) iconView.getLayoutParams();
                LayoutParams statusParams = (LayoutParams) statusIcon.getLayoutParams();
                // Centring: icon top margin plus half its height minus half the status height,
                // e.g. 16 + 40/2 − 18/2 = 27 in dp terms. iconParams.height holds a size only
                // after an icon has been loaded above; before that it is WRAP_CONTENT.
                statusParams.topMargin = iconParams.topMargin + (iconParams.height / 2) - (statusParams.height / 2);
            } else {
                statusIcon.setVisibility(INVISIBLE);
                // draw() paints the frame for visible, unselected steps, so the view is
                // invalidated here to repaint it.
                if (element.isVisible()) {
                    invalidate();
                }
            }
            // Both markers were hidden at the top of refresh; a dismissible element gets the badge
            // when selected and the dot when not.
            if (element.isDismissible()) {
                (element.isSelected() ? modifiedBadge : dotView).setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Starts an asset load for icon through the shared AssetImageCache. Each call gets a fresh
     * StepIconTarget that wraps targetView, and its onBitmapLoaded sets the bitmap on that view.
     */
    public final void loadIcon(String icon, ImageView targetView) {
        StepIconTarget target = new StepIconTarget(this, targetView);
        AssetImageCache.getInstance().loadImage(icon, target);
    }

    /**
     * Builds all children once; afterwards refresh only toggles visibility and text and adjusts a
     * few layout params. listener may be null, in which case clicks only update the selection.
     */
    public StepView(Context context, StepSelectListener listener, boolean previewMode) {
        super(context);

        this.previewMode = previewMode;
        this.listener = listener;

        // Fixed tile size of 136 by 96 passed through dpToPx; the children below are placed
        // relative to this box.
        LayoutParams params = new LayoutParams(
                ViewUtils.dpToPx(136),
                ViewUtils.dpToPx(96)
        );
        setLayoutParams(params);

        setBackgroundColor(Color.TRANSPARENT);
        setOnClickListener(this);

        this.captionView = new TextView(context);
        captionView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        captionView.setTextColor(Color.parseColor("#333333"));
        captionView.setTextSize(11);
        captionView.setIncludeFontPadding(false);
        captionView.setEllipsize(TextUtils.TruncateAt.END);
        captionView.setMaxLines(1);
        // Caption fills the bottom 32 of the tile on a single line with an end ellipsis, so long
        // labels do not grow into the icon area.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(32));
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_LEFT);
        addView(captionView, params);

        this.iconView = new ImageView(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_TOP);
        // Icon starts 16 below the top, centred horizontally; refresh sets its width and height
        // once an icon path is known, and the status icon and arrows are positioned from its
        // bounds.
        params.topMargin = ViewUtils.dpToPx(16);
        ViewCompat.setElevation(iconView, 2);
        addView(iconView, params);

        this.numberView = new TextView(context);
        numberView.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
        numberView.setTextSize(11);
        numberView.setTextColor(Color.parseColor("#202225"));
        params = new LayoutParams(ViewUtils.dpToPx(24), ViewUtils.dpToPx(16));
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(ALIGN_PARENT_TOP);
        params.topMargin = ViewUtils.dpToPx(4);
        params.leftMargin = ViewUtils.dpToPx(8);
        addView(numberView, params);

        this.statusIcon = new ImageView(context);
        statusIcon.setVisibility(INVISIBLE);
        // statusIcon's image is loaded once here; refresh only toggles its visibility and top
        // margin.
        loadIcon(IconPaths.gotoStepIconPath, statusIcon);
        params = new LayoutParams(ViewUtils.dpToPx(24), ViewUtils.dpToPx(18));
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(ALIGN_PARENT_TOP);
        params.leftMargin = ViewUtils.dpToPx(16);
        addView(statusIcon, params);

        this.noView = new TextView(context);
        noView.setVisibility(INVISIBLE);
        noView.setGravity(Gravity.CENTER_HORIZONTAL);
        noView.setTextColor(Color.parseColor(orangeColor));
        noView.setTextSize(10);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(16));
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(noView, params);

        this.detailView = new TextView(context);
        detailView.setVisibility(INVISIBLE);
        detailView.setGravity(Gravity.CENTER_HORIZONTAL);
        detailView.setTextColor(Color.parseColor(orangeColor));
        detailView.setTextSize(13);
        detailView.setTextColor(Color.parseColor("#333333"));
        params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(16));
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_TOP);
        // detailView sits 48 below the top, just under a 24-high split icon that starts at 16.
        params.topMargin = ViewUtils.dpToPx(48);
        addView(detailView, params);

        this.modifiedBadge = new TextView(context);
        modifiedBadge.setText("MODIFIED");
        modifiedBadge.setTextColor(Color.WHITE);
        modifiedBadge.setTextSize(8);
        modifiedBadge.setGravity(Gravity.CENTER);
        modifiedBadge.setVisibility(INVISIBLE);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setColor(Color.parseColor(pinkColor));
        int radius = ViewUtils.dpToPx(8);
        // GradientDrawable radii run top-left, top-right, bottom-right, bottom-left as x/y pairs,
        // so only the left corners are rounded and the badge's right side sits square against the
        // parent's right edge.
        bg.setCornerRadii(new float[]{radius,radius,0,0,0,0,radius,radius});
        modifiedBadge.setBackground(bg);
        params = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(47), ViewUtils.dpToPx(16));
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_TOP);
        params.topMargin = ViewUtils.dpToPx(8);
        addView(modifiedBadge, params);

        this.dotView = new TextView(context);
        dotView.setVisibility(INVISIBLE);
        bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.parseColor(pinkColor));
        bg.setCornerRadius(ViewUtils.dpToPx(8));
        dotView.setBackground(bg);
        params = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(16), ViewUtils.dpToPx(16));
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_TOP);
        params.topMargin = ViewUtils.dpToPx(8);
        // The dot sits 33 in from the right, inside the span the 47-wide badge covers; refresh
        // never shows both at once.
        params.rightMargin = ViewUtils.dpToPx(33);
        addView(dotView, params);

        // Added last, so it covers the children added before it; it stays invisible unless the
        // element is highlighted.
        this.overlay = new View(context);
        overlay.setBackgroundColor(Color.parseColor("#fafafa"));
        overlay.setAlpha(0.5f);
        overlay.setVisibility(INVISIBLE);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(overlay, params);

        // draw() overwrites this color from element.getColorHex and switches the style between
        // STROKE for the corner brackets and FILL for the arrow, so each use sets the style it
        // needs first.
        this.borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#01b768"));
        borderPaint.setStrokeWidth(ViewUtils.dpToPx(1));
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);

        this.arrowPaint = new Paint();
        arrowPaint.setColor(Color.parseColor("#FF8B2E"));
        arrowPaint.setStrokeWidth(ViewUtils.dpToPx(1));
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeJoin(Paint.Join.ROUND);
        arrowPaint.setPathEffect(new CornerPathEffect(ViewUtils.dpToPx(4)));

        // Dash pattern of 2 on and 2 off (through dpToPx) for the straight edges between the
        // corner brackets.
        this.dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeWidth(ViewUtils.dpToPx(1));
        dashPaint.setColor(Color.parseColor("#9bc6e2"));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{ViewUtils.dpToPx(2), ViewUtils.dpToPx(2)}, 0));

        // Renders this view through a software layer, so draw() paints into an offscreen bitmap
        // rather than directly onto a hardware canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Orange stroke for the connector lines in draw().
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.parseColor(orangeColor));
        highlightPaint.setStrokeWidth(ViewUtils.dpToPx(1));
        highlightPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Children draw first through super.draw; the extras are painted on top only for a bound,
     * unselected element, so selecting a step removes its lines, arrow and frame.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (element != null && !element.isSelected()) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // getColorHex must return a valid color string whenever an unselected element is
            // drawn.
            borderPaint.setColor(Color.parseColor(element.getColorHex()));

            if (element.getType() == 5) {
                // For type 5 this draws a vertical line at half width (width >> 1, e.g. 272 gives
                // 136) from noView's top to detailView's bottom, and a horizontal line at the
                // icon's mid-height from its right edge to the tile's right edge.
                canvas.drawLine(getWidth() >> 1, noView.getY(), getWidth() >> 1, detailView.getY() + detailView.getHeight(), highlightPaint);
                canvas.drawLine(iconView.getX() + iconView.getWidth(), iconView.getY() + (iconView.getHeight() >> 1), getWidth(), iconView.getY() + (iconView.getHeight() >> 1), highlightPaint);
            }
            // When position2 is set and its y is not 1, a line runs down the centre column from
            // the top edge to the icon's top.
            if (element.getPosition2() != null && element.getPosition2().y != 1) {
                canvas.drawLine(getWidth() >> 1, 0, getWidth() >> 1, iconView.getY(), highlightPaint);
            }

            // Pinned elements get an outlined triangle pointing right: its tip sits 3 left of the
            // icon at mid-height, and its base lies 15 further left, spanning 12 above and 12
            // below.
            if (element.isPinned()) {
                int anchorX = (int) iconView.getX() - ViewUtils.dpToPx(3);
                int anchorY = (int) iconView.getY() + iconView.getHeight() / 2;
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(anchorX, anchorY);
                path.lineTo(anchorX - ViewUtils.dpToPx(15), anchorY - ViewUtils.dpToPx(12));
                path.lineTo(anchorX - ViewUtils.dpToPx(15), anchorY + ViewUtils.dpToPx(12));
                path.lineTo(anchorX, anchorY);
                path.close();
                canvas.drawPath(path, arrowPaint);
            }
            // Visible elements get a frame: solid 20-long brackets at each corner and dashed lines
            // joining them. The right and bottom sides use width − 1 and height − 1 so the stroke
            // lands on the last pixel column and row inside the view.
            if (element.isVisible()) {
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setPathEffect(new CornerPathEffect(ViewUtils.dpToPx(8)));
                // Bracket arm length; the dashed edges span from lineWidth to size − lineWidth,
                // e.g. 20 to 252 for lineWidth 20 on a 272-wide tile.
                int lineWidth = ViewUtils.dpToPx(20);

                // top-left corner
                Path path = new Path();
                // Each bracket is an L from one arm end, through the corner, to the other arm end,
                // stroked with the rounded-corner effect set above.
                path.moveTo(0, lineWidth);
                path.lineTo(0, 0);
                path.lineTo(lineWidth, 0);
                canvas.drawPath(path, borderPaint);

                // bottom-left corner
                path = new Path();
                path.moveTo(0, getHeight() - lineWidth);
                path.lineTo(0, getHeight() - 1);
                path.lineTo(lineWidth, getHeight() - 1);
                canvas.drawPath(path, borderPaint);

                // top-right corner
                path = new Path();
                path.moveTo(getWidth() - 1, lineWidth);
                path.lineTo(getWidth() - 1, 0);
                path.lineTo(getWidth() - lineWidth, 0);
                canvas.drawPath(path, borderPaint);

                // bottom-right corner
                path = new Path();
                path.moveTo(getWidth() - 1, getHeight() - lineWidth);
                path.lineTo(getWidth() - 1, getHeight() - 1);
                path.lineTo(getWidth() - lineWidth, getHeight() - 1);
                canvas.drawPath(path, borderPaint);

                // top edge
                canvas.drawLine(lineWidth, 0, getWidth() - lineWidth, 0, dashPaint);
                // bottom edge
                canvas.drawLine(lineWidth, getHeight() - 1, getWidth() - lineWidth, getHeight() - 1, dashPaint);
                // left edge
                canvas.drawLine(0, lineWidth, 0, getHeight() - lineWidth, dashPaint);
                // right edge
                canvas.drawLine(getWidth() - 1, lineWidth, getWidth() - 1, getHeight() - lineWidth, dashPaint);

                // The filled arrow is larger and sits further out than the pinned outline: its tip
                // is 8 left of the icon and its base is 16 further left, spanning 12 above and
                // below. The style switches to FILL here because the brackets were stroked.
                if (iconView != null) {
                    borderPaint.setPathEffect(new CornerPathEffect(ViewUtils.dpToPx(4)));
                    borderPaint.setStyle(Paint.Style.FILL);
                    int anchorX = (int) iconView.getX() - ViewUtils.dpToPx(8);
                    int anchorY = (int) iconView.getY() + iconView.getHeight() / 2;
                    path = new Path();
                    path.setFillType(Path.FillType.EVEN_ODD);
                    path.moveTo(anchorX, anchorY);
                    path.lineTo(anchorX - ViewUtils.dpToPx(16), anchorY - ViewUtils.dpToPx(12));
                    path.lineTo(anchorX - ViewUtils.dpToPx(16), anchorY + ViewUtils.dpToPx(12));
                    path.lineTo(anchorX, anchorY);
                    path.close();
                    canvas.drawPath(path, borderPaint);
                }
            }
        }
    }

    /**
     * Null until setObject is called with an element, and again after setObject(null).
     */
    @Nullable
    public ElementState2 getCurrentObject() {
        return element;
    }

    /**
     * Use this rather than assigning element directly, because it also refreshes every child view.
     */
    public void setObject(ElementState2 element) {
        this.element = element;
        refresh();
    }

    /**
     * Clicks anywhere on the tile land here, because the constructor registers the view as its own
     * click listener.
     */
    @Override
    public void onClick(View view) {
        if (element != null) {
            // Hidden elements are never selected but are still refreshed. Type 7 is selected only
            // when it is not visible and getCount() is not 1; any other type is selected whenever
            // the element is not hidden. This method only sets selection to true and never clears
            // it.
            if (!element.isHidden()) {
                if (element.getType() != 7 || (!element.isVisible() && element.getCount() != 1))
                    element.setSelected(true);
            }
            refresh();
        }
        // The listener is notified even when no element is bound, and then receives null.
        if (listener != null) {
            listener.onSelect(element != null ? element.getPosition2() : null);
        }
    }
}
