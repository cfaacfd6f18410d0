/*
 * Provides helpers for power-mode tests on the example host. launch starts the SDK with the
 * capture app and sets up the host, and signIn adds the five-finger hold and the login dialog. The
 * other helpers find and press views, dialog items and list rows, then wait a fixed time with run
 * so the SDK's posted work settles. open and close reproduce Android's switch to and from another
 * activity around hostController, and received turns backend records into JSON strings for
 * contains checks. Calls follow the screens: signIn before menu, and open before close.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStandIn;
import example.ExampleActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The power-mode jobs C14-C26 start from a signed-in admin on the example host: the app
 * capture-app-key of the stand-in (its captured elements, screens and goals), started through a
 * proxy gateway so that the admin calls reach the stand-in too. A tall screen keeps whole lists
 * laid out.
 */
@Config(qualifiers = "h3000dp")
public abstract class CaptureAdminBase extends HostTestBase {
    /**
     * Kept so open and close can pause, stop and restart the host around another activity.
     */
    protected ActivityController<ExampleActivity> hostController;
    protected ExampleActivity host;

    /** Starts the SDK with the capture app and brings up the host's main screen. */
    protected void launch() {
        WMStartOptions options = new WMStartOptions("capture-app-key", "capture-app-secret", RuntimeEnvironment.getApplication());
        options.setSelfHostedURL(backend.getBaseUrl());
        options.setProxyGatewayURL(backend.getBaseUrl() + "/gateway");
        startBeforeHost(options);
        hostController = Robolectric.buildActivity(ExampleActivity.class).setup();
        host = hostController.get();
    }

    /** Launches, holds five fingers on the app for the power-mode sign-in and logs in as the admin. */
    protected void signIn() {
        launch();
        // Waits for the first power-mode screen, then 1 s more before the gesture.
        runUntil(() -> screen() instanceof PowerModePresenter, 15000);
        run(1000);
        hold(host);
        // After the 3.5 s the screen in front must be the login one; the cast throws
        // ClassCastException otherwise.
        run(3500);
        ExitEvent login = (ExitEvent) screen();
        login.emailInput.setText("admin@example.com");
        login.passwordInput.setText("admin-password");
        // The positive button of the latest dialog submits the typed credentials.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> screen() instanceof PowerModeMenu, 10000);
    }

    /** The power-mode screen in front. */
    protected static SdkHostController screen() {
        // Returns null while power mode has no host yet, so polls made before it exists see null
        // instead of throwing.
        ActivityHost host = PowerModeManager.getInstance().getHost();
        return host != null ? host.getCurrentScreen() : null;
    }

    protected static AlertDialog dialog() {
        // Robolectric's most recently shown dialog; the cast fails if it is not an AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The power-mode gesture: five fingers held still on the app's window. */
    protected static void hold(Activity activity) {
        // Five pointers with ids 0 to 4, at x 10, 30, 50, 70 and 90 and y 100.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[5];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[5];
        for (int i = 0; i < 5; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 + 20 * i;
            coords[i].y = 100;
        }
        long now = SystemClock.uptimeMillis();
        // A single ACTION_MOVE carrying all five pointers, sent through the window callback so it
        // goes where the activity's touches go.
        activity.getWindow().getCallback().dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A tap on the view at its (x, y). */
    protected void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time and spot, in the view's own coordinates, followed by 500 ms
        // for the handlers.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        run(500);
    }

    /** A tap on the power-mode bubble. */
    protected void tapBubble() {
        BubbleLayout bubble = PowerModeManager.getInstance().getHost().getOverlay().getBubbleView();
        Rect hit = new Rect();
        // getHitRect gives the rect in the bubble layout's coordinates, so its centre is the spot
        // to tap on that layout.
        bubble.getMainBubbleView().getHitRect(hit);
        tap(bubble, hit.centerX(), hit.centerY());
    }

    /** Taps a menu button of the power-mode panel, which a tap on the bubble opens. */
    protected void menu(String button) {
        tapBubble();
        // The opened panel is searched under the host's decor view.
        click(host.getWindow().getDecorView(), button);
    }

    /** Clicks the shown view with that text, or its nearest clickable parent. */
    protected void click(View root, String text) {
        for (TextView view : shown(root, TextView.class)) {
            // contentEquals compares characters, so styled texts match too; the first match in
            // shown order wins.
            if (text.contentEquals(view.getText())) {
                View target = view;
                // Climbs to the nearest parent with a click listener; with none, the topmost View
                // parent is clicked.
                while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                run(500);
                return;
            }
        }
        // The failure message lists every text shown, to make the miss plain.
        throw new AssertionError("no " + text + " shown in " + texts(root));
    }

    /** The texts shown under the root, in order. */
    protected static List<String> texts(View root) {
        return shown(root, TextView.class).stream().map(view -> view.getText().toString()).collect(Collectors.toList());
    }

    /** Picks the item with that label in the list of the dialog on screen. */
    protected void choose(String label) {
        ListView items = dialog().getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are cast to CharSequence and compared by content; the first matching position
            // is clicked through the dialog's shadow.
            if (label.contentEquals((CharSequence) items.getItemAtPosition(i))) {
                Shadows.shadowOf(dialog()).clickOnItem(i);
                run(500);
                return;
            }
        }
        throw new AssertionError("no " + label + " in the dialog");
    }

    /** Picks the row of the list whose item's name is the given one. */
    protected void pick(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((ScreenObject) list.getItemAtPosition(i)).getName())) {
                // getChildAt(i) is the row of position i only while the list starts at its first
                // row and every row has a view.
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Robolectric only records startActivity: the activity the SDK started comes up over the host here. */
    protected <T extends Activity> ActivityController<T> open(Class<T> type) {
        // The SDK's startActivity is only recorded, so this waits up to 5 s for that record and
        // then takes its intent.
        runUntil(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null, 5000);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        // Pausing the host, setting up the new activity and then stopping the host follows the
        // order Android uses when one activity covers another.
        hostController.pause();
        ActivityController<T> opened = Robolectric.buildActivity(type, intent).setup();
        hostController.stop();
        run(1000);
        return opened;
    }

    /** The opened activity finished (or was left): the host comes back to the front. */
    protected void close(ActivityController<? extends Activity> opened) {
        // The reverse of open: the covering activity pauses, the host restarts and resumes, and
        // only then is the other one stopped and destroyed.
        opened.pause();
        hostController.restart().resume();
        opened.stop().destroy();
        run(1000);
    }

    /** What the stand-in recorded of a kind (captures, uploads ...), as JSON lines. */
    protected static List<String> received(String kind) {
        // Each record becomes one JSON line, so tests can check fields with plain contains.
        return backend.getReceived(kind).stream().map(BackendStandIn.Record::toJson).collect(Collectors.toList());
    }
}
