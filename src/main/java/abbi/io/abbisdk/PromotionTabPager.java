/*
 * Shows a promotion's widget pages in a pager, tracks which page is current and how many times
 * each page became current, and reports each change to a CtaListener. A page change arrives in one
 * of two ways. A swipe is caught in onPageScrolled once the scroll offset settles at zero on a new
 * position. A navigate-button broadcast posts a SlideNavigationTask to the main thread, which
 * moves one page back or forward. Both paths report the page being left, shift previousPosition
 * and currentPosition, increment the new page's count, update the dot alphas and then call
 * notifyCtaListener. Once attached, the pager jumps to the configured initial page, mirrors itself
 * for "rtl" and can add a strip of indicator dots to its RelativeLayout parent.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PromotionTabPager extends ViewPager implements CtaSource, BroadcastListener, ViewPager.OnPageChangeListener {
    /**
     * Index of the page last reported as current; starts at 0 and is the index used into
     * pageViewCounts.
     */
    public Integer currentPosition;
    /**
     * Page shown before currentPosition; stays -1 until the first page change.
     */
    public Integer previousPosition;
    /**
     * When false, both touch handlers return false without calling super, so the pager cannot be
     * swiped.
     */
    public Boolean touchEnabled;
    public Boolean showTabs;
    public Integer indicatorColor;
    /**
     * One Integer per widget page, counting how often that page became current. A position at or
     * beyond the page count makes get/set throw; the try blocks in the callers log this.
     */
    public ArrayList pageViewCounts;
    /**
     * Held weakly so the pager does not keep the promotion alive; notifyCtaListener skips writing
     * the selected index back once it is cleared.
     */
    public WeakReference promotionRef;
    public CtaListener ctaListener;
    /**
     * Assigned by setTabLayout after onAttachedToWindow builds the dots; while null, both
     * indicator methods do nothing.
     */
    public TabLayout tabLayout;
    public String layoutDirection;
    /**
     * Page selected on attach, taken from the promotion's stored selected index.
     */
    public int initialPage;

    /**
     * With at least one page, page 0 starts with a count of 1 and its status is sent at once. Both
     * steps index into pageViewCounts, so an empty widget list skips them.
     */
    public PromotionTabPager(Context context, String layoutDirection, IndicatorStyle promotion, CtaListener ctaListener) {
        super(context);
        previousPosition = -1;
        promotionRef = new WeakReference(promotion);
        this.layoutDirection = layoutDirection;
        touchEnabled = promotion.isSwipeEnabled();
        int pagesCount = 0;
        List pages = promotion.getWidgets();
        if (pages != null) {
            // With no pages, pageViewCounts stays empty and the first-page count below is
            // skipped.
            pagesCount = promotion.getWidgets().size();
        }

        // One zero per page; for three widgets this gives [0, 0, 0], which becomes [1, 0, 0] once
        // page 0 is marked below.
        pageViewCounts = new ArrayList();
        for (int i = 0; i < pagesCount; i++) {
            pageViewCounts.add(i, 0);
        }
        currentPosition = 0;
        // From this point onBroadcast receives navigate-button presses for this pager.
        BroadcastRegistry.getInstance().register(this, "walkme.sdk.NAVIGATE_BUTTON_PRESSED");
        if (pagesCount > 0) {
            pageViewCounts.set(currentPosition, 1);
        }

        // read indicator config
        showTabs = promotion.isShowIndicators();
        indicatorColor = promotion.getIndicatorColor();
        initialPage = promotion.getSelectedIndex();

        // The listener is stored before notifyCtaListener below, so it receives the initial status
        // for page 0.
        if (ctaListener != null) {
            setCtaListener(ctaListener);

        }
        if (pagesCount > 0) {
            notifyCtaListener();
        }
    }

    public void onPageScrollStateChanged(int p0) {
    }

    public void onPageSelected(int p0) {
    }

    /**
     * A change is taken only when the offset p1 is exactly 0 and the settled position differs from
     * currentPosition. Frames in the middle of a swipe carry a non-zero offset and are ignored.
     * For example, a swipe from page 1 to 2 reports position 1 with offsets such as 0.3 and 0.7,
     * then position 2 with offset 0, and only that last call triggers the update.
     */
    public void onPageScrolled(int position, float p1, int p2) {
        super.onPageScrolled(position, p1, p2);
        try {
            if (position != currentPosition && p1 == 0) {
                // Reset indicators
                selectTabIndicator(position);

                // Reported before the fields move, so this call carries the page being left and
                // its count.
                notifyCtaClicked();
                previousPosition = currentPosition;
                currentPosition = position;
                // Increments the new page's count; returning to page 0 a second time turns its 1
                // into 2.
                pageViewCounts.set(currentPosition, (Integer) pageViewCounts.get(currentPosition) + 1);
                notifyCtaListener();
            }
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }

    /**
     * Writes the current index back into the promotion while it is still reachable. It then sends
     * the listener the current page, the previous page and the current page's count.
     */
    public final void notifyCtaListener() {
        if (promotionRef.get() != null) {
            ((IndicatorStyle) promotionRef.get()).setSelectedIndex(currentPosition);
        }
        if (ctaListener != null) {
            ctaListener.onCtaStatus(currentPosition, previousPosition, (Integer) pageViewCounts.get(currentPosition));
        }
    }

    /**
     * Passes the same three values to onCtaFailed; the callers invoke it before a page change, so
     * the values describe the page being left.
     */
    public final void notifyCtaClicked() {
        if (ctaListener != null) {
            ctaListener.onCtaFailed( currentPosition, previousPosition, (Integer) pageViewCounts.get(currentPosition));
        }

    }

    /**
     * The dot strip is built here rather than in the constructor because it needs getParent(),
     * which is set only once the pager sits in a hierarchy. A parent that is not a RelativeLayout
     * throws ClassCastException, which is logged, and no strip is added.
     */
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setCurrentItem(initialPage);
        if (layoutDirection != null && layoutDirection.equals("rtl")) {
            // Mirroring around the Y axis reverses the visual page order for right-to-left
            // layouts; the strip is mirrored the same way below so the dots match.
            setRotationY(180.0f);
        }

        try {
            // draw the tab layout
            if(showTabs) {
                RelativeLayout.LayoutParams params;
                RelativeLayout parent = (RelativeLayout) getParent();
                TabLayout tabLayout = new TabLayout(getContext());
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                // A zero-height selection underline hides it; selection is shown through dot alpha
                // instead.
                tabLayout.setSelectedTabIndicatorHeight(0);
                // The strip is 18dp tall, wraps its width and is centered on the parent's bottom
                // edge.
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(18));
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                parent.addView(tabLayout, params);
                tabLayout.setupWithViewPager(this, true);
                if(layoutDirection != null && layoutDirection.equals("rtl")) {
                    tabLayout.setRotationY(180.0f);
                }
                // setTabLayout also styles every dot, showing dot 0 as selected.
                setTabLayout(tabLayout);
            }
        } catch (Throwable t) {
            SdkLogger.error(t.getMessage());
        }
    }

    /**
     * Gives every tab view an 8dp oval with 4dp margins; the tab at selectIndex is fully opaque
     * and all others are at 40% alpha. Child 0 of the TabLayout is taken as the container holding
     * the tab views. The color filter is applied only when an indicator color is set.
     */
    private void setTabLayoutIndicator(int selectIndex) {
        try {
            // draw the tab layout indicator
            if (showTabs && tabLayout != null) {
                int dp4 = ViewUtils.dpToPx(4);
                int dp8 = ViewUtils.dpToPx(8);
                ViewGroup layout;
                ShapeDrawable selectedShape = new ShapeDrawable(new OvalShape());
                ShapeDrawable shape = new ShapeDrawable(new OvalShape());
                if (indicatorColor != null) {
                    selectedShape.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_ATOP);
                    shape.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_ATOP);
                }
                layout = (ViewGroup) tabLayout.getChildAt(0); // the whole tab layout
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View child = layout.getChildAt(i);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp8, dp8);
                    params.setMargins(dp4, dp4, dp4, dp4);
                    child.setLayoutParams(params);
                    if (selectIndex == i) {
                        // selected
                        child.setAlpha(1.0f);
                        child.setBackground(selectedShape);
                    } else {
                        child.setAlpha(0.4f);
                        child.setBackground(shape);
                    }

                }
            }
        } catch (Exception e) {
            SdkLogger.error("Cant draw tab layout indicators");
        }
    }

    /**
     * Changes only alpha and keeps the sizes and shapes set earlier; with 4 dots and selectIndex
     * 2, dot 2 gets 1.0 and dots 0, 1 and 3 get 0.4.
     */
    public final void selectTabIndicator(int selectIndex) {
        try {
            if (showTabs && tabLayout != null) {
                ViewGroup layout = (ViewGroup) tabLayout.getChildAt(0); // the whole tab layout
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View child = layout.getChildAt(i);
                    if (selectIndex == i) {
                        // selected
                        child.setAlpha(1.0f);
                    } else {
                        child.setAlpha(0.4f);
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error("Cant update tab layout indicators");
        }
    }



    /**
     * The page being left is reported and saved at once, but the move itself is posted to the main
     * looper. This makes setCurrentItem run on the main thread whatever thread delivered the
     * broadcast.
     */
    public void onBroadcast(String broadcast, Bundle extras) {
        try {
            if (broadcast.equals("walkme.sdk.NAVIGATE_BUTTON_PRESSED")) {
                notifyCtaClicked();
                previousPosition = currentPosition;
                new Handler(Looper.getMainLooper()).post(new SlideNavigationTask(this, extras));
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * Moves one page: "Previous" in the "Slide" extra goes back one, and any other value goes
     * forward one. ViewPager clamps the index, so "Previous" on page 0 leaves the pager on page 0
     * and page 0's count still goes up. A missing extra makes getString return null, and the
     * equals call throws and is logged.
     */
    public class SlideNavigationTask implements Runnable{

        public final Bundle mExtras;
        public final PromotionTabPager mPromoPager;
        public SlideNavigationTask(PromotionTabPager pager, Bundle extras) {
            mPromoPager = pager;
            mExtras = extras;
        }

        @Override
        public void run() {
            try {
                mPromoPager.setCurrentItem(mExtras.getString("Slide").equals("Previous") ? mPromoPager.getCurrentItem() - 1 : mPromoPager.getCurrentItem() + 1);
                currentPosition = mPromoPager.getCurrentItem();

                selectTabIndicator(currentPosition);
                pageViewCounts.set(currentPosition, (Integer) pageViewCounts.get(currentPosition) + 1);
                notifyCtaListener();
            } catch (Exception e) {
                SdkLogger.error(e.getMessage());
            }
        }
    }

    /**
     * Returning false without calling super stops the pager from intercepting touches, so its
     * children receive them and no swipe starts.
     */
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return touchEnabled.booleanValue() ? super.onInterceptTouchEvent(motionEvent) : false;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        return touchEnabled.booleanValue() ? super.onTouchEvent(motionEvent) : false;
    }

    public String getCta() {
        return "";
    }

    public long getCtaId() {
        return 0;
    }

    public String getPromotionId() {
        return "";
    }

    public void setCtaListener(CtaListener ctaListener) {
        this.ctaListener = ctaListener;
    }

    /**
     * Styling runs as soon as the strip is stored, so the dots look right before the first page
     * change.
     */
    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        // draw all the indicators available
        setTabLayoutIndicator(0);
    }

}
