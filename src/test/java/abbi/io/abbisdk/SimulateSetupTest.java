/*
 * Walks the power-mode SIMULATE flow: it signs in, opens the campaign lists, picks the first row
 * of every list, taps the Simulate action and waits for the dialog offering "Simulate as new
 * user". Choosing that option posts a notification that relaunches the host's launcher, then calls
 * System.exit. A temporary SecurityManager counts that call and refuses it, so the JVM keeps
 * running. The assertions check a single exit request, the notification's title and target, and
 * the values stored for the next launch, which SimulateRunTest reads.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import example.ExampleActivity;

import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** C19: SIMULATE, pick campaigns and goals, "Simulate as new user": the app is set to relaunch in simulate mode. */
public class SimulateSetupTest extends CaptureAdminBase {

    @Test
    public void c19StoresTheChoiceAndExitsWithARelaunchNotification() {
        signIn();
        menu("SIMULATE");
        ActivityController<WMPromotionsActivity> lists = open(WMPromotionsActivity.class);
        for (ListView list : shown(lists.get().getWindow().getDecorView(), ListView.class)) {
            // Clicking the first row of each list picks one campaign and one goal.
            list.performItemClick(list.getChildAt(0), 0, 0);
        }
        // Gives the selections 500 ms to settle before the toolbar is searched.
        run(500);
        for (ActionMenuItemView button : shown(lists.get().getWindow().getDecorView(), ActionMenuItemView.class)) {
            // The toolbar may hold several buttons; only the one titled Simulate is clicked.
            if ("Simulate".contentEquals(button.getText())) button.performClick();
        }
        close(lists);
        assertTrue(runUntil(() -> dialog().isShowing()
                && texts(dialog().getWindow().getDecorView()).contains("Simulate as new user"), 3000));

        // The host app's manifest names its launcher, which the relaunch opens.
        ComponentName launcher = new ComponentName(host, ExampleActivity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers ExampleActivity with a MAIN/LAUNCHER filter in Robolectric's package manager,
        // so that a lookup of the launcher finds it.
        Shadows.shadowOf(host.getPackageManager()).addActivityIfNotPresent(launcher);
        Shadows.shadowOf(host.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // A one-element array, so the anonymous SecurityManager can increment it.
        int[] exits = {0};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits[0]++;
                // Throwing keeps System.exit from ending the JVM, and the count records that it
                // was called.
                throw new SecurityException("the test JVM stays");
            }
        });
        try {
            choose("Simulate as new user");
            run(1000);
        } finally {
            // The previous manager is restored even if the choice throws, so later tests run
            // without it.
            System.setSecurityManager(previous);
        }

        assertEquals(1, exits[0]);
        List<Notification> posted = Shadows.shadowOf((NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals("Start Simulate", Shadows.shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals(launcher, Shadows.shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent());
        assertEquals("201,", PromoStorage.getInstance().getRawValue("WalkMeUser", "POWER_MODE_SIMULATE_PROMOTIONS"));
        assertEquals("7101,", PromoStorage.getInstance().getRawValue("WalkMeUser", "POWER_MODE_SIMULATE_GOALS_IDS"));
        // The device id is generated, so only its "simulate_" prefix is checked.
        assertTrue(PromoStorage.getInstance().getRawString("WalkMeUser", "POWER_MODE_SIMULATE_DEVICE_ID").startsWith("simulate_"));
        assertEquals("Tapped log in", PromoStorage.getInstance().getGoalNames().get(7101L));
    }
}
