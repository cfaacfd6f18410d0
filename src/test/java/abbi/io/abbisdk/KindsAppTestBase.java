/*
 * Provides the base for tests that play a scenario once on the example host. The first @Before
 * starts the SDK with the kinds app against the backend, with requests sent through its gateway.
 * It then launches the host, waits for the campaign data fetch to finish and runs the subclass's
 * scenario. The helpers find shown views by type or exact text on the host's window, click,
 * trigger campaigns, drain listener lines and pick backend events by type. Every lookup starts
 * from the static host field, so the helpers work only after the first @Before has run.
 */
package abbi.io.abbisdk;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import backend.BackendStandIn;
import example.ExampleActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * The example host started with the stand-in's app "kinds-app-key" (every campaign kind, all but
 * the launcher shown by trigger key), all requests through the stand-in's gateway: the SDK is
 * started with that app before the host, whose own start is then ignored while its listeners are
 * still set. Robolectric renews the application, the main looper and the clock for each test
 * while the SDK's singletons stay, so a class plays its whole scenario once, in the first test,
 * and notes what it saw; each test then checks its job's notes.
 */
public abstract class KindsAppTestBase extends HostTestBase {
    protected static ExampleActivity host;
    /** What the scenario saw, by name. */
    protected static final Map<String, Object> seen = new LinkedHashMap<>();

    /** Plays the class's jobs on the host, noting what happens with {@link #note}. */
    protected abstract void scenario();

    @Before
    public void playScenarioOnce() {
        if (host != null) return;
        WMStartOptions options = new WMStartOptions("kinds-app-key", "kinds-app-secret", RuntimeEnvironment.getApplication());
        options.setSelfHostedURL(backend.getBaseUrl());
        options.setProxyGatewayURL(backend.getBaseUrl() + "/gateway");
        startBeforeHost(options);
        host = launchHost();
        // Waits up to 15 s for the campaign fetch flag to clear, so the scenario's triggers find
        // campaigns already loaded.
        runUntil(() -> !CampaignManager.getInstance().dataFetching.get(), 15000);
        scenario();
    }

    protected static void note(String name, Object value) {
        seen.put(name, value);
    }

    protected View screen() {
        return host.getWindow().getDecorView();
    }

    protected <T extends View> T shownOne(Class<T> type) {
        List<T> all = shown(screen(), type);
        // Returns the first match in depth-first order.
        return all.isEmpty() ? null : all.get(0);
    }

    /** The shown text view (a button too) with exactly that text; null when there is none. */
    protected TextView text(String text) {
        // Only an exact, case-sensitive match counts; click and other callers dereference the
        // result, so a missing text fails with a NullPointerException.
        for (TextView view : shown(screen(), TextView.class)) {
            if (text.equals(view.getText().toString())) return view;
        }
        return null;
    }

    /** Shows the campaign of that trigger key and waits for a view of the given type. */
    protected <T extends View> T trigger(String key, Class<T> type) {
        ABBI.trigger(key);
        // When no view of the type appears within 5 s, the method returns null.
        runUntil(() -> shownOne(type) != null, 5000);
        return shownOne(type);
    }

    /** Clicks the shown button with that text and lets the SDK handle it. */
    protected void click(String text) {
        // performClick runs the click listener directly, without dispatching a touch.
        text(text).performClick();
        run(1000);
    }

    /** What the host's listeners heard since the last call. */
    protected static List<String> heard() {
        List<String> lines;
        // Copying and clearing under the list's lock makes the drain a single step against other
        // code that locks the same list.
        synchronized (ExampleActivity.heard) {
            lines = new ArrayList<>(ExampleActivity.heard);
            ExampleActivity.heard.clear();
        }
        return lines;
    }

    /** The events of that type that reached the stand-in, oldest first. */
    protected static List<Map<String, Object>> events(String type) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (BackendStandIn.Record record : backend.getReceived("events")) {
            // Matches the body's "type" field exactly; records without it are skipped.
            if (type.equals(record.bodyMap().get("type"))) found.add(record.bodyMap());
        }
        return found;
    }

    /** A finger's press, moves and release at window points, through the view's window, 600 ms apart. */
    protected void touch(View view, float[]... points) {
        View root = view.getRootView();
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point presses and the last releases: three points give DOWN, MOVE, UP, two
            // give DOWN, UP, and a single point gives only DOWN, because the first test wins.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event keeps the first event's down time, and its event time is the current
            // uptime, which each run(600) has advanced.
            root.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, points[i][0], points[i][1], 0));
            run(600);
        }
    }

    /** The centre of the view in its window. */
    protected static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }
}
