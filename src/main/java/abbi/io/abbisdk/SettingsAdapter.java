/*
 * List adapter that builds settings rows from a list of string Pairs. A pair's first value picks
 * the row kind: "User Attributes" gives a header, "separator" gives a spacer, and any other value
 * gives a title/description row. The "Acmeguide Logs" and "Sync app" rows also get a right-aligned
 * action button. Clicks on the header and buttons go through small listener classes, which call
 * the adapter's SettingsActionListener through getListener. A row view is built new on every
 * getView call.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {
    public Context context;
    /**
     * Raw list; each element must be a Pair whose first and second are Strings, or getView throws
     * ClassCastException.
     */
    public ArrayList items;
    /**
     * May be null, so each click listener checks it before calling.
     */
    public SettingsActionListener listener;

    public SettingsAdapter(Context context, ArrayList items, AppInfoFragment settingsListener) {
        this.context = context;
        this.items = items;
        listener = settingsListener;
    }

    /**
     * Used by the click listener classes to reach the current listener.
     */
    public static SettingsActionListener getListener(SettingsAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view argument is not used; each call builds a new row.
        RelativeLayout convertView = null;
        Pair entry = (Pair) items.get(i);
        // A string switch on a null first value throws NullPointerException.
        switch ((String) entry.first) {
            case "User Attributes":
                convertView = createHeader();
                break;
            case "separator":
                convertView = createSeparator();
                break;
            default:
                convertView = createInfoRow();
                // These ids exist only in rows built by createInfoRow.
                TextView title = (TextView) convertView.findViewById(R.id.abbi_walk_power_mode_promotion_title_row_list);
                TextView desc = (TextView) convertView.findViewById(R.id.abbi_walk_power_mode_promotion_type_row_list);
                if (title != null) {
                    title.setText((String) entry.first);
                }
                if (desc != null) {
                    desc.setText((String) entry.second);
                }

                switch ((String) entry.first) {
                    // The "Acmeguide Logs" row gets one button, whose action depends on the
                    // description: "Start Tracking SDK Logs" shows Track Logs, and anything else
                    // shows Send Logs.
                    case "Acmeguide Logs":
                        // The button is added only when the row has none yet.
                        if (convertView.findViewById(R.id.abbi_walk_power_mode_send_logs_button) == null) {
                            Button send = new Button(context);
                            send.setId(R.id.abbi_walk_power_mode_send_logs_button);
                            send.setBackgroundColor(Color.TRANSPARENT);
                            send.setTextColor(Color.parseColor(SdkConstants.primaryColor));
                            send.setText("Send Logs");
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Anchors the button to the row's right edge, over the text wrapper.
                            params.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            View.OnClickListener l = null;
                            // The description must be non-null here, or equals throws.
                            if (((String) entry.second).equals("Start Tracking SDK Logs")) {
                                send.setText("Track Logs");
                                l = new TrackLogsClickListener(this);
                            } else {
                                send.setText("Send Logs");
                                l = new SendLogsClickListener(this);
                            }
                            send.setOnClickListener(l);
                            convertView.addView(send, params);
                        }
                        break;
                    case "Sync app":
                        // The sync button is added only when the row has none yet.
                        if (convertView.findViewById(R.id.abbi_walk_power_mode_sync_button) == null) {
                            Button sync = new Button(context);
                            sync.setId(R.id.abbi_walk_power_mode_sync_button);
                            sync.setBackgroundColor(Color.TRANSPARENT);
                            sync.setTextColor(Color.parseColor(SdkConstants.primaryColor));
                            sync.setText("Sync");
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            View.OnClickListener l = new SyncClickListener(this);
                            sync.setOnClickListener(l);
                            convertView.addView(sync, params);
                        }
                        break;
                    default:
                        // Plain info rows are stripped of any send-logs or sync button.
                        View sendLogs = convertView.findViewById(R.id.abbi_walk_power_mode_send_logs_button);
                        if (sendLogs != null) {
                            ((ViewGroup)sendLogs.getParent()).removeView(sendLogs);
                        }
                        View syncApp = convertView.findViewById(R.id.abbi_walk_power_mode_sync_button);
                        if (syncApp != null) {
                            ((ViewGroup)syncApp.getParent()).removeView(syncApp);
                        }
                        break;
                }
                break;
        }
        return convertView;
    }

    /**
     * Header row with 15 dp padding on every side. Descendant focus is blocked and the text is
     * neither focusable nor clickable, so taps land on the layout itself, whose listener triggers
     * onHeaderClick.
     */
    public final RelativeLayout createHeader() {
        int padding = ViewUtils.dpToPx(15);
        RelativeLayout v = new RelativeLayout(context);
        v.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        TextView rl = new TextView(context);
        rl.setText("User Attributes");
        rl.setTextColor(Color.BLACK);
        rl.setTextSize(16);
        rl.setId(R.id.abbi_walk_power_mode_list_header_view);
        rl.setPadding(padding, padding, padding, padding);
        rl.setFocusable(false);
        rl.setFocusableInTouchMode(false);
        rl.setClickable(false);
        v.addView(rl);
        v.setOnClickListener(new HeaderClickListener(this));
        return v;
    }

    /**
     * Info row made of a vertical text wrapper holding a 20 sp title and a 12 sp description.
     * Their placeholder texts are replaced in getView.
     */
    public final RelativeLayout createInfoRow() {
        int padding = ViewUtils.dpToPx(5);
        int leftRightPadding = ViewUtils.dpToPx(8);
        RelativeLayout v = new RelativeLayout(context);
        v.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        v.setPadding(leftRightPadding, padding, leftRightPadding, padding);
        LinearLayout textWrapper = new LinearLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        textWrapper.setOrientation(LinearLayout.VERTICAL);
        textWrapper.setPadding(padding, padding, padding, padding);
        textWrapper.setLayoutParams(layoutParams);

        TextView title = new TextView(context);
        title.setFocusable(false);
        title.setFocusableInTouchMode(false);
        title.setClickable(false);
        title.setId(R.id.abbi_walk_power_mode_promotion_title_row_list);
        title.setText("App Info title");

        try {
            // Any failure here is logged, and the title keeps its inherited layout direction.
            ViewCompat.setLayoutDirection(title, ViewCompat.LAYOUT_DIRECTION_LTR);
        } catch (Throwable t) {
            SdkLogger.error(t.getMessage());
        }

        title.setTextColor(Color.parseColor(SdkConstants.darkTextColor));
        title.setTextSize(20);
        title.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        title.setTextAppearance(context, android.R.style.TextAppearance_Widget_TextView);
        textWrapper.addView(title);

        TextView desc = new TextView(context);
        desc.setId(R.id.abbi_walk_power_mode_promotion_type_row_list);


        // Half of the padding with integer division: if padding is 15 px, the top padding is 7 px.
        desc.setPadding(0, padding / 2, 0, 0);

        desc.setText("App Info value");
        desc.setTextColor(Color.parseColor(SdkConstants.shadowColor));
        desc.setTextSize(12);
        desc.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        textWrapper.addView(desc);

        v.addView(textWrapper);
        return v;
    }

    public final RelativeLayout createSeparator() {
        RelativeLayout v = new RelativeLayout(context);
        v.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        View view = new View(context);
        // Fixed 50 px height, not converted from dp, full width, in a light grey.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50);
        view.setLayoutParams(params);
        view.setBackgroundColor(Color.parseColor("#f6f6f6"));
        v.addView(view);

        // The separator takes no focus or clicks, so it acts only as spacing.
        v.setFocusable(false);
        v.setFocusableInTouchMode(false);
        v.setClickable(false);
        return v;
    }
}
