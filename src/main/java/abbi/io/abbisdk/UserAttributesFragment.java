/*
 * Power-mode screen that lists the session's user attributes. onCreate builds a white vertical
 * root layout, fills rows with a "Public" header row followed by the public attributes, then a
 * "Private" header row followed by the private ones, and attaches a ListView with an adapter. When
 * hosted by WMPromotionsActivity, it also sets the screen title. onCreateView returns that root
 * layout.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Map;

public class UserAttributesFragment extends Fragment {
    public Context context;
    public ListView listView;
    public LinearLayout rootLayout;
    /**
     * Pairs of (label, value). Header rows carry "" as their value; for example public {a:1} and
     * no private ones give Public, (a,"1"), Private.
     */
    public ArrayList attributeRows = new ArrayList<>();

    public final void createRootLayout() {
        rootLayout = new LinearLayout(this.context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        rootLayout.setLayoutParams(layoutParams);
    }

    public final void loadAttributes() {
        try {
            Map publicAttributes = UserData.getInstance().getSessionData().getPublicAttributes();
            Map privateAttributes = UserData.getInstance().getSessionData().getPrivateAttributes();

            attributeRows.add(new Pair<>("Public", ""));

            for (Object next : publicAttributes.keySet()) {
                String key = (String) next;
                // Values become strings through String.valueOf, so a null value shows as "null".
                attributeRows.add(new Pair<>(key, String.valueOf(publicAttributes.get(key))));
            }

            attributeRows.add(new Pair<>("Private", ""));

            for (Object key : privateAttributes.keySet()) {
                String stringKey = (String) key;
                attributeRows.add(new Pair<>(stringKey, String.valueOf(privateAttributes.get(stringKey))));
            }

            // The ListView is created here, before setupListView runs, so the adapter has a view
            // to go on. If an attribute read throws first, no list is added and setupListView does
            // nothing.
            addListViewToRoot();
        } catch (Exception ex) {
            SdkLogger.error(ex.getLocalizedMessage());
        }
    }

    public final void setupListView() {
        PromotionListAdapter2 adapter = new PromotionListAdapter2(context, attributeRows);

        if (listView != null) {
            listView.setAdapter(adapter);

            listView.setDivider(
                new ColorDrawable(
                    Color.parseColor(SdkConstants.dividerColor)
                )
            );

            listView.setDividerHeight(2);
        }
    }

    public final void addListViewToRoot() {
        listView = new ListView(context);

        if (rootLayout != null) {
            rootLayout.addView(listView);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        try {
            // Replaces the context from onAttach with the hosting activity, which the instanceof
            // check below needs.
            this.context = getActivity();

            createRootLayout();

            loadAttributes();

            setupListView();

            if (context instanceof WMPromotionsActivity) {
                WMPromotionsActivity promotionsActivity = (WMPromotionsActivity) context;
                promotionsActivity.setTitleText("User Attributes");
            }

        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup viewGroup,
        Bundle bundle
    ) {
        // A plain empty View stands in when the root layout was never built.
        return rootLayout == null ? new View(getContext()) : rootLayout;
    }
}
