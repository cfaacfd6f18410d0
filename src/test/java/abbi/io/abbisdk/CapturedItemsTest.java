/*
 * Checks what CAPTURED ITEMS lists, outlines an element of this screen over the host and opens the
 * bubble's element menu. Then it goes back to the list, picks an element of another screen and
 * waits for the bubble's "!" mark. Each switch to the list activity and back goes through open and
 * close so the host's lifecycle follows.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** C16: CAPTURED ITEMS lists the elements (this screen's first) and the screens; C17: an element is shown. */
public class CapturedItemsTest extends CaptureAdminBase {

    @Test
    public void c16ListsElementsAndScreensThenC17OutlinesTheChosenElement() {
        signIn();
        menu("CAPTURED ITEMS");
        ActivityController<WMPromotionsActivity> items = open(WMPromotionsActivity.class);
        List<ListView> tabs = shown(items.get().getWindow().getDecorView(), ListView.class);
        // The elements list groups this screen's elements before the other screens', each group
        // with its header and Show row.
        assertEquals(Arrays.asList("Current screen elements", "Show", "Log-in button", "Other screen elements", "Show",
                "Settings tab"), texts(tabs.get(0)));
        assertEquals(Arrays.asList("recapture", "Home screen"), texts(tabs.get(1)));
        // The first screen row is the current one and comes selected.
        assertTrue(((ScreenObject) tabs.get(1).getItemAtPosition(0)).isSelected());

        pick(tabs.get(0), "9101");
        close(items);
        // The element overlay must be attached directly to the host's decor view, which shows it
        // is outlined over the app.
        assertTrue(runUntil(() -> screen() instanceof ElementOverlay
                && ((ElementOverlay) screen()).overlayLayout.getParent() == host.getWindow().getDecorView(), 5000));
        // A found element leaves no "!" mark.
        assertFalse(texts(host.getWindow().getDecorView()).contains("!"));
        tapBubble();
        assertEquals(Arrays.asList("Back to Items List", "Re-Capture", "Refresh Element", "Stop Element View"),
                texts(dialog().getListView()));
        assertTrue(texts(dialog().getWindow().getDecorView()).containsAll(Arrays.asList("Element", "Log-in button")));

        // Back in the list, an element of another screen is looked for in vain: the bubble says so.
        choose("Back to Items List");
        // Choosing the back item starts the list activity again, which open then brings up.
        assertTrue(runUntil(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null, 3000));
        items = open(WMPromotionsActivity.class);
        pick(shown(items.get().getWindow().getDecorView(), ListView.class).get(0), "9102");
        close(items);
        // Element 9102 is not on this screen, so the bubble must show "!" within 5 s.
        assertTrue(runUntil(() -> texts(host.getWindow().getDecorView()).contains("!"), 5000));
    }
}
