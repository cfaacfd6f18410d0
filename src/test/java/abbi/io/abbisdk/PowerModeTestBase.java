/*
 * Shared fixture for power-mode tests. The SDK and the example host are started once per class and
 * kept in static fields, and every test first brings power mode back to a signed-out starting
 * screen. Helpers act the way an admin would: multi-finger holds, filling the login dialog,
 * tapping the bubble, choosing dialog items and clicking views by their text. texts joins the
 * shown text views with '|' separators, which most assertions match against. Activities the SDK
 * starts are taken from the host's instrumentation, built in front of the host and closed by
 * backToHost, with listController holding the one open.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import example.ExampleActivity;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * Power mode as an admin meets it: the example host started through a proxy gateway to the
 * stand-in (so the admin calls reach it) with the app power-app-key (its power mode: 4 fingers
 * held 2 s), the hold on the host's window, the login dialog, the bubble and the SDK's dialogs.
 * The screen is wide enough that the capture bubble, centred at the top, leaves the host's button
 * free, and tall enough that the filter drawer lays out all its rows.
 */
@Config(qualifiers = "w480dp-h1600dp")
public abstract class PowerModeTestBase extends HostTestBase {
    /**
     * Static so that the host and its controller outlive a single test; startHost builds them only
     * while host is null.
     */
    protected static ExampleActivity host;
    protected static ActivityController<ExampleActivity> hostController;
    /**
     * Set by startedActivity and used by backToHost. As an instance field it always refers to an
     * activity started in the current test.
     */
    protected ActivityController<? extends Activity> listController;

    /**
     * Starts the SDK for power-app-key through the gateway (the host's own start is then ignored)
     * and the host, once per class: the SDK stays with the application it started with. A
     * power-mode screen that an earlier test left open is left (signed out of).
     */
    protected void startHost() {
        if (host == null) {
            WMStartOptions options = new WMStartOptions("power-app-key", "power-app-secret", RuntimeEnvironment.getApplication());
            options.setProxyGatewayURL(backend.getBaseUrl() + "/gateway");
            options.setAutomationEnabled(true);
            startBeforeHost(options);
            hostController = Robolectric.buildActivity(ExampleActivity.class).setup();
            host = hostController.get();
        }
        // Waits up to 15 s until the power-mode host exists and has a current screen, because
        // screen() needs both.
        assertTrue(runUntil(() -> PowerModeManager.getInstance().getHost() != null && screen() != null, 15000));
        // Any screen other than the presenter was left by an earlier test, so its campaigns are
        // dismissed and its session is reset, leaving each test signed out.
        if (!(screen() instanceof PowerModePresenter)) {
            screen().dismissAllCampaigns();
            screen().resetSession();
        }
        // Sliding panels left in the decor view by an earlier test are removed from their parents
        // directly.
        for (SlidingPanelView panel : shown(host.getWindow().getDecorView(), SlidingPanelView.class)) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        run(1000);
    }

    protected static SdkHostController screen() {
        // Dereferences getHost() without a check, so this throws if the power-mode host does not
        // exist yet. Callers come after startHost's wait.
        return PowerModeManager.getInstance().getHost().getCurrentScreen();
    }

    /** Puts the given number of fingers down on the activity's window, one by one, moves them and holds. */
    protected void hold(Activity activity, int fingers, long millis) {
        View window = activity.getWindow().getDecorView();
        // Each finger after the first is a pointer-down with its index shifted into the action
        // bits. For four fingers that gives DOWN, then POINTER_DOWN with index 1, 2 and 3, where
        // event i carries i pointers.
        for (int i = 1; i <= fingers; i++) {
            int action = i == 1 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_POINTER_DOWN | ((i - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            window.dispatchTouchEvent(fingers(action, i));
        }
        // One move with all fingers, then the hold lasts for run(millis). The up carries a single
        // pointer and ends the gesture.
        window.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, fingers));
        run(millis);
        window.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 1));
    }

    static MotionEvent fingers(int action, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Fingers sit 50 px apart on the row y = 300, starting at x = 40. For four fingers x
            // is 40, 90, 140 and 190.
            coords[i].x = 40 + 50 * i;
            coords[i].y = 300;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The pointers come from the arrays, x and y
        // precision are 1, and every other field, the source included, is 0.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Holds the power-mode fingers, fills the login dialog and submits it. */
    protected void logIn(String email, String password) {
        hold(host, 4, 2500);
        // Takes the latest dialog as the login AlertDialog, with the email in the first EditText
        // and the password in the second.
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = shown(login.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(email);
        fields.get(1).setText(password);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the sign-in request a second to finish; callers check the outcome themselves.
        run(1000);
    }

    /** The power-mode bubble, after it has been laid out on the current activity. */
    protected BubbleLayout bubble() {
        Activity current = ActivityTracker2.getInstance().getCurrentActivity();
        // Looks on whichever activity is current, since the bubble follows the screen. The wait is
        // not asserted, so a missing bubble fails at get(0).
        runUntil(() -> !shown(current.getWindow().getDecorView(), BubbleLayout.class).isEmpty(), 3000);
        return shown(current.getWindow().getDecorView(), BubbleLayout.class).get(0);
    }

    protected void tapBubble() {
        tap(bubble().getMainBubbleView());
        run(500);
    }

    protected static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is not an AlertDialog or no longer shows, so callers can
        // poll for the next one.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Taps the list item of the showing dialog whose text starts with the given text. */
    protected void choose(String item) {
        // Polls up to 5 s for a showing dialog. If none appears, dialog() returns null and the
        // next line throws.
        runUntil(() -> dialog() != null, 5000);
        AlertDialog dialog = dialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on a prefix of the adapter item's string, so an item with more text after
            // the label is still found; the first match wins.
            if (String.valueOf(list.getAdapter().getItem(i)).startsWith(item)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                run(500);
                return;
            }
        }
        throw new AssertionError("no item " + item + " in the dialog");
    }

    /** The shown text view under the root with exactly that text. */
    protected static TextView textView(View root, String text) {
        for (TextView view : shown(root, TextView.class)) {
            // contentEquals compares the characters of whatever CharSequence the view holds,
            // styled or not.
            if (text.contentEquals(view.getText())) return view;
        }
        throw new AssertionError("no " + text + " in " + texts(root));
    }

    /** Clicks the shown view with that text, or its nearest parent that takes clicks. */
    protected void click(View root, String text) {
        View target = textView(root, text);
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
        target.performClick();
        run(500);
    }

    /** The texts shown under the view, e.g. a dialog's or the panel's. */
    protected static String texts(View root) {
        StringBuilder all = new StringBuilder();
        // Every text ends in '|', so searching for '|' + text + '|' matches one whole text, and an
        // empty view adds an empty segment such as '||'.
        for (TextView text : shown(root, TextView.class)) all.append(text.getText()).append('|');
        return all.toString();
    }

    /**
     * The activity the SDK asked the host to start, in front of the host as Android would put it.
     * The host keeps the instrumentation of the test that launched it, which records the start.
     */
    protected <T extends Activity> T startedActivity(Class<T> type) {
        ShadowInstrumentation starts = Shadows.shadowOf((Instrumentation) ReflectionHelpers.getField(host, "mInstrumentation"));
        // peekNextStartedActivity checks without consuming the start. getNextStartedActivity then
        // takes the intent, so a later call sees the next start.
        assertTrue("no activity started", runUntil(() -> ReflectionHelpers.callInstanceMethod(starts, "peekNextStartedActivity") != null, 5000));
        Intent intent = ReflectionHelpers.callInstanceMethod(starts, "getNextStartedActivity");
        assertTrue(type.getName().equals(intent.getComponent().getClassName()));
        // The host is paused before the new activity is set up and stopped afterwards, the order
        // in which one activity comes in front of another.
        hostController.pause();
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        hostController.stop();
        listController = started;
        run(500);
        return started.get();
    }

    /** Signs the admin in, opens the menu and its PREVIEW & EDIT: the test-campaign list. */
    protected WMPromotionsActivity openList() {
        logIn("admin@example.com", "admin-password");
        tapBubble();
        click(host.getWindow().getDecorView(), "PREVIEW & EDIT");
        return startedActivity(WMPromotionsActivity.class);
    }

    /** Taps the campaign's row in the list, which closes it, and back on the host lets it play. */
    protected void pick(WMPromotionsActivity list, String name) {
        clickRow(list.findViewById(R.id.abbi_walk_power_mode_layout), name);
        backToHost();
        run(2000);
    }

    /** Clicks the list's row whose texts start with the given one. */
    protected void clickRow(ListView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only the laid-out children are searched, so a row scrolled out of view is not found.
            // The row's first text must equal the given text in full.
            if (texts(rows.getChildAt(i)).startsWith(text + "|")) {
                rows.performItemClick(rows.getChildAt(i), i, rows.getAdapter().getItemId(i));
                run(500);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(rows));
    }

    /** Runs and draws the window meanwhile, which animations such as the drawer's need to move on. */
    protected void frames(View window, long millis) {
        // A bitmap the size of the window is drawn once per 100 ms of run time, so 1000 ms gives
        // ten draws. A window of zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 100) {
            run(100);
            window.draw(canvas);
        }
    }

    /** Back to the host once the started activity has finished (or to close it). */
    protected void backToHost() {
        // The started activity is finished unless it already finished itself, for example after a
        // row tap. It is paused, the host is restarted and resumed, and only then is the other
        // activity stopped and destroyed.
        if (!listController.get().isFinishing()) listController.get().finish();
        listController.pause();
        hostController.restart().resume();
        listController.stop().destroy();
        run(1000);
    }
}
