/*
 * Builds the rows of a filter list from Pairs of a type key and a label. "Button" makes an action
 * button row, "Title" makes a gray heading, and any other key makes a filter row with an icon and
 * a checkbox that is ticked when the label's name is in the selected list. The constructor starts
 * five icon loads whose callbacks store bitmaps in the holder fields, and getView reads those
 * holders for the matching keys. The row builders keep their last Button and ImageView in shared
 * fields, so getView and refreshButtonColor act on the most recently built row.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;

import java.util.ArrayList;

public class FilterListAdapter extends BaseAdapter {


    /**
     * items must hold android.util.Pair entries of Strings, because getView casts both elements.
     * selectedFilters holds bare names, compared against filter labels with their " (...)" suffix
     * removed.
     */
    public FilterListAdapter(Context context, ArrayList items, ArrayList selectedFilters) {
        this.context = context;
        this.items = items;
        this.selected = selectedFilters;

        // The holders exist before any load starts, so each callback below always has a holder to
        // write into.
        this.walkThruHolder = new ScreenshotHolder();
        this.swtHolder = new ScreenshotHolder();
        this.shoutOutHolder = new ScreenshotHolder();
        this.launcherHolder = new ScreenshotHolder();
        this.surveyHolder = new ScreenshotHolder();


        final FilterListAdapter self = this;

        // The callbacks only store the bitmap and do not refresh the list. A row built before its
        // load finishes keeps whatever its holder held at that moment.
        ImageViewTarget walkThruCallback = new WalkThruImageCallback(self,walkThruHolder);
        AssetImageCache.getInstance().loadImage(IconPaths.walkthruIconPath, walkThruCallback);

        ImageViewTarget smartWalkThruCallback = new SwtImageCallback(self,swtHolder);
        AssetImageCache.getInstance().loadImage(IconPaths.smartWalkthruIconPath,smartWalkThruCallback);

        ImageViewTarget shoutoutCallback = new ShoutOutImageCallback(self,shoutOutHolder);
        AssetImageCache.getInstance().loadImage(IconPaths.shoutoutIconPath,shoutoutCallback);

        ImageViewTarget launcherCallback = new LauncherImageCallback(self,launcherHolder);
        AssetImageCache.getInstance().loadImage(IconPaths.launcherIconPath,launcherCallback);

        ImageViewTarget surveyCallback = new SurveyImageCallback(self,surveyHolder);
        AssetImageCache.getInstance().loadImage(IconPaths.surveyIconPath,surveyCallback);



    }

    public Context context;
    public ArrayList items;
    public ArrayList selected;
    /**
     * The last Button built by createButtonRow; refreshButtonColor recolors only this one.
     */
    public Button button;
    public AdapterView.OnItemClickListener itemClickListener;
    /**
     * The icon of the most recently built filter row. getView fills it right after createFilterRow
     * returns, before another row can replace it.
     */
    public ImageView iconView;
    public ScreenshotHolder walkThruHolder;
    public ScreenshotHolder swtHolder;
    public ScreenshotHolder shoutOutHolder;
    public ScreenshotHolder launcherHolder;
    public ScreenshotHolder surveyHolder;

    /**
     * Used by ButtonClickListener to reach the listener without holding it, so a later
     * setItemClickListener still takes effect.
     */
    public static AdapterView.OnItemClickListener getItemClickListener(FilterListAdapter adapter)
    {
        return adapter.itemClickListener;
    }

    /**
     * Builds a white, full-width row with a right-aligned borderless button whose clicks go
     * through ButtonClickListener to itemClickListener.
     */
    public final RelativeLayout createButtonRow(String name)

    {
        // dpToPx turns 15dp into pixels, so the padding scales with screen density.
        int paddingInDp = ViewUtils.dpToPx(15);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        LinearLayout container = new LinearLayout(context);
        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(containerParams);
        container.setBackgroundColor(Color.WHITE);
        container.setGravity(Gravity.RIGHT);

        button = new Button(context);
        button.setText(name);
        button.setTextSize(14);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(paddingInDp,paddingInDp,paddingInDp,paddingInDp);
        button.setGravity(Gravity.RIGHT);

        // With no filter selected the text starts gray; otherwise it keeps the default color until
        // refreshButtonColor sets it to black.
        if (this.selected.isEmpty())
        {
            button.setTextColor(Color.GRAY);
        }
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        button.setLayoutParams(buttonParams);

        button.setOnClickListener(new ButtonClickListener(this));

        container.addView(button);
        relativeLayout.addView(container);


        return relativeLayout;
    }

    /**
     * Call this after changing the selected list: an empty list gives gray text, and anything else
     * gives black. It does nothing before any button row exists.
     */
    public void refreshButtonColor()
    {
        if (this.button != null)
        {
            this.button.setTextColor(this.selected.isEmpty() ? Color.GRAY : Color.BLACK);
        }
    }


    public void setItemClickListener(AdapterView.OnItemClickListener listener)
    {
        this.itemClickListener = listener;
    }
    /**
     * Builds a non-interactive heading row: gray 16sp text on white, with 15dp padding on all
     * sides.
     */
    public final RelativeLayout createTitleRow(String name)
    {
        int paddingInDp = ViewUtils.dpToPx(15);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(name);
        titleTextView.setTextColor(Color.GRAY);
        titleTextView.setTextSize(16);
        titleTextView.setBackgroundColor(Color.WHITE);
        titleTextView.setPadding(paddingInDp,paddingInDp,paddingInDp,paddingInDp);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


        titleTextView.setLayoutParams(titleParams);


        relativeLayout.addView(titleTextView);


        return relativeLayout;
    }
    /**
     * Builds a filter row with an icon holder and a label on the left and a display-only checkbox
     * on the right. The label must contain "(" with at least one character before it, because the
     * name checked against the selected list is cut from it.
     */
    public final RelativeLayout createFilterRow(String name)
    {
        int paddingInDp = ViewUtils.dpToPx(5);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        // Blocking descendant focus, and making the label and checkbox unfocusable and
        // unclickable, lets the list item itself receive the tap; the checkbox only shows state.
        relativeLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The horizontal padding is 7 raw pixels, while the vertical padding is 5dp converted to
        // pixels.
        relativeLayout.setPadding(7,paddingInDp,7,paddingInDp);
        LinearLayout innerContainer = new LinearLayout(context);
        innerContainer.setOrientation(LinearLayout.HORIZONTAL);


        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams poweredImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int padding = ViewUtils.dpToPx(15);
        linearLayout.setPadding(padding,padding,padding,padding);
        poweredImageParams.gravity = Gravity.CENTER;

        linearLayout.setLayoutParams(poweredImageParams);




        {
            // The view is left empty here; getView sets its drawable through the iconView field
            // once this method returns.
            iconView = new ImageView(context);
            iconView.setId(R.id.abbi_walk_power_mode_image_view);


            linearLayout.addView(iconView);
        }


        LinearLayout poweredByLayout = new LinearLayout(context);
        ViewGroup.LayoutParams poweredLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        poweredByLayout.setOrientation(LinearLayout.VERTICAL);
        poweredByLayout.setPadding(paddingInDp,0,paddingInDp,0);
        poweredByLayout.setLayoutParams(poweredLayoutParams);

        TextView titleTextView = new TextView(context);
        titleTextView.setFocusable(false);
        titleTextView.setFocusableInTouchMode(false);
        titleTextView.setClickable(false);
        titleTextView.setId(R.id.abbi_walk_power_mode_promotion_title_row_list);
        titleTextView.setText(name);


        try
        {
            // Forcing left-to-right keeps the label layout the same in right-to-left locales. Any
            // Throwable is logged and the row is still built.
            ViewCompat.setLayoutDirection(titleTextView, ViewCompat.LAYOUT_DIRECTION_LTR);
        }
        catch (Throwable e)
        {
            SdkLogger.error(e.getMessage());
        }


        String color = SdkConstants.darkTextColor;

        titleTextView.setTextColor(Color.parseColor(color));
        titleTextView.setTextSize(20);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


        titleTextView.setLayoutParams(titleParams);


        poweredByLayout.addView(titleTextView);


        innerContainer.addView(linearLayout);


        innerContainer.addView(poweredByLayout);
        innerContainer.setGravity(Gravity.CENTER_VERTICAL);



        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        try
        {
            relativeLayout.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);
        }
        catch (Throwable e)
        {
            SdkLogger.error(e.getMessage());
        }
        relativeLayout.setTextDirection(TextView.TEXT_DIRECTION_LTR);
        // This keeps the label block left of the checkbox, found by its id among siblings at
        // layout time, so the checkbox can be added afterwards.
        params.addRule(RelativeLayout.LEFT_OF, R.id.abbi_walk_power_mode_check_box_view);

        params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        innerContainer.setLayoutParams(params);

        // params is the same object already set on innerContainer, so this right margin still
        // takes effect.
        params.setMargins(0 , 0, paddingInDp, 0);

        relativeLayout.addView(innerContainer);



        // The name is cut one character before the first "(": for "Tours (4)", indexOf gives 6 and
        // substring(0, 5) gives "Tours". A label with no "(" makes substring throw, and getView's
        // catch logs it.
        String res = name.substring(0, name.indexOf("(") - 1);
        CheckBox checkBox = new CheckBox(context);
        checkBox.setGravity(Gravity.CENTER);
        checkBox.setId(R.id.abbi_walk_power_mode_check_box_view);

        checkBox.setPadding(paddingInDp, paddingInDp, 2* paddingInDp, paddingInDp);


        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        checkBoxParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);


        checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        checkBox.setLayoutParams(checkBoxParams);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        checkBox.setClickable(false);

        // ArrayList.contains uses equals, so the match is exact and case-sensitive.
        if (this.selected.contains(res))
        {
            checkBox.setChecked(true);
        }

        // The first matching state set wins: an unchecked box is tinted with disabledColor, and a
        // checked one with highlightColor.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]
                        {
                                new int[]{-android.R.attr.state_checked}, // unchecked
                                new int[]{android.R.attr.state_checked}   // checked
                        },
                new int[]{Color.parseColor(SdkConstants.disabledColor), Color.parseColor(SdkConstants.highlightColor)}
        );

        CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);

        relativeLayout.addView(checkBox);
        relativeLayout.setBackgroundColor(Color.WHITE);


        return relativeLayout;
    }
    public final GradientDrawable createRectangleIcon(String name)
    {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        int size = ViewUtils.dpToPx(23);
        gd.setSize(size, size);
        gd.setColor(Color.parseColor(name));

        return gd;

    }
    public final GradientDrawable createOvalIcon(String name)
    {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        int size = ViewUtils.dpToPx(23);
        gd.setSize(size, size);
        gd.setColor(Color.parseColor(name));

        return gd;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Every row reports id 0; the button click also passes 0 as the id.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Builds a fresh row on every call and does not reuse convertView. If anything throws, the
     * caught exception is logged and convertView is returned as it stands at that point.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        try
        {
            Pair rec = (Pair)items.get(position);

            // A null key throws NullPointerException here, and the catch below handles it.
            switch ((String)rec.first)
            {
                case "Button":
                    convertView = createButtonRow((String)rec.second);
                    break;
                case "Title":
                    convertView = createTitleRow((String)rec.second);
                    break;
                default:
                    convertView = createFilterRow((String)rec.second);

                    // This is non-null after any createFilterRow call, and at this point it is the
                    // row that was just built.
                    if (this.iconView != null)
                    {
                        switch ((String)rec.first)
                        {
                            // These two keys get a 23dp oval filled with the key parsed as a
                            // color.
                            case "#FFFF6060":
                            case "#FF00EB97":
                            {
                                GradientDrawable gd = createOvalIcon((String)rec.first);
                                this.iconView.setImageDrawable(gd);
                                break;
                            }
                            case "WalkThru":
                            {

                                // BitmapDrawable wraps whatever bitmap the holder has now, which
                                // may be from a load that has not finished.
                                this.iconView.setImageDrawable(new BitmapDrawable(this.context.getResources(), this.walkThruHolder.getScreenshot()));
                                break;
                            }
                            case "SWT":
                                this.iconView.setImageDrawable(new BitmapDrawable(this.context.getResources(), this.swtHolder.getScreenshot()));
                                break;
                            case "ShoutOut":
                                this.iconView.setImageDrawable(new BitmapDrawable(this.context.getResources(), this.shoutOutHolder.getScreenshot()));
                                break;
                            case "Launcher":
                                this.iconView.setImageDrawable(new BitmapDrawable(this.context.getResources(), this.launcherHolder.getScreenshot()));
                                break;
                            case "Survey":
                                this.iconView.setImageDrawable(new BitmapDrawable(this.context.getResources(), this.surveyHolder.getScreenshot()));
                                break;
                            // Any other key is parsed as a color string for a 23dp square. A key
                            // that is not a color makes parseColor throw, so the row is returned
                            // without an icon.
                            default:
                            {
                                GradientDrawable gd = createRectangleIcon((String) rec.first);
                                this.iconView.setImageDrawable(gd);
                                break;
                            }
                        }



                    }
            }

        }
        catch (Exception e)
        {
            SdkLogger.error("Failed to create filter " + e.getMessage());
        }




        return convertView;
    }
}
