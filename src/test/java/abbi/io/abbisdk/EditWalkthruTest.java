/*
 * Tests editing a walk-thru from its preview and then saving or discarding the edits. Each test
 * starts the host, opens the walk-thru's editor from the bubble's preview menu, and passes the
 * first dialog. It then captures a step by tapping the host's login button. The results are
 * checked in the dialog's texts, the PowerModeManager state, and the "captures" records the
 * backend received. Upload checks count the records before the action, so uploads from earlier
 * tests in the class do not affect the result.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import backend.BackendStandIn;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** C11 walk-thru editing: recapture a step or add one; C12 review, save or discard the edits. */
public class EditWalkthruTest extends PowerModeTestBase {

    /**
     * Returns an empty string when no dialog is showing, so the startsWith and contains assertions
     * fail instead of throwing.
     */
    private String dialogTexts() {
        return dialog() != null ? texts(dialog().getWindow().getDecorView()) : "";
    }

    /** Previews the walk-thru and opens "Edit Walk-Thru" from the bubble's preview menu. */
    private void edit(String walkThru) {
        pick(openList(), walkThru);
        tapBubble();
        choose("Edit Walk-Thru");
        run(500);
    }

    /** Picks the step action, taps the host's button as the step's element and confirms it on the bubble. */
    private void capture(String action) {
        choose(action);
        assertTrue(screen() instanceof CaptureStepScreen);
        assertTrue(texts(host.getWindow().getDecorView()).contains("|Capture step|"));
        tap(host.findViewById(R.id.login_button));
        assertTrue(runUntil(() -> texts(host.getWindow().getDecorView()).contains("|Capturing Element|"), 3000));
        tapBubble();
        assertTrue(screen() instanceof WalkthroughEditor);
        tapBubble();
    }

    private List<BackendStandIn.Record> saved() {
        // All records under "captures" since the backend started, oldest first.
        return backend.getReceived("captures");
    }

    @Test
    public void c11AddStepAfterPutsTheTappedElementInANewStep() {
        startHost();
        edit("Login tour");
        // A published walk-thru opens on a warning, and its positive button goes on to the step
        // menu.
        assertTrue(dialogTexts().startsWith("This Walk-Thru is published."));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(500);
        // The counter reads (1/2) for the two saved steps and (1/3) after a step is added; the
        // save and discard entries appear only after an edit.
        assertTrue(dialogTexts().contains("\"Login tour\" (1/2) |Recapture step|Add step before|Add step after|"));
        capture("Add step after");
        assertEquals(PowerModeManager.STATE_EDIT, PowerModeManager.getInstance().state);
        assertTrue(dialogTexts().contains("\"Login tour\" (1/3) |Recapture step|Add step before|Add step after|Save all edits|Discard all edits|"));
    }

    @Test
    public void c11AnUnpublishedWalkThruIsEditedAfterACautionOncePerSession() {
        startHost();
        edit("Draft tour");
        // An unpublished walk-thru opens on a caution instead of the published warning.
        assertTrue(dialogTexts().startsWith("Edit with Caution!"));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(500);
        // A pop-up step has no element to recapture.
        assertTrue(dialogTexts().contains("\"Draft tour\" (1/3) |Add step before|Add step after|Cancel|"));
        // Cancels the step menu; reopening the editor below must go straight to the menu, without
        // the caution, for the test to pass.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        tapBubble();
        choose("Edit Walk-Thru");
        run(500);
        assertTrue(dialogTexts().contains("|Add step before|Add step after|"));
    }

    @Test
    public void c12SaveAllEditsUploadsTheEditedWalkThruAndPreviewsItAgain() {
        startHost();
        edit("Login tour");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(500);
        capture("Recapture step");
        // Counting before the save means the check sees only this save's upload: the test expects
        // before + 1 records.
        int before = saved().size();
        choose("Save all edits");
        assertTrue(runUntil(() -> screen() instanceof PromotionPreviewScreen, 5000));
        assertEquals(before + 1, saved().size());
        BackendStandIn.Record upload = saved().get(before);
        // The upload is the walk-thru itself, made with PUT under app 5002 and promotion 201.
        assertEquals("PUT /api/private/apps/5002/promotions/201", upload.method + " " + upload.path);
        assertEquals("Login tour", upload.bodyMap().get("name"));
        // Recapturing keeps the step count at 2, and the first step must now name the tapped
        // login_button.
        assertEquals(2, ((List<?>) upload.bodyMap().get("steps")).size());
        assertTrue(((Map<?, ?>) ((List<?>) upload.bodyMap().get("steps")).get(0)).toString().contains("login_button"));
    }

    @Test
    public void c12DiscardAllEditsReplaysTheWalkThruAsSavedWithoutUpload() {
        startHost();
        edit("Login tour");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(500);
        capture("Add step before");
        int before = saved().size();
        choose("Discard all edits");
        // In the unsaved-edits dialog the negative button discards; the test then expects the
        // preview to come back with no new upload.
        assertTrue(dialogTexts().startsWith("You Have Unsaved Edits"));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(runUntil(() -> screen() instanceof PromotionPreviewScreen, 5000));
        run(2000);
        tapBubble();
        // (1/2) shows that the step added before is gone after the discard.
        assertTrue(dialogTexts().contains("\"Login tour\" (1/2)"));
        assertEquals(before, saved().size());
        assertFalse(PowerModeManager.getInstance().isEditState());
    }
}
