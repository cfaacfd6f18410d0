package example;

import static org.junit.Assert.assertFalse;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import backend.BackendStandIn;

import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Runs the example host under Robolectric against the backend stand-in and its data folder, and
 * prints what happened: `mvn -q -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        Properties settings = new Properties();
        settings.load(getClass().getClassLoader().getResourceAsStream("example.properties"));
        URL url = new URL(System.getProperty("backend.url", settings.getProperty("backend.url")));
        Path records = Paths.get("target", "example-records");
        BackendStandIn backend = BackendStandIn.start(Paths.get("stubs", "backend", "data"), url.getPort(), records);
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            for (int i = 0; i < 150; i++) {
                Thread.sleep(20);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println("== What the backend received (also in " + records + ")");
            for (BackendStandIn.Record record : backend.getReceived()) {
                System.out.println(record.toJson());
            }
            System.out.println("== What the host's listeners heard");
            synchronized (ExampleActivity.heard) {
                for (String line : ExampleActivity.heard) System.out.println(line);
            }
            List<String> onScreen = new ArrayList<>();
            collectCampaignViews(activity.getWindow().getDecorView(), onScreen);
            System.out.println("== Campaign views on screen: " + onScreen);
            assertFalse("a campaign is on screen", onScreen.isEmpty());
        } finally {
            backend.stop();
        }
    }

    private static void collectCampaignViews(View view, List<String> found) {
        if (view.getClass().getName().startsWith("abbi.io.abbisdk.PromotionView") && view.isShown()) {
            found.add(view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCampaignViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
