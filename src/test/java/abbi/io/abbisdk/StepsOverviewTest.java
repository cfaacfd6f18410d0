/*
 * Checks the steps overview grid in power mode on the overview app. launch is overridden to start
 * that app before the host activity is built. preview opens a walk-thru by name, grids finds the
 * shown grids and cell finds a step by its number. The test first backs out of capturing a step of
 * the empty flow and expects a one-cell grid. It then opens the grid for the two-step flow and
 * checks that a first tap selects a step and a second tap on the same step opens capture.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import example.ExampleActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * C26 the steps overview (a grid of a flow's steps). Its one entry is back from capturing a step of
 * a flow with no steps (app overview-app-key: the empty "New smart tour"); the choice of a step is
 * shown on the two-step "Smart tour", the only way a flow with steps reaches the grid.
 */
public class StepsOverviewTest extends CaptureAdminBase {

    @Override
    protected void launch() {
        // Starts the SDK on overview-app-key before the host activity is built, in place of the
        // base class's own launch.
        WMStartOptions options = new WMStartOptions("overview-app-key", "overview-app-secret", RuntimeEnvironment.getApplication());
        options.setSelfHostedURL(backend.getBaseUrl());
        options.setProxyGatewayURL(backend.getBaseUrl() + "/gateway");
        startBeforeHost(options);
        hostController = Robolectric.buildActivity(ExampleActivity.class).setup();
        host = hostController.get();
    }

    /** Previews the walk-thru of that name from PREVIEW & EDIT. */
    private void preview(String name) {
        menu("PREVIEW & EDIT");
        ActivityController<WMPromotionsActivity> list = open(WMPromotionsActivity.class);
        // Every row whose first text equals the name is clicked; the list is then closed and given
        // 2000 ms to open the preview.
        ListView rows = list.get().findViewById(R.id.abbi_walk_power_mode_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).get(0).equals(name)) rows.performItemClick(rows.getChildAt(i), i, i);
        }
        close(list);
        run(2000);
    }

    private List<RecyclerView> grids() {
        return shown(host.getWindow().getDecorView(), RecyclerView.class);
    }

    /** The grid's cell of the step with that 1-based number (a StepView shows its number). */
    private StepView cell(int number) {
        // Looks only in the first shown grid and throws an AssertionError if no cell has that
        // index.
        for (StepView cell : shown(grids().get(0), StepView.class)) {
            if (cell.getCurrentObject().getIndex() == number) return cell;
        }
        throw new AssertionError("no step " + number);
    }

    @Test
    public void c26BackFromCapturingAnEmptyFlowShowsItsGridAndATapOnAStepLeadsOn() {
        signIn();
        preview("New smart tour");
        tapBubble();
        choose("Edit Walk-Thru");
        // Confirms the edit dialog through its positive button, which leads to capturing a step.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(500);
        assertTrue(screen() instanceof CaptureStepScreen);
        // Sends the back key through the window callback, as a hardware back press would arrive.
        host.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(1000);
        assertTrue(screen() instanceof StepsOverviewScreen);
        // Backing out of capture keeps power mode in its edit state.
        assertEquals(PowerModeManager.STATE_EDIT, PowerModeManager.getInstance().state);
        // No steps: the grid holds one blank cell; a tap there selects nothing and the bubble leads on.
        RecyclerView grid = grids().get(0);
        assertTrue(grid.getAdapter() instanceof CampaignGridAdapter);
        assertEquals(1, grid.getChildCount());
        // A tap on the blank cell leaves the grid on screen.
        grid.getChildAt(0).performClick();
        run(500);
        assertTrue(screen() instanceof StepsOverviewScreen);
        // With the grid showing, the bubble leads to the power-mode menu and the grid goes away.
        tapBubble();
        assertTrue(screen() instanceof PowerModeMenu);
        assertTrue(grids().isEmpty());

        preview("Smart tour");
        PromotionPreviewScreen previewing = (PromotionPreviewScreen) screen();
        // Opens the grid directly over the previewed flow with the value 10, which comes back as
        // the capture screen's stepIndex.
        previewing.launchPromotionFlow(new StepsOverviewScreen(previewing.sdkSession, (PromotionFlow) previewing.promotion, 10));
        run(500);
        assertEquals("Tap here to log in", cell(1).captionView.getText().toString());
        // A first tap selects a step and shows its action, a second tap on it takes the action.
        cell(2).performClick();
        run(500);
        assertEquals("GO TO THIS STEP", cell(2).captionView.getText().toString());
        // Tapping step 1 moves the selection: step 1 shows its action, and step 2 goes back to its
        // caption.
        cell(1).performClick();
        run(500);
        assertEquals("RE-CAPTURE STEP", cell(1).captionView.getText().toString());
        assertEquals("You're all set", cell(2).captionView.getText().toString());
        // A second tap on the selected step takes its action and opens capture in place of the
        // grid.
        cell(1).performClick();
        run(500);
        assertTrue(screen() instanceof CaptureStepScreen);
        assertEquals(10, ((CaptureStepScreen) screen()).stepIndex);
        assertTrue(grids().isEmpty());
    }
}
