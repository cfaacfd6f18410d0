/*
 * Drives one long scenario in a shared setup, then checks in separate tests what the SDK reported
 * and drew along the way. The setup stores what it observes in static fields, and only the first
 * test to run performs it, so every test reads the same events, logs and views. Each step waits
 * with run or runUntil, letting queued work and backend traffic finish before the next lifecycle
 * change.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import backend.BackendStandIn;
import example.ExampleActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * B6, B7, B32, B33, B36: with SDK logs switched on and campaign 201 on the host's screen, the user
 * opens another screen and comes back, turns the device, a thread of the app crashes, then the
 * user leaves the app and returns.
 */
public class AppLifecycleTest extends CampaignJobsTestBase {
    static View shoutOutBefore;
    static View shoutOutAfter;
    static int screenWidthAfter;
    /**
     * The handler filling this list is installed before the SDK starts, so a count of one shows
     * the crash was passed on exactly once.
     */
    static final List<Throwable> crashesPassedOn = new ArrayList<>();

    @Before
    public void useTheApp() {
        // JUnit makes a new instance per test, but static fields persist, so later tests reuse the
        // first setup's results and the scenario is not replayed.
        if (shoutOutBefore != null) return;
        // the app's own crash handler, which the SDK's must call in turn
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashesPassedOn.add(e));
        ABBI.setFlag(1739);
        startSdk(backend.getBaseUrl());
        ActivityController<ExampleActivity> main = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Waits up to 20 seconds for exactly one PromotionView2 on the screen before recording it
        // as the view from before the turn.
        runUntil(() -> shown(main.get().getWindow().getDecorView(), PromotionView2.class).size() == 1, 20000);
        shoutOutBefore = shown(main.get().getWindow().getDecorView(), PromotionView2.class).get(0);
        // another screen and back
        main.pause();
        // Pausing the main screen, starting the other, then stopping the main screen follows
        // Android's order for moving between activities, the path b6 expects to see reported.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        main.stop();
        run(2000);
        other.pause();
        main.restart().resume();
        other.stop().destroy();
        run(2000);
        // the device turns
        RuntimeEnvironment.setQualifiers("+land");
        main.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration()).visible();
        ABBI.getApp().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        View root = main.get().getWindow().getDecorView();
        runUntil(() -> shown(root, PromotionView2.class).size() == 1, 5000);
        shoutOutAfter = shown(root, PromotionView2.class).get(0);
        // The width is read after the redraw, so b36 can compare it with the widths of the old and
        // new views.
        screenWidthAfter = root.getWidth();
        // a thread of the app crashes
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "worker-1");
        crashing.start();
        try {
            // The join caps the wait at five seconds; the thread ends as soon as its exception has
            // been handled.
            crashing.join(5000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // the app goes to the background and comes back
        main.pause().stop();
        run(2000);
        main.start().resume();
        // Setup ends only after the foreground event is reported, which b7 relies on.
        runUntil(() -> !events("app_entered_fg").isEmpty(), 5000);
    }

    @Test
    public void b6_eachScreenTheUserEntersIsReportedAsAViewTransition() {
        List<String> path = events("view_transition").stream().map(e -> e.get("from_view") + ">" + e.get("to_view"))
                .collect(Collectors.toList());
        assertTrue(path.toString(), path.containsAll(List.of("ExampleActivity>Activity", "Activity>ExampleActivity")));
    }

    @Test
    public void b7_theSessionStartsOnceAndReportsLeavingAndComingBack() {
        assertEquals(1, events("session_started").size());
        List<Map<String, Object>> left = events("app_entered_bg");
        List<Map<String, Object>> back = events("app_entered_fg");
        assertEquals(1, left.size());
        assertEquals(1, back.size());
        // Equal session ids show that leaving and returning kept the same session.
        assertEquals(left.get(0).get("session_id"), back.get(0).get("session_id"));
    }

    @Test
    public void b32_anUncaughtExceptionIsReportedThenPassedToTheAppsHandler() {
        List<BackendStandIn.Record> logs = backend.getReceived("logs");
        assertEquals(1, logs.size());
        Map<String, Object> log = logs.get(0).bodyMap();
        assertEquals("java.lang.IllegalStateException", log.get("msg_type"));
        assertEquals("boom", log.get("msg_name"));
        assertTrue(String.valueOf(log.get("thread")).contains("worker-1"));
        assertEquals(1, crashesPassedOn.size());
    }

    @Test
    public void b33_debugLogsAreWrittenToTheLogFileWhenTheAppLeaves() throws Exception {
        File file = new File(ABBI.getApp().getFilesDir(), "WMLogger.txt");
        // The file may appear only after the app leaves, so the test waits up to three seconds
        // before reading it.
        runUntil(file::exists, 3000);
        String log = new String(Files.readAllBytes(file.toPath()));
        assertTrue(log.contains("SDK is enabled. Start gathering data.."));
    }

    @Test
    public void b36_theCampaignIsDrawnAgainForTheTurnedScreen() {
        assertNotSame(shoutOutBefore, shoutOutAfter);
        // The landscape screen is wider than the portrait view was, and the new view spans its
        // full width.
        assertTrue(screenWidthAfter > shoutOutBefore.getWidth());
        assertEquals(screenWidthAfter, shoutOutAfter.getWidth());
        assertTrue(ExampleActivity.heard.stream().filter("presented 201"::equals).count() >= 1);
    }
}
