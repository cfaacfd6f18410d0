/*
 * Builds a full-screen overlay row with two parts: a dimmed strip on the left with a close button,
 * and a white banner on the right. The banner holds a content block (logo, title, value, a hidden
 * icon button and a divider) above a footer, and subclasses supply the logo view and title. show()
 * adds the panel to the root view and slides it in from the right. hide() slides it out, and at
 * the end of that animation DismissAnimationListener removes it and may call the DismissListener.
 * The hidden flag is true while the panel is shown: show() sets it, hide() clears it, and
 * isShown(), isHidden() and AttachListener read it.
 */
package abbi.io.abbisdk;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import java.util.List;

/**
 * Panel that slides in from the right, with a dimmed close area, a header and a footer.
 */
public abstract class SlidingPanelView extends LinearLayout {

  /**
   * Sizes here are in dp and are converted with ViewUtils.dpToPx where they are used.
   */
  private static final int TITLE_HEIGHT = 24;
  private static final int VALUE_HEIGHT = 40;
  private static final int ICON_SIZE = 64;

  private static final int CONTENT_WIDTH = 200;
  private static final int PORTRAIT_CONTENT_HEIGHT = 200;
  /**
   * The content block is 96dp tall when the screen is wider than tall, else 200dp; updateLayout
   * switches between the two.
   */
  private static final int LANDSCAPE_CONTENT_HEIGHT = 96;

  private static final int MENU_CONTENT_WIDTH = 240;

  private static final int MENU_ITEM_IMAGE_MARGIN = 10;
  private static final int MENU_ITEM_TEXT_HEIGHT = 14;
  private static final int MENU_ITEM_TEXT_MARGIN = 8;

  /**
   * Added to the root's highest elevation in show() so the panel draws above everything already in
   * the root.
   */
  private static final float ELEVATION_DIFF = 1.0f;
  private static final String TAG = "WALKME_VIEW";
  private static final int DIVIDER_MARGIN = 15;

  /**
   * Any of these may stay null if the constructor caught an exception part-way, which is why
   * updateLayout and setHighlighted check for null.
   */
  public RelativeLayout contentLayout;
  public LinearLayout menuLayout;

  public RelativeLayout footerLayout;

  public View divider;
  /**
   * Source of sequential ids for views that RelativeLayout rules refer to: close area 1, content
   * 2, logo 3, title 4. Ids are unique only within this panel.
   */
  public int nextId = 1;

  public ImageButton iconButton;
  public ImageView logoView;
  public TextView valueView;
  public TextView titleView;

  public DismissListener listener;
  /**
   * True from show() until hide(); despite the name, it means the panel is on screen.
   */
  public boolean hidden;
  public boolean landscape;

  /**
   * createContentLayout calls the abstract createIconView and getMainTitle from inside this
   * constructor, so a subclass's own field initializers have not run yet when they are called.
   */
  public SlidingPanelView(Context context, DismissListener dismissListener) {
    super(context);
    listener = dismissListener;
    setOrientation(HORIZONTAL);
    setLayoutDirection(LAYOUT_DIRECTION_LTR); // keep left-to-right layout even when the device is rtl
    setTag(TAG);

    try {
      Point screenSize = ViewUtils.getScreenSize();
      // This must be set before the close area and the content are created, because both read it
      // to pick their sizes.
      landscape = screenSize.x > screenSize.y;
      // The close area (weight 1) and the banner (weight 6.5) both have zero width, so they split
      // the row 1 : 6.5. For example, a 750px row gives the close area 100px and the banner 650px.
      addView(createCloseArea(context));

      // This gives the content id 2, which footerParams needs for its BELOW rule.
      contentLayout = createContentLayout(context);

      divider = new View(context);
      divider.setBackgroundColor(Color.parseColor("#7f7f7f"));

      RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
          LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(1));

      dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      dividerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

      dividerParams.leftMargin = ViewUtils.dpToPx(DIVIDER_MARGIN);
      dividerParams.rightMargin = ViewUtils.dpToPx(DIVIDER_MARGIN);

      // The divider is a 1dp line along the bottom of the content block, inset 15dp on each side.
      contentLayout.addView(divider, dividerParams);
      // A new divider is visible, so this call returns at the already-in-state check without
      // changing anything.
      setHighlighted(false);

      RelativeLayout bannerLayout = new RelativeLayout(context);
      bannerLayout.setBackgroundColor(Color.WHITE);

      LayoutParams bannerParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
      bannerParams.weight = 6.5F;

      addView(bannerLayout, bannerParams);

      bannerLayout.addView(contentLayout);
      // Banner footer
      footerLayout = new RelativeLayout(context);
      footerLayout.setBackgroundColor(Color.WHITE);

      RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      // With BELOW the content and aligned to the bottom, the footer fills the space between the
      // content and the banner's bottom edge, minus the 1dp bottom margin.
      footerParams.addRule(RelativeLayout.BELOW, contentLayout.getId());

      footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      footerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      footerParams.leftMargin = ViewUtils.dpToPx(0);
      footerParams.bottomMargin = ViewUtils.dpToPx(1);

      bannerLayout.addView(footerLayout, footerParams);

      // A clickable view consumes the touches it receives, so taps on the panel do not reach views
      // underneath it.
      setClickable(true);
      ViewCompat.setElevation(this, 10.0F);

      // Removal from the window while the flag is still true, meaning without going through
      // hide(), makes AttachListener dismiss the panel.
      addOnAttachStateChangeListener(new AttachListener(this));
    } catch (Exception e) {
      SdkLogger.error(e.getMessage());
    }
  }

  /**
   * These static accessors let the listener classes read the state of their owner panel.
   */
  public static boolean isHidden(SlidingPanelView view) {
    return view.hidden;
  }

  public static DismissListener getListener(SlidingPanelView view) {
    return view.listener;
  }

  /**
   * Builds one weight-1 item per entry, so the entries share the row width equally; an empty list
   * gives an empty row. The row is returned without being added to any parent, so the caller
   * places it. Its params match the ones updateLayout applies to the menuLayout field.
   */
  public LinearLayout createMenu(Context context, List<MenuItem2> menuItems) {
    LinearLayout menuLayout = new LinearLayout(context);
    menuLayout.setOrientation(HORIZONTAL);

    for (MenuItem2 item : menuItems) {
      menuLayout.addView(createMenuItem(context, item.getText(), item.getImageUrl(), item.getClickListener()));
    }

    RelativeLayout.LayoutParams params;

    if (landscape) {
      // In landscape the menu is a 240x64dp block, vertically centred and 48dp from the right. In
      // portrait it is a full-width 72dp strip at the bottom.
      params = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(MENU_CONTENT_WIDTH), ViewUtils.dpToPx(ICON_SIZE));
      params.addRule(RelativeLayout.CENTER_VERTICAL);
      params.rightMargin = ViewUtils.dpToPx(48);
    } else {
      params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(72));
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    menuLayout.setLayoutParams(params);

    return menuLayout;
  }

  public final RelativeLayout createCloseArea(Context context) {
    RelativeLayout closeArea = new RelativeLayout(context);

    LayoutParams closeAreaParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
    closeAreaParams.weight = 1;

    closeArea.setLayoutParams(closeAreaParams);
    // Only the button inside this strip hides the panel; taps on the rest of the strip do nothing.
    closeArea.setBackgroundColor(ViewUtils.withAlpha(Color.BLACK, 0.7f));
    closeArea.setId(nextId++);


    Button closeButton = new Button(context);
    closeButton.setText("X");
    closeButton.setTextColor(Color.parseColor("#aabed2"));
    closeButton.setTextSize(20);
    closeButton.setTextAlignment(TEXT_ALIGNMENT_CENTER);
    closeButton.setBackgroundColor(Color.TRANSPARENT);
    closeButton.setOnClickListener(new CloseClickListener(this));

    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    // The "X" button is full width and sits 34dp below the top of the strip.
    buttonParams.topMargin = ViewUtils.dpToPx(34);
    closeArea.addView(closeButton,buttonParams);

    return closeArea;
  }

  /**
   * The listener parameter is the item's click handler, not the panel's DismissListener field of
   * the same name.
   */
  public final RelativeLayout createMenuItem(Context context, String text, String imageUrl, View.OnClickListener listener) {
    RelativeLayout item = new RelativeLayout(context);

    TextView textView = new TextView(context);
    textView.setText(text);
    textView.setTextColor(Color.parseColor("#202225"));
    textView.setTextSize(11);
    textView.setGravity(Gravity.CENTER_HORIZONTAL);

    // The label is pinned to the bottom, 14dp tall with an 8dp bottom margin. The 24dp icon is
    // centred horizontally, 10dp from the top.
    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(MENU_ITEM_TEXT_HEIGHT));
    textParams.bottomMargin = ViewUtils.dpToPx(MENU_ITEM_TEXT_MARGIN);
    textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    item.addView(textView, textParams);

    ImageView imageView = new ImageView(context);

    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(24), ViewUtils.dpToPx(24));
    imageParams.topMargin = ViewUtils.dpToPx(MENU_ITEM_IMAGE_MARGIN);
    imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

    item.addView(imageView, imageParams);

    ItemIconTarget target = new ItemIconTarget(this, imageView);
    // The image arrives through ItemIconTarget, which sets the bitmap on imageView when loading
    // finishes.
    AssetImageCache.getInstance().loadImage(imageUrl, target);

    item.setOnClickListener(listener);

    LayoutParams itemParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
    itemParams.weight = 1;
    item.setLayoutParams(itemParams);
    return item;
  }

  /**
   * This hides the panel with notification on, so the DismissListener is called if it is set and
   * the panel still has a parent when the slide-out ends.
   */
  public void dismiss() {
    hide(true);
  }

  /**
   * Overrides View.isShown, so any caller gets the show/hide flag rather than a visibility check
   * on the view tree.
   */
  @Override
  public boolean isShown() {
    return hidden;
  }

  public final RelativeLayout createContentLayout(Context context) {
    RelativeLayout content = new RelativeLayout(context);

    content.setId(nextId++);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        ViewUtils.dpToPx((landscape ? LANDSCAPE_CONTENT_HEIGHT : PORTRAIT_CONTENT_HEIGHT)));
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

    content.setLayoutParams(params);

    content.setBackgroundColor(Color.WHITE);

    RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(ICON_SIZE), ViewUtils.dpToPx(ICON_SIZE));

    // In landscape the logo is vertically centred in the 96dp block. In portrait it sits 40dp from
    // the top of the 200dp block. In both cases it is 16dp from the left edge.
    if (landscape) {
      logoParams.addRule(RelativeLayout.CENTER_VERTICAL);
    } else {
      logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      logoParams.topMargin = ViewUtils.dpToPx(40);
    }

    logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    logoParams.leftMargin = ViewUtils.dpToPx(16);

    logoView = createIconView(context);
    // Tapping the logo hides the panel, the same way as the close button.
    logoView.setOnClickListener(new IconClickListener(this));
    logoView.setId(nextId++);

    content.addView(logoView, logoParams);

    titleView = new TextView(context);
    titleView.setId(nextId++);
    titleView.setTextColor(Color.parseColor("#aabed2"));
    titleView.setTextSize(20);
    titleView.setText(getMainTitle());

    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(CONTENT_WIDTH), ViewUtils.dpToPx(TITLE_HEIGHT));
    // The title's RIGHT_OF and ALIGN_TOP rules need the logo's id, and the value's BELOW and
    // ALIGN_LEFT rules need the title's id. The ids are therefore set before these views are
    // added.
    titleParams.addRule(RelativeLayout.RIGHT_OF, logoView.getId());
    titleParams.addRule(RelativeLayout.ALIGN_TOP, logoView.getId());
    titleParams.leftMargin = ViewUtils.dpToPx(5);

    content.addView(titleView, titleParams);

    valueView = new TextView(context);

    valueView.setTextColor(Color.BLACK);
    valueView.setTextSize(24);
    valueView.setTypeface(null, Typeface.BOLD);
    // The value is limited to one line in a 200x40dp box and is cut with an ellipsis at the end.
    valueView.setEllipsize(TextUtils.TruncateAt.END);
    valueView.setMaxLines(1);

    RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(CONTENT_WIDTH), ViewUtils.dpToPx(VALUE_HEIGHT));
    valueParams.addRule(RelativeLayout.BELOW, titleView.getId());
    valueParams.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());

    content.addView(valueView, valueParams);

    iconButton = new ImageButton(context);
    // The icon button starts as GONE; this class never makes it visible.
    iconButton.setVisibility(GONE);
    iconButton.setBackground(null);

    ImageViewTarget target = new ButtonIconTarget(this, iconButton);
    AssetImageCache.getInstance().loadImage(IconPaths.pwmMoreIconPath, target);

    // The icon button is 66dp square in the top-right corner. Its negative right margin of 9dp
    // pushes it partly past the content's right edge.
    RelativeLayout.LayoutParams infoIconParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(ICON_SIZE+2), ViewUtils.dpToPx(ICON_SIZE+2));

    infoIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    infoIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    infoIconParams.topMargin = ViewUtils.dpToPx(landscape ? 6 : 24);
    infoIconParams.rightMargin = ViewUtils.dpToPx(-9);
    content.addView(iconButton, infoIconParams);

    return content;
  }

  public void show() {
    try {
      // The flag is set before any work, so it stays true even if no root is found and nothing is
      // added.
      hidden = true;

      // A view that already has a parent cannot be added again, so any earlier attachment is
      // removed first.
      if (this.getParent() != null) {
        ((ViewGroup) this.getParent()).removeView(this);
      }


      ViewGroup root = ViewUtils.getRootView();
      if (root != null) {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

        Point containerSize = ViewUtils.getViewSize(root);
        // The variable named statusBarHeight holds ViewUtils.getNavigationBarHeight when
        // JsonParser.hasNavigationBar is true, and 0 otherwise. It becomes the panel's top margin.
        int statusBarHeight = JsonParser.hasNavigationBar(activity) ? ViewUtils.getNavigationBarHeight(activity) : 0;

        // The slide-in animator moves translationX from the screen width to 0 over 300ms.
        ObjectAnimator escapeAnimator = createSlideAnimator(true);
        if (escapeAnimator != null) {
          escapeAnimator.start();
        }

        float rootElevation = ViewGeometry.getMaxElevation(root);
        if (rootElevation > ViewCompat.getElevation(this)) {
          // For example, if the root's highest elevation is 12 and the panel's is 10, the panel is
          // raised to 13.
          ViewCompat.setElevation(this, Math.min(rootElevation + ELEVATION_DIFF, Float.MAX_VALUE));
        }

        boolean absoluteLayout = root instanceof FrameLayout;
        // The panel is sized to the root's measured size and pinned to the top, offset by the
        // margin above.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(containerSize.x, containerSize.y);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = statusBarHeight;
        root.addView(this, params);
      }
    } catch (Exception e) {
      SdkLogger.error(e.getMessage());
    }
  }

  /**
   * When sliding in, translationX goes from the screen width to 0; when sliding out, it goes from
   * 0 to the screen width. For a 1080px-wide screen, the slide-in runs 1080 to 0. The animator
   * decelerates over 300ms. The method returns null if building the animator throws, and callers
   * skip null.
   */
  public final ObjectAnimator createSlideAnimator(boolean slideIn) {
    ObjectAnimator escapeAnimator = null;

    try {
      Point containerSize = ViewUtils.getScreenSize();

      PropertyValuesHolder holder = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
          slideIn ? containerSize.x : 0f,
          slideIn ? 0f : containerSize.x);
      escapeAnimator = ObjectAnimator.ofPropertyValuesHolder(this, holder);
      escapeAnimator.setDuration(300);
      escapeAnimator.setInterpolator(new LinearOutSlowInInterpolator());
    } catch (Exception e) {
      SdkLogger.error(e.getMessage());
    }

    return escapeAnimator;
  }

  public void hide(final boolean notify) {
    // The flag is cleared before the animation, so the detach that happens when the animation ends
    // does not make AttachListener call hide again.
    hidden = false;
    try {
      // If the animator is null, the panel stays attached with the flag false. When hide is called
      // twice, only the first animation end finds a parent, so onDismissed runs once.
      ObjectAnimator escapeAnimator = createSlideAnimator(false);
      if (escapeAnimator != null) {
        escapeAnimator.addListener(new DismissAnimationListener(this, notify));
        escapeAnimator.start();
      }
    } catch (Exception e) {
      SdkLogger.error(e.getMessage());
    }
  }

  public abstract ImageView createIconView(Context context);

  public abstract String getMainTitle();

  /**
   * Re-reads the screen orientation and reapplies the orientation-dependent sizes used at
   * construction. It does not touch the title, value, divider or footer.
   */
  public void updateLayout() {
    Point containerSize = ViewUtils.getScreenSize();
    landscape = containerSize.x > containerSize.y;

    if (logoView != null) {
      // The logo gets completely new params, so its rules are rebuilt from scratch for the current
      // orientation.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(ICON_SIZE), ViewUtils.dpToPx(ICON_SIZE));

      if (landscape) {
        params.addRule(RelativeLayout.CENTER_VERTICAL);
      } else {
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = ViewUtils.dpToPx(40);
      }

      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      params.leftMargin = ViewUtils.dpToPx(16);
      logoView.setLayoutParams(params);
    }

    if (iconButton != null) {
      // For the icon button and the content, the existing params object is changed in place. The
      // cast holds because these views were added to a RelativeLayout with RelativeLayout params.
      RelativeLayout.LayoutParams iconButtonParams = (RelativeLayout.LayoutParams) iconButton.getLayoutParams();
      iconButtonParams.topMargin = ViewUtils.dpToPx(landscape ? 6 : 24);
    }

    if (contentLayout != null) {
      RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
      contentParams.height = ViewUtils.dpToPx(landscape ? LANDSCAPE_CONTENT_HEIGHT : PORTRAIT_CONTENT_HEIGHT);
    }

    // This reads the menuLayout field, which createMenu does not set, so it applies only if other
    // code stores a menu there.
    if (menuLayout != null) {
      RelativeLayout.LayoutParams params;

      if (landscape) {
        params = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(MENU_CONTENT_WIDTH), ViewUtils.dpToPx(ICON_SIZE));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = ViewUtils.dpToPx(48);
      } else {
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(72));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      }

      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

      menuLayout.setLayoutParams(params);
    }
  }

  /**
   * Highlighting hides the divider and raises the content block to elevation 20; clearing the
   * highlight shows the divider and sets the elevation to 0. INVISIBLE keeps the divider's 1dp of
   * space, so the layout does not shift.
   */
  public void setHighlighted(boolean highlighted) {
    if (contentLayout != null && divider != null) {
      try {
        // already in the requested state
        if (highlighted == (divider.getVisibility() == View.INVISIBLE)) {
          return;
        }

        divider.setVisibility(highlighted ? View.INVISIBLE : View.VISIBLE);
        ViewCompat.setElevation(contentLayout, highlighted ? 20.0F : 0.0F);
      } catch (Exception e) {
        SdkLogger.error(e.getMessage());
      }
    }
  }
}
