/*
 * Draws a square, elevated bubble whose visible child is chosen by an integer state. The
 * constructor sizes the bubble, builds the children through ImageViewFactory and adds them all. It
 * then hides every child except mainIcon, matching the initial state 0. setMainBubbleState later
 * hides every child and shows the one matching the new state, and a state outside 0 to 10 leaves
 * all of them hidden. Icons use the shared centred iconParams unless they are given full-size
 * params.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

public class StateBubbleView extends RelativeLayout {

    /**
     * Bubble state.<br>
     * 0 : draw main icon<br>
     * 1 : loading<br>
     * 2 - 10 : show the matching icon<br>
     */
    public int state;

    public Context context;
    public ImageView mainIcon, icon2, icon3, icon5, icon4, icon6, icon7, icon9, icon10, icon8 ;
    public ProgressBar loader;
    /**
     * This one params object is shared by mainIcon and icons 2 and 4 to 8, so changing it resizes
     * all of them at once.
     */
    public final RelativeLayout.LayoutParams iconParams;

    /**
     * The height in dp sets both width and height, so the bubble is square; for example, height 40
     * and margin 8 give a 40dp square with 8dp gaps on its left and right. The LinearLayout params
     * take effect when the parent is a LinearLayout.
     */
    public StateBubbleView(Context context, int height, int iconSize, int margin) {
        super(context);

        this.context = context;

        int iconSizePx = ViewUtils.dpToPx(iconSize);

        int width = ViewUtils.dpToPx(height);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        params.leftMargin = ViewUtils.dpToPx(margin);
        params.rightMargin = ViewUtils.dpToPx(margin);
        this.setLayoutParams(params);

        // This runs before any child exists, so the mainIcon null checks skip all view work and
        // only the state field becomes 0.
        setMainBubbleState(0);

        mainIcon = new ImageView(context);
        icon2  = new ImageView(context);
        icon3  = new ImageView(context);
        icon5  = new ImageView(context);
        icon4 = new ImageView(context);
        icon6 = new ImageView(context);
        icon7 = new ImageView(context);
        icon9 = new ImageView(context);
        icon10 = new ImageView(context);
        icon8 = new ImageView(context);

        loader = new ProgressBar(this.context, null, android.R.attr.progressBarStyleLargeInverse);

        // The init methods read iconParams, so it must be built before they run.
        iconParams = new RelativeLayout.LayoutParams(iconSizePx, iconSizePx);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        ViewCompat.setElevation(this, 15);

        // The init methods replace the field references, so they must run before addView, which
        // adds whichever instance each field then holds.
        initMainIcon();
        initIcon2();
        initIcon3();
        initIcon4();
        initIcon5();
        initLoader();
        initIcon6();
        initIcon7();

        initIcon8();
        initIcon9();
        initIcon10();


        // In a RelativeLayout, children added later draw on top, so the full-size icon3 sits
        // beneath mainIcon.
        this.addView(icon2);
        this.addView(icon3);
        this.addView(mainIcon);
        this.addView(icon5);
        this.addView(icon4);
        this.addView(loader);
        this.addView(icon6);
        this.addView(icon7);
        this.addView(icon8);
        this.addView(icon9);
        this.addView(icon10);

        // mainIcon is the only child not hidden here, which matches the state 0 set earlier.
        icon2.setVisibility(GONE);
        icon3.setVisibility(GONE);
        icon5.setVisibility(GONE);
        icon4.setVisibility(GONE);
        loader.setVisibility(GONE);
        icon6.setVisibility(GONE);
        icon7.setVisibility(GONE);

        icon8.setVisibility(GONE);
        icon9.setVisibility(GONE);
        icon10.setVisibility(GONE);


    }

    public final void initIcon2(){
        icon2 = ImageViewFactory.createImageView(ViewUtils.dpToPx(5), IconPaths.bubbleIcon2, iconParams, context);
    }

    public final void initIcon3(){
        // Unlike the centred icons, icon3 fills the whole bubble.
        icon3 = ImageViewFactory.createImageView(0, IconPaths.bubbleIcon3, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT), context);
    }

    public final void initIcon9(){
        icon9 = ImageViewFactory.createImageView(ViewUtils.dpToPx(5), IconPaths.bubbleIcon9, iconParams, context);
        // The factory receives the shared params, but icon9 then gets its own full-size params, so
        // the shared object is left unchanged.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        icon9.setLayoutParams(params);
    }

    public final void initIcon6(){
        icon6 = ImageViewFactory.createImageView(ViewUtils.dpToPx(1), IconPaths.bubbleIcon6, iconParams, context);
    }

    public final void initIcon7(){
        icon7 = ImageViewFactory.createImageView(ViewUtils.dpToPx(1), IconPaths.bubbleIcon7, iconParams, context);
    }

    /**
     * Makes an indeterminate spinner with 10dp padding, tinted white with SRC_IN so the spinner's
     * pixels take the white colour. The VISIBLE set here is overridden by the constructor, which
     * hides the loader afterwards. A failure is logged, and the loader keeps its default look.
     */
    public final void initLoader(){
        try {
            int padding = ViewUtils.dpToPx(10);
            loader.setIndeterminate(true);
            loader.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            loader.setPadding(padding, padding, padding, padding);
            loader.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white), PorterDuff.Mode.SRC_IN);
        } catch(Exception e) {
            SdkLogger.error("setLoaderView error: " + e.getMessage());
        }
    }

    public final void initIcon10(){
        icon10 = ImageViewFactory.createImageView(ViewUtils.dpToPx(5), IconPaths.bubbleIcon10, iconParams, context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // As with icon9, full-size params replace the shared ones, so icon10 fills the bubble.
        icon10.setLayoutParams(params);
    }

    /**
     * Returns the last value passed to setMainBubbleState, including values outside 0 to 10.
     */
    public int getState() {
        return state;
    }

    public final void initIcon4(){
        icon4 = ImageViewFactory.createImageView(ViewUtils.dpToPx(1), IconPaths.bubbleIcon4, iconParams, context);
    }

    public final void initIcon5(){
        icon5 = ImageViewFactory.createImageView(ViewUtils.dpToPx(1), IconPaths.bubbleIcon5, iconParams, context);
    }

    public final void initIcon8(){
        icon8 = ImageViewFactory.createImageView(ViewUtils.dpToPx(1), IconPaths.bubbleIcon8, iconParams, context);
    }

    public final void initMainIcon(){
        mainIcon = ImageViewFactory.createImageView(3, IconPaths.bubbleMainIcon, iconParams, context);
    }

    /**
     * For example, state 1 hides every child and then shows only the loader. An unlisted state is
     * still stored, but every child stays hidden.
     */
    public void setMainBubbleState(int state){
        this.state = state;

        // mainIcon is null only during the constructor's early call; after that every child
        // exists, so checking mainIcon alone is enough.
        if(mainIcon != null) {

            icon2.setVisibility(GONE);
            icon3.setVisibility(GONE);
            icon5.setVisibility(GONE);
            icon4.setVisibility(GONE);
            loader.setVisibility(GONE);
            // The fade leaves alpha at 0, which is why the cases that show mainIcon, icon6 and
            // icon7 animate alpha back to 1.
            mainIcon.animate().alpha(0);
            mainIcon.setVisibility(GONE);

            icon6.animate().alpha(0);
            icon6.setVisibility(GONE);

            icon7.animate().alpha(0);
            icon7.setVisibility(GONE);

            icon8.setVisibility(GONE);
            icon9.setVisibility(GONE);
            icon10.setVisibility(GONE);
        }

        switch (state) {
            case 0:
                if (mainIcon != null) {
                    mainIcon.animate().alpha(1);
                    mainIcon.setVisibility(VISIBLE);
                }
                break;
            case 1:
                loader.setVisibility(VISIBLE);
                break;
            case 2:
                icon2.setVisibility(VISIBLE);
                break;
            case 3:
                icon3.setVisibility(VISIBLE);
                break;

            case 4:
                icon4.setVisibility(VISIBLE);
                break;
            case 5:
                icon5.setVisibility(VISIBLE);
                break;
            case 6:
                // Because the reset faded icon6 to alpha 0, this fade back to 1 is needed for it
                // to appear once visible.
                icon6.animate().alpha(1);
                icon6.setVisibility(VISIBLE);
                break;
            case 7:
                icon7.animate().alpha(1);
                icon7.setVisibility(VISIBLE);
                break;

            case 8:
                icon8.setVisibility(VISIBLE);
                break;
            case 9:
                icon9.animate().alpha(1);
                icon9.setVisibility(VISIBLE);
                break;
            case 10:
                icon10.animate().alpha(1);
                icon10.setVisibility(VISIBLE);
                break;
            default:
        }
    }


}
