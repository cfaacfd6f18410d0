package abbi.io.abbisdk;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * Overview of a flow being edited: its steps laid out as a grid (FlowGraph), the step in work
 * framed. A first tap on a step selects it and shows its action; a second tap takes it: the step
 * in work is captured again, any other step is played in the editor. A tap beside the steps clears
 * the selection.
 */
public class StepsOverviewScreen extends SdkHostController implements StepSelectListener {
    public PromotionFlow flow;
    public int stepIndex;
    public FlowGraph graph;
    public CampaignGridAdapter adapter;
    public RecyclerView gridView;
    public Point selected;

    public StepsOverviewScreen(ActivityHost sdkSession, PromotionFlow flow, int stepIndex) {
        super(sdkSession);
        this.flow = flow;
        this.stepIndex = stepIndex;
        // Laid out as the walkthrough player lays out its start point; the step in work (a step
        // id in a Smart Walk-Thru) is marked as the one on screen.
        this.graph = new FlowGraph(flow.getStepsById(), flow.getInitialStepId(), 0, flow.getPromotionEventsData().isConnected());
        this.graph.setSelectedId(stepIndex);
    }

    @Override
    public void registerPromotionListener() {
        super.registerPromotionListener();
        applyPromotion(BubbleState.defaultState());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showGrid();
            }
        });
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        ViewUtils.resetView(gridView);
        gridView = null;
    }

    @Override
    public int getPowerModeState() {
        return PowerModeManager.STATE_EDIT;
    }

    /**
     * The grid covers the app below the power-mode bubble, one row of cells a row of the graph.
     */
    public final void showGrid() {
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            ViewGroup root = ViewUtils.getRootView();
            if (activity == null || root == null || PowerModeManager.getInstance().getHost() == null
                    || PowerModeManager.getInstance().getHost().getCurrentScreen() != this) {
                return;
            }
            ViewUtils.resetView(gridView);
            adapter = new CampaignGridAdapter(activity, graph, this, true);
            gridView = new RecyclerView(activity);
            gridView.setTag("WALKME_VIEW");
            gridView.setBackgroundColor(Color.parseColor("#fafafa"));
            gridView.setPadding(0, ViewUtils.getStatusBarHeight(activity), 0, 0);
            gridView.setLayoutManager(new GridLayoutManager(activity, Math.max(1, graph.getColumns())));
            gridView.setAdapter(adapter);
            root.addView(gridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            SdkLogger.error("failed to show the steps overview " + e.getMessage());
        }
    }

    @Override
    public void onSelect(Point position) {
        ElementState2 step = graph.getNodeAt(position);
        if (step != null && position.equals(selected)) {
            openStep(step);
            return;
        }
        // A step the cell did not select (hidden) clears the selection like a tap beside the steps.
        selected = step != null && step.isSelected() ? position : null;
        for (Object index : graph.updateSelection(selected)) {
            adapter.notifyItemChanged((Integer) index);
        }
    }

    /**
     * The actions the selected cell shows: (re-)capture for the step in work when it has or awaits
     * an element, else go to (or preview) the step in the editor.
     */
    public final void openStep(ElementState2 step) {
        Integer id = step.getCount();
        dismissAllCampaigns();
        int type = step.getType();
        if (step.isVisible() && (step.isFocusable() || type == 0 || type == 1 || type == 6)) {
            launchPromotionFlow(new CaptureStepScreen(sdkSession, flow, id, id, 1, null));
        } else {
            launchPromotionFlow(new WalkthroughEditor(sdkSession, flow, id, true, new HashMap()));
        }
    }

    /**
     * The bubble leads back to the power-mode menu, so an overview with nothing to pick is no
     * dead end.
     */
    @Override
    public void onDismiss() {
        super.onDismiss();
        launchPromotionFlow(new PowerModeMenu(sdkSession));
    }
}
