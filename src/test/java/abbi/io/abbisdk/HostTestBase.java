/*
 * Provides the base for the SDK tests under Robolectric. The backend serves the data folder and is
 * started lazily by the first @Before of a class. Its URL is published as a system property, and
 * the backend is stopped once the class ends. Simulated time advances only through run: each 100
 * ms step idles the main looper after a short real sleep, so background threads can finish work
 * before the looper runs its posted tasks. runUntil, tap and shown build on this to wait for
 * conditions and act on views.
 */
package abbi.io.abbisdk;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import backend.BackendStandIn;
import example.ExampleActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Runs the SDK the way the example host joins it, against the backend stand-in and its data
 * folder (stubs/backend/data). Each test class runs in a JVM of its own (see the pom), so the SDK's
 * singletons start fresh per class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    /**
     * Static so that every test of a class shares one backend; null means none has been started
     * yet.
     */
    protected static BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            // Each start records into a new temporary directory, so the records of one class do
            // not mix with another's.
            backend = BackendStandIn.start(Paths.get("stubs", "backend", "data"), 0,
                    Files.createTempDirectory("records"));
            System.setProperty("backend.url", backend.getBaseUrl());
        }
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) backend.stop();
        // Reset so that a later class starting in the same JVM would start a backend of its own.
        backend = null;
    }

    /**
     * ABBI.start, then waits until the start has run, so that the example host's own start is
     * ignored as a second one.
     */
    protected void startBeforeHost(WMStartOptions options) {
        ABBI.start(options);
        // Allows up to 30 s of simulated time for SdkCore.started to become true.
        runUntil(() -> SdkCore.started, 30000);
    }

    /** The example host's main screen, which starts the SDK with the test app. */
    protected ExampleActivity launchHost() {
        return Robolectric.buildActivity(ExampleActivity.class).setup().get();
    }

    /** Lets the SDK's threads and the main looper run for the given (simulated) time. */
    protected void run(long millis) {
        // Time runs in 100 ms steps, rounded up: run(1000) makes 10 steps with about 200 ms of
        // real sleep, and run(50) still makes one full step.
        for (long t = 0; t < millis; t += 100) {
            try {
                // The real sleep gives the SDK's own threads time to post their results before the
                // looper is idled.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs until the condition holds or the time is up; returns the condition's last value. */
    protected boolean runUntil(BooleanSupplier condition, long maxMillis) {
        // The condition is checked before each 100 ms step and once more at the end, so a value
        // that turns true in the last step still counts; with maxMillis 0 it is only evaluated.
        for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += 100) run(100);
        return condition.getAsBoolean();
    }

    /** A finger's tap on the middle of the view, through its window as a person's would come. */
    protected static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share one down time and the release is stamped 50 ms later; sent to the
        // root, they reach whatever view lies on top at that point.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The shown views of the given type under the root, depth first. */
    protected static <T extends View> List<T> shown(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // isShown also requires every ancestor to be visible and attached; a matching group is
        // still searched, so its matching children follow it in the list.
        if (type.isInstance(view) && view.isShown()) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
