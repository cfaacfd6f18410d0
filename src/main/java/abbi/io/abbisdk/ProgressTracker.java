/*
 * Draws a horizontal step-progress bar across the screen, with one cell per step, a highlighted
 * handle over the current step, separators, a total count and a dock button at the right end.
 * updateProgress stores a StepSnapshot and calls refresh. refresh computes cellWidth, decides
 * overlay mode and lays out cellRects and cellColors. It then either animates the handle to a new
 * step or places it directly. onDraw reads that shared state in a fixed order, and toggleExpanded
 * moves the layout by expandOffset and rebuilds it. Static accessors let the two animation
 * listeners read and set fields while the handle moves.
 */
package abbi.io.abbisdk;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import abbi.io.abbisdk.model.PromotionStep;

public class ProgressTracker extends View {

    /**
     * Pixel sizes are converted from dp once, when the class loads; handleWidth is both the
     * current-step handle's width and the overlay's last-cell width.
     */
    public static final int cellGap = ViewUtils.dpToPx(12);
    public static final int handleWidth = ViewUtils.dpToPx(34);
    public static final int barHeight = ViewUtils.dpToPx(20);
    public static final int separatorHeight = ViewUtils.dpToPx(10);
    public static final int pointerHeight = ViewUtils.dpToPx(7);
    public static final int curveHeight = ViewUtils.dpToPx(16);
    public static final int textSize = ViewUtils.dpToPx(15);
    public static final int buttonWidth = ViewUtils.dpToPx(50);

    /**
     * PromotionStep items from the last snapshot, indexed by step position in parallel with
     * cellRects and cellColors.
     */
    public List steps;
    /**
     * How far the laid-out cells run past the screen in overlay mode; -1 means not yet measured
     * since the last reset.
     */
    public float overflow;
    /**
     * -1 means no step seen since reset; refresh compares it with currentStep to choose between
     * animating and placing the handle directly.
     */
    public int lastStep;
    /**
     * Taken from the snapshot's index; above 0 selects the state-based palette, otherwise the
     * success and step-type colors.
     */
    public int status;
    public int top;
    public int stepCount;
    public int currentStep;
    public float cellWidth;

    /**
     * X where the first cell begins; it equals expandOffset at rest and is slid left by the
     * overlay animation.
     */
    public float cellStartX;
    /**
     * Left edge of the current-step handle; -1 after reset until refresh or the animation sets it.
     */
    public float currentStepX;
    /**
     * 0 when expanded and 20dp when docked; it insets the background and dock button from the
     * right edge and the cells from the left.
     */
    public int expandOffset;
    public boolean overlay;
    public float separatorY;
    public boolean paused;

    public Paint trackPaint;
    public Paint handlePaint;
    public Paint currentPaint;
    public Paint separatorPaint;
    public Paint textPaint;
    public Paint completedPaint;
    public Paint errorPaint;
    public Paint flagPaint;


    /**
     * Rebuilt by layoutCells: one RectF per step here, and one Integer state per step in
     * cellColors when steps is set.
     */
    public ArrayList cellRects = new ArrayList<>();
    public ArrayList cellColors = new ArrayList<>();
    public Boolean expanded;
    public Boolean docked;
    public ScreenshotHolder collapsedIcon;
    public ScreenshotHolder expandedIcon;

    /**
     * The expand state is set before init because init ends in reset, which copies expandOffset
     * into cellStartX.
     */
    public ProgressTracker(Context context) {
        super(context);
        expandOffset = 0;
        cellStartX = 0;
        expanded = true;
        docked = false;
        collapsedIcon = new ScreenshotHolder();
        expandedIcon = new ScreenshotHolder();
        init();
    }

    /**
     * Accessors used by CellAnimationUpdateListener on every animation frame and by
     * CellAnimationListener at start and end.
     */
    public static float setCellStartX(ProgressTracker tracker, float value) {
        tracker.cellStartX = value;
        return value;
    }

    public static void applyCurrentStepColor(ProgressTracker tracker, Paint paint) {
        tracker.setCurrentStepColor(paint);
    }

    public static boolean isOverlay(ProgressTracker tracker) {
        return tracker.overlay;
    }

    public static float setCurrentStepX(ProgressTracker tracker, float value) {
        tracker.currentStepX = value;
        return value;
    }

    public static void relayoutCells(ProgressTracker tracker) {
        tracker.layoutCells();
    }

    public static Paint getCurrentPaint(ProgressTracker tracker) {
        return tracker.currentPaint;
    }

    public static Paint getTrackPaint(ProgressTracker tracker) {
        return tracker.trackPaint;
    }

    public static int getCurrentStep(ProgressTracker tracker) {
        return tracker.currentStep;
    }

    public static ArrayList getCellColors(ProgressTracker tracker) {
        return tracker.cellColors;
    }

    private int getScreenWidth() {
        try {
            // A failure is logged and 0 is returned, so layout and drawing then work against a
            // zero width.
            return ViewUtils.getScreenSize().x;
        } catch (Exception e) {
            SdkLogger.error("Could not get screen width: " + e.getLocalizedMessage());
        }
        return 0;
    }

    /**
     * set cell color
     */
    private void setCellColor(int position) {
        // The argument is a step's state, and it picks the color. With status above 0, states 0 to
        // 3 set a color and any other state leaves trackPaint as it was. With status 0 or below,
        // every cell gets successColor.
        if (trackPaint == null) return;
        String color;
        if (status > 0) {
            switch (position) {
                case 0:
                    color = SdkConstants.accentColor;
                    break;
                case 1:
                    color = SdkConstants.badgeColor;
                    break;
                case 2:
                case 3:
                    color = SdkConstants.tagColor;
                    break;
                default:
                    return;
            }
        } else {
            color = SdkConstants.successColor;
        }
        trackPaint.setColor(Color.parseColor(color));
    }

    /**
     * set current step color
     */
    private void setCurrentStepColor(@Nullable Paint paint) {
        // With status above 0, the current step's state picks the color; states other than 0 to 3
        // leave the paint unchanged. Otherwise the step type decides: type 3 gives notice, type 4
        // dark gray, anything else ok. Any exception, such as a failed cast, is logged and the
        // paint keeps its color.
        if (paint == null)
            return;
        try {
            if (status > 0 && currentStep < cellColors.size()) {
                switch ((Integer) cellColors.get(currentStep)) {
                    case 0:
                        paint.setColor(Color.parseColor(SdkConstants.wineColor));
                        break;
                    case 1:
                        paint.setColor(Color.parseColor(SdkConstants.badgeColor));
                        break;
                    case 2:
                    case 3:
                        paint.setColor(Color.parseColor(SdkConstants.tagColor));
                        break;
                }
            } else if (steps != null && currentStep < steps.size()) {
                // failed condition
                if (((PromotionStep) steps.get(currentStep)).isStepType3())
                    paint.setColor(Color.parseColor(SdkConstants.noticeColor));

                else if (((PromotionStep) steps.get(currentStep)).isStepType4()) {
                    paint.setColor(Color.DKGRAY);
                } else {
                    paint.setColor(Color.parseColor(SdkConstants.okColor));
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * calculates the desired step baseline that on center
     */
    public final int textBaseline(RectF rect) {
        // Ascent is negative and descent positive, so taking half their sum from the centre
        // centres the text vertically; e.g. ascent -14 and descent 4 sum to -10, giving baseline
        // centerY + 5.
        float textBounds = textPaint != null ? textPaint.descent() : 0;
        textBounds += (textPaint != null) ? textPaint.ascent() : 0;
        return (int) (rect.centerY() - (textBounds) / 2);
    }

    public void togglePaused() {
        // While paused, drawCurrentStep leaves out the step number.
        paused = !paused;
        invalidate();
    }

    public void updateProgress(StepSnapshot step) {
        // All four fields are set before refresh so the layout sees one snapshot; if a getter
        // throws, the fields set so far stay and refresh is skipped.
        try {
            stepCount = step.getCount();
            currentStep = step.getPosition();
            steps = step.getItems();
            status = step.getIndex();
            refresh();
        } catch (Exception e) {
            SdkLogger.error("Could not update progress tracker data: " + e.getLocalizedMessage());
        }
    }

    /**
     * draw track
     *
     * @param canvas view canvas
     */
    public final void drawTrack(Canvas canvas) {
        try {

            // completedPaint and errorPaint are recolored here before they mark failed and error
            // cells below.
            if (completedPaint != null) {
                completedPaint.setColor(Color.parseColor(SdkConstants.noticeColor));

            }
            if (errorPaint != null) {
                errorPaint.setColor(Color.DKGRAY);
            }
            int cornerRadius = ViewUtils.dpToPx(5);
            // Each cell is recolored from its own state just before drawing, so trackPaint ends
            // the loop with the last cell's color, which the end tab copies. An index past
            // cellRects throws and is caught below, ending the pass.
            for (int i = 0; i < stepCount; i++) {
                // if has color go ahead and change it
                if (i < cellColors.size()) {
                    setCellColor((Integer) cellColors.get(i));
                }
                RectF rect = (RectF) cellRects.get(i);
                Paint paint;
                // The current cell uses currentPaint and keeps its shadow; other cells clear the
                // shadow that drawBackground put on trackPaint.
                if (i == currentStep) {
                    paint = currentPaint;
                } else {
                    paint = trackPaint;
                    if (paint != null) {
                        paint.clearShadowLayer();
                    }
                }
                // draw dock tab
                if (docked && i == 0) {
                    drawRoundTab(canvas, paint, rect.left);
                }
                // draw cell
                canvas.drawRect(rect, paint);
                //  Draw Fail if necessary
                if (i != currentStep && steps != null && ((PromotionStep) steps.get(i)).isStepType3()) {
                    canvas.drawCircle(rect.centerX(), rect.centerY(),
                            cornerRadius < rect.width() ? cornerRadius : rect.width(), completedPaint);
                }

                //  Draw Error if necessary
                if (i != currentStep && steps != null && ((PromotionStep) steps.get(i)).isStepType4()) {
                    canvas.drawCircle(rect.centerX(), rect.centerY(),
                            cornerRadius < rect.width() ? cornerRadius : rect.width(), errorPaint);
                }

                // if cell in automation mode
                if (i != currentStep && steps != null && ((PromotionStep) steps.get(i)).isAutomated()) {
                    // A small right-pointing triangle centred in the cell, from cornerRadius/2
                    // left of centre to cornerRadius right, marks automated steps.
                    final Path path = new Path();
                    path.setFillType(Path.FillType.EVEN_ODD);
                    path.moveTo(rect.centerX() - cornerRadius / 2, rect.centerY() - cornerRadius);
                    path.lineTo(rect.centerX() + cornerRadius, rect.centerY());
                    path.lineTo(rect.centerX() - cornerRadius / 2, rect.centerY() + cornerRadius);
                    path.lineTo(rect.centerX() - cornerRadius / 2, rect.centerY() - cornerRadius);
                    path.close();
                    canvas.drawPath(path, flagPaint);
                }
            }
            // if track background paint exists
            if (trackPaint != null) {
                // The end tab and dock button use a copy shaded by 0.9, so trackPaint itself is
                // not darkened.
                final Paint mPaint = new Paint(trackPaint);

                mPaint.setColor(ViewUtils.shadeColor(trackPaint.getColor(), 0.9f));

                drawRoundTab(canvas, mPaint, getScreenWidth() - expandOffset);
                drawCloseButton(canvas, mPaint);
            }
        } catch (Exception e) {
            SdkLogger.error("Draw progress tracker cells error: " + e.getLocalizedMessage());
        }
    }

    /**
     * draw the pointer under the selected cell
     *
     * @param canvas view canvas
     * @param left   cell left
     * @param right  cell right
     */
    public final void drawPointer(Canvas canvas, float left, float right) {

        // The triangle hangs pointerHeight below the bar with its tip at left + handleWidth/2, so
        // it is centred only when right - left equals handleWidth, as drawCurrentStep passes.
        final Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);

        final float startY = top + barHeight;
        final float toY = startY + pointerHeight;
        final float middleX = left + handleWidth / 2;
        path.moveTo(left, startY);
        path.lineTo(middleX, toY);
        path.lineTo(right, startY);
        path.lineTo(left, startY);
        path.close();

        if (handlePaint != null) {
            applyShadow(handlePaint, 2, 0, 2);
            canvas.drawPath(path, handlePaint);
        }
    }

    public final void applyShadow(Paint paint, float radius, float dx, float dy) {
        // The shadow is 50% black, and the view's layer is switched to hardware with this paint on
        // every call.
        paint.setShadowLayer(radius, dx, dy, Color.parseColor("#80000000"));
        setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /**
     * decide to draw a separator
     *
     * @param position current position
     * @return separator is required
     */
    public final boolean needsSeparator(int position) {
        try {
            // A tick goes at a cell's left edge unless the cell is the first, the current one or
            // the one after it, or it or its left neighbour is active2. A null steps gives false,
            // and an exception is logged and also gives false.
            return position != 0 && position != currentStep && position != currentStep + 1
                    && steps != null
                    && (!((PromotionStep) steps.get(position)).isActive2()
                    && !((PromotionStep) steps.get(position - 1)).isActive2());
        } catch (Exception e) {
            SdkLogger.error("Draw progress tracker separator error: " + e.getLocalizedMessage());
        }
        return false;
    }

    public void toggleExpanded() {

        // Switches between expanded (offset 0) and docked (offset 20dp). cellStartX is reset to
        // the new offset before refresh, so the cells are laid out again from it.
        if (expandOffset == 0) {
            expandOffset = ViewUtils.dpToPx(20);

            expanded = false;
            docked = true;
        } else {
            expandOffset = 0;
            expanded = true;
            docked = false;
        }


        cellStartX = expandOffset;

        refresh();
        invalidate();
    }

    public final void drawBackground(Canvas canvas) {
        Paint paint = trackPaint;
        if (paint == null)
            return;

        // Also leaves trackPaint with a base color and a 1px shadow; drawTrack then recolors it
        // per cell and clears the shadow for non-current cells.
        paint.setColor(Color.parseColor(status > 0 ? SdkConstants.accentColor : SdkConstants.successColor));

        applyShadow(paint, 1, 0, 0);

        canvas.drawRect(new RectF(expandOffset, top,
                getScreenWidth() - expandOffset, top + barHeight), paint);

    }

    /**
     * determine if cells are the boundaries of the span (i.e. any active2 segment)
     *
     * @param position segment position
     * @return is span boundary
     */
    public final boolean isSpanBoundary(int position) {
        // True when this step and the one before are both active2; layoutCells then moves the
        // cell's left edge 1px right, leaving a gap between them.
        if (position > 0 && steps != null && ((PromotionStep) steps.get(position - 1)).isActive2() &&
                ((PromotionStep) steps.get(position)).isActive2())
            return true;

        return false;
    }

    /**
     * update the overlay value.
     * an overlay is needed when slice is small to contain large numbers
     */
    public final void updateOverlay() {
        // reset overlay
        overlay = false;
        try {
            // Overlay turns on when the smallest possible track, one gap per step after the first
            // plus a handle, is wider than the screen, or the total-count text does not fit a cell
            // with 2px to spare. At 3x density, 100 steps need 99*36 + 102 = 3666px.
            if ((stepCount - 1) * cellGap + handleWidth > getScreenWidth() ||
                    (textPaint != null ? textPaint.measureText(Integer.toString(stepCount)) : 0) > cellWidth - 2) {
                overlay = true;
            }
        } catch (Exception e) {
            SdkLogger.error("Could not get progress tracker overlay data: " + e.getLocalizedMessage());
            overlay = false;
        }
    }

    /**
     * draw the current step number on the step handle
     */
    public final void drawStepNumber(Canvas canvas) {
        try {
            // The number is currentStep + 1, centred on the handle at currentStepX +
            // handleWidth/2; the cell rect only gives the baseline.
            final String total = Integer.toString(currentStep + 1);
            if (cellRects == null || currentStep >= cellRects.size())
                return;
            RectF rect = (RectF) cellRects.get(currentStep);
            float left = currentStepX + handleWidth / 2;
            float baseline = textBaseline(rect);
            Paint paint = textPaint;

            // A type 3 current step is drawn with completedPaint, recolored from status and the
            // size of cellColors.
            if (steps != null && ((PromotionStep) steps.get(currentStep)).isStepType3() && completedPaint != null) {
                completedPaint.setColor(Color.parseColor(status > 0 && currentStep < cellColors.size() ?
                        SdkConstants.noticeColor : SdkConstants.okColor
                ));
                paint = completedPaint;
            }

            canvas.drawText(total, left, baseline, paint);

        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    public final void init() {
        initPaints();
        // The callbacks fill the two ScreenshotHolders whenever the icons load; drawCloseButton
        // skips a holder that has no bitmap yet.
        CollapsedIconCallback collapsedIconCallback = new CollapsedIconCallback(this, collapsedIcon);

        AssetImageCache.getInstance().loadImage(IconPaths.dockUpIconPath, collapsedIconCallback);

        ExpandedIconCallback expandedIconCallback = new ExpandedIconCallback(this, expandedIcon);
        AssetImageCache.getInstance().loadImage(IconPaths.dockDownIconPath, expandedIconCallback);
        top = 0;
        // With the 10dp separator height, a 5dp offset centres the ticks in the 20dp bar.
        separatorY = top + ViewUtils.dpToPx(5); // center separators
        reset();
    }

    /**
     * draw the step pointer and indicator indicating current step
     */
    public final void drawCurrentStep(Canvas canvas) {
        // handlePaint is recolored for the current step on every frame, then drawn as a
        // handleWidth-wide block at currentStepX with the pointer under it.
        setCurrentStepColor(handlePaint);
        float startX = currentStepX;
        canvas.drawRect(startX, top, startX + handleWidth, top + barHeight, handlePaint);

        // draw pointer
        drawPointer(canvas, currentStepX, currentStepX + handleWidth);

        // draw number
        if (!paused)
            drawStepNumber(canvas);
    }

    /**
     * draw the last cell at the right edge of the screen, used for the total count when cells overlay.
     */
    public final RectF drawLastCell(Canvas canvas) {
        Paint paint = handlePaint;
        int right = getScreenWidth();
        float left = right - handleWidth;
        RectF rect = new RectF(left, top, right, top + barHeight);
        // The rect is returned even without a paint, so drawTotalCount can still place the text.
        if (paint == null)
            return rect;

        paint.setColor(Color.parseColor(status > 0 ? SdkConstants.wineColor : SdkConstants.okColor));
        canvas.drawRect(rect, paint);

        return rect;
    }

    /**
     * init animations related with the track width and the step movement
     */
    public final void animateProgress() {
        try {
            // These property names must match the ones CellAnimationUpdateListener reads with
            // getAnimatedValue. The target centres the handle on the new cell.
            final PropertyValuesHolder currentStepX =
                    PropertyValuesHolder.ofFloat(
                            "currentStepStartX",
                            this.currentStepX,
                            ((RectF) cellRects.get(currentStep)).centerX() - handleWidth / 2); // make it center relative

            final PropertyValuesHolder cellStartX =
                    PropertyValuesHolder.ofFloat("cellStartX", this.cellStartX, this.cellStartX - overflow / (stepCount - 1));
            ValueAnimator valueAnimator = new ValueAnimator();

            // The cells slide only in overlay mode; otherwise just the handle moves.
            if (overlay) {
                valueAnimator.setValues(currentStepX, cellStartX);
            } else {
                valueAnimator.setValues(currentStepX);
            }

            valueAnimator.setDuration(500);

            // The update listener moves the handle each frame, and the end listener applies the
            // step color once it arrives.
            valueAnimator.addUpdateListener(new CellAnimationUpdateListener(this));

            valueAnimator.addListener(new CellAnimationListener(this));

            valueAnimator.start();
        } catch (Exception e) {
            SdkLogger.error("Could not init progress tracker animations: " + e.getLocalizedMessage());
        }
    }

    /**
     * init the default track paint
     */
    public final void initTrackPaint() {
        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(1);
    }

    public final void drawSeparators(Canvas canvas) {
        try {
            // Adds short centred ticks at the left edge of qualifying cells and a full-height line
            // at the right edge of the last cell.
            for (int i = 0; i < cellRects.size(); i++) {
                if (needsSeparator(i)) {
                    float startX = ((RectF) cellRects.get(i)).left;
                    canvas.drawLine(startX, separatorY, startX, separatorY + separatorHeight, separatorPaint);
                }
                if (i == cellRects.size() - 1) {
                    float startX = ((RectF) cellRects.get(i)).right;
                    canvas.drawLine(startX, top, startX, top + barHeight, separatorPaint);
                }
            }
        } catch (Exception e) {
            SdkLogger.error("Draw progress tracker separator error: " + e.getLocalizedMessage());
        }
    }

    /**
     * init the default current step paint
     */
    public final void initCurrentPaint() {
        currentPaint = new Paint();
        currentPaint.setStyle(Paint.Style.FILL);
        currentPaint.setAntiAlias(true);
        currentPaint.setStrokeWidth(1);
        currentPaint.setColor(Color.parseColor(SdkConstants.okColor));
    }

    /**
     * draw the total step count in the last cell
     */
    public final void drawTotalCount(Canvas canvas) {
        final String total = Integer.toString(stepCount);
        // In overlay mode the count goes in a separate handleWidth cell at the screen's right
        // edge; otherwise it is centred in the last laid-out cell.
        RectF rect = overlay ? drawLastCell(canvas) : (RectF) cellRects.get(cellRects.size() - 1);
        float y = textBaseline(rect);
        canvas.drawText(total, rect.centerX(), y, textPaint);
    }

    public final void initHandlePaint() {
        handlePaint = new Paint();
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setAntiAlias(true);
        handlePaint.setStrokeWidth(1);
        handlePaint.setColor(Color.parseColor(SdkConstants.okColor));
        // drawPointer later swaps this shadow for an offset one on the same paint.
        applyShadow(handlePaint, 5, 0, 0);
    }

    public final void initPaints() {
        initTrackPaint();
        initHandlePaint();
        initCurrentPaint();
        initSeparatorPaint();
        initTextPaints();
    }

    /**
     * init the separator paint
     */
    public final void initSeparatorPaint() {
        separatorPaint = new Paint();
        separatorPaint.setColor(Color.parseColor(SdkConstants.whiteColor));
        separatorPaint.setStyle(Paint.Style.STROKE);
        separatorPaint.setStrokeWidth(1);
    }

    /**
     * init the text and current step text paints
     */
    public final void initTextPaints() {
        // completedPaint and errorPaint start ok-colored; drawTrack recolors both before it uses
        // them.
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor(SdkConstants.whiteColor));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        completedPaint = new Paint();
        completedPaint.setColor(Color.parseColor(SdkConstants.okColor));
        completedPaint.setStyle(Paint.Style.FILL);
        completedPaint.setTextSize(textSize);
        completedPaint.setTextAlign(Paint.Align.CENTER);

        errorPaint = new Paint();
        errorPaint.setColor(Color.parseColor(SdkConstants.okColor));
        errorPaint.setStyle(Paint.Style.FILL);
        errorPaint.setTextSize(textSize);
        errorPaint.setTextAlign(Paint.Align.CENTER);

        flagPaint = new Paint();
        flagPaint.setColor(Color.parseColor(SdkConstants.deepBlueColor));
        flagPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * reset cell start x, current step x, overflow, last step and overlay to default
     */
    public void reset() {
        // After reset, the next refresh adopts currentStep without animating, and layoutCells
        // measures overflow again.
        cellStartX = expandOffset;
        currentStepX = -1;
        overflow = -1;
        lastStep = -1;
        overlay = false;
    }

    /**
     * update the current step X value
     * on progress tracker paint, we need to know the x coordinate in order to paint the handler
     */
    public final void updateCurrentStepX() {
        try {
            // Centres the handle on the current cell, except on step 0 with cells narrower than
            // the handle, where x is 0. With a 0–80 cell and a 102px handle, 40 - 51 = -11 becomes
            // 0.
            this.currentStepX =
                    currentStep == 0 && cellWidth < handleWidth ?
                            0 : ((RectF) cellRects.get(currentStep)).centerX() - handleWidth / 2; // centered relative to edges
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * resume the progress tracker
     */
    public void resume() {
        paused = false;
        invalidate();
    }

    /**
     * lay out the cells and collect their colors
     */
    public final void layoutCells() {
        // Each cell starts where the last one ended and is cellWidth wide, or handleWidth for the
        // current cell in overlay mode, with its end clamped to the screen width. For example, in
        // overlay mode with 3 steps, cellWidth 30, handle 102, current step 1 and start 0, the
        // cells are 0–30, 30–132 and 132–162.
        try {
            cellRects.clear();
            cellColors.clear();
            int screenWidth = getScreenWidth();
            float startX = cellStartX;
            for (int i = 0; i < stepCount; i++) {
                float endX = startX + (overlay && i == currentStep ? handleWidth : cellWidth);
                endX = endX > screenWidth ? screenWidth : endX;
                // Only the left edge moves 1px, so a span cell narrows by 1px instead of the row
                // shifting.
                startX = isSpanBoundary(i) ? startX + 1 : startX; // 1px gap between span cells
                cellRects.add(new RectF(startX, top, endX, top + barHeight));
                // cellColors stays empty when steps is null; drawTrack and setCurrentStepColor
                // check its size before reading it.
                if (steps != null)
                    cellColors.add(((PromotionStep) steps.get(i)).getState());
                startX = endX;
            }

            // overflow is measured only the first time after reset, from the unscrolled layout, so
            // later animated layouts do not change it.
            if (overlay && overflow == -1)
                overflow = startX - getScreenWidth();

        } catch (Exception e) {
            SdkLogger.error("Could not update progress tracker cells data: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Background first, then cells over it, separators and total over the cells, and the
        // handle last so it covers the current cell. Nothing is drawn for zero steps.
        if (this.stepCount > 0) {
            drawBackground(canvas);
            drawTrack(canvas);
            drawSeparators(canvas);
            drawTotalCount(canvas);
            drawCurrentStep(canvas);
        }
    }

    public final void drawRoundTab(Canvas canvas, Paint mPaint, float startX) {
        if (mPaint == null)
            return;
        // A 50px pill, 25 raw pixels each side of startX, over the bar's full height.
        int margin = 25;
        RectF buttonRect = new RectF(startX - margin, top, startX + margin, top + barHeight);
        canvas.drawRoundRect(buttonRect, 90, 90, mPaint);
    }

    public final void drawDockedButton(Canvas canvas, float startX, float endX, Paint paint) {
        try {
            final Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);

            final float toY = top + barHeight;
            final float controlY = toY + curveHeight;
            // The flap's curve runs from startX to endX along the bar's bottom, pulled down toward
            // a point curveHeight below it at startX + buttonWidth/2.
            final float controlX = startX + buttonWidth / 2;
            path.moveTo(startX, toY);
            path.cubicTo(startX, toY, controlX, controlY, endX, toY);
            path.lineTo(startX, toY);
            path.close();

            applyShadow(paint, 2, 0, 2);
            canvas.drawPath(path, paint);
        } catch (Exception e) {

            SdkLogger.error("drawDockedButton failed " + e.getMessage());

        }
    }

    public final void drawCloseButton(Canvas canvas, Paint mPaint) {
        try {
            // A buttonWidth block at the right end of the bar, inset by expandOffset. Expanded
            // draws the 16dp dock-down icon plus the curved flap; docked draws the 14dp dock-up
            // icon higher in the bar.
            RectF closeRect = new RectF(getScreenWidth() - expandOffset - buttonWidth, top,
                    getScreenWidth() - expandOffset, top + barHeight);
            canvas.drawRect(closeRect, mPaint);
            RectF imageRect;
            Bitmap screenshot;

            float iconLeft = getScreenWidth() - expandOffset - buttonWidth + ViewUtils.dpToPx(18);
            if (expanded) {
                float iconTop = barHeight / 3;
                imageRect = new RectF(iconLeft, iconTop, iconLeft + ViewUtils.dpToPx(16), iconTop + ViewUtils.dpToPx(16));
                drawDockedButton(canvas, getScreenWidth() - expandOffset - buttonWidth,
                        getScreenWidth() - expandOffset, mPaint);
                screenshot = expandedIcon.getScreenshot();
            } else {
                iconLeft = getScreenWidth() - expandOffset - buttonWidth + ViewUtils.dpToPx(22);
                float iconTop = barHeight / 5;
                imageRect = new RectF(iconLeft, iconTop, iconLeft + ViewUtils.dpToPx(14), iconTop + ViewUtils.dpToPx(14));
                screenshot = collapsedIcon.getScreenshot();
            }

            if (screenshot != null) {
                canvas.drawBitmap(screenshot, null, imageRect, mPaint);
            }

        } catch (Exception e) {
            SdkLogger.error("Failed creating close circle. message: %s. ", e.getMessage());
        }
    }

    public final void refresh() {
        try {
            paused = false;
            // Integer division drops the leftover pixels: width 1080, button 150, offset 0 and 7
            // steps give 930/7 = 132. Zero steps throws ArithmeticException, which is logged
            // below. Overlay is decided before layoutCells because layoutCells reads it.
            cellWidth = (getScreenWidth() - buttonWidth - 2 * expandOffset) / stepCount;
            updateOverlay(); // update overlay flag
            layoutCells(); // prepare cells layouts
            // The first refresh after reset adopts the current step, so the handle is placed
            // without animating.
            if (lastStep == -1)
                lastStep = currentStep;

            // A new step animates from the old handle position, and its color is applied when the
            // animation ends; an unchanged step is colored and placed directly.
            if (lastStep != currentStep) {
                animateProgress();
                lastStep = currentStep;
            } else {
                setCurrentStepColor(currentPaint);
                updateCurrentStepX();
            }
        } catch (Exception e) {
            SdkLogger.error("Could not update progress tracker view: " + e.getLocalizedMessage());
        }
    }

    /**
     * Bounds of the dock button: from its left edge to the inset right edge, reaching down to the
     * flap's bottom when expanded or the bar's bottom when docked.
     */
    public int getEndX() {

        return getScreenWidth() - expandOffset;
    }

    public int getEndY() {
        return (expanded ? top + barHeight : top) + (expanded ? curveHeight : barHeight);
    }

    public int getStartX() {
        return getScreenWidth() - expandOffset - buttonWidth;
    }

    public int getStartY() {
        return top;
    }

}
