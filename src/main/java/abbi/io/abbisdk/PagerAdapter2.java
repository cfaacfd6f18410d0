/*
 * ViewPager calls instantiateItem when a page comes near the screen and destroyItem when it
 * leaves, so page views are built on demand and not cached here. Each page's view object is its
 * own key, which isViewFromObject checks by identity.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of a carousel, one widget per page, built through PromotionViewFactory when a page is
 * needed. PromotionTabPager mirrors itself for direction "rtl", so each page is mirrored back.
 */
public class PagerAdapter2 extends PagerAdapter {
    public final Context context;
    public final List pages;
    public final WMPromotionObject promotion;
    public final RelativeLayout.LayoutParams layoutParams;
    public final CtaListener listener;
    public final boolean rightToLeft;

    public PagerAdapter2(Context context, List pages, WMPromotionObject promotion, RelativeLayout.LayoutParams layoutParams,
                         CtaListener listener, String direction) {
        this.context = context;
        this.pages = pages;
        this.promotion = promotion;
        this.layoutParams = layoutParams;
        this.listener = listener;
        this.rightToLeft = "rtl".equals(direction);
    }

    @Override
    public int getCount() {
        // A null page list gives an empty pager.
        return pages != null ? pages.size() : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page list is untyped, so each entry is cast to ContentElement here.
        View page = PromotionViewFactory.createView(context, promotion, (ContentElement) pages.get(position), layoutParams, listener);
        if (page == null) {
            // An empty view stands in when no widget could be built, so the pager still gets an
            // object for every position.
            page = new View(context);
        }
        if (rightToLeft) {
            page.setRotationY(180.0f);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
