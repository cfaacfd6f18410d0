/*
 * Drives the SDK from outside the host in two ways. First it launches the host activity with view
 * intents that carry SDK deep links and notes the attribute, goal and trigger each one causes.
 * Second it plays the web page's side of the bridge. Robolectric's WebView runs no script, so the
 * test reads what the SDK evaluated, answers each evaluateJavascript callback itself, and posts
 * the page's message through the port the SDK created. The notes go into the shared seen map, and
 * the three tests compare them.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebMessage;
import android.webkit.WebView;

import example.ExampleActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebMessagePort;
import org.robolectric.shadows.ShadowWebView;

/**
 * B29: SDK deep links that open the host; B30a, B30: the bridge scripts of the configuration and
 * the bridge into a web view of the host, the page's side played through Robolectric's WebView
 * (it runs no JavaScript: the test answers the SDK's calls and posts the page's messages).
 */
public class DeepLinkWebBridgeTest extends KindsAppTestBase {

    /**
     * Builds a fresh ExampleActivity whose intent carries the link as its data and takes it
     * through setup to resumed; the 2 s run then lets the SDK act on the link.
     */
    private ActivityController<ExampleActivity> open(String link) {
        ActivityController<ExampleActivity> screen = Robolectric.buildActivity(ExampleActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        run(2000);
        return screen;
    }

    /**
     * Stays null until a link of this app sets the "plan" attribute.
     */
    private static Object plan() {
        return UserData.getInstance().getUserAttributes().getAttribute("plan");
    }

    @Override
    protected void scenario() {
        // This link names a different app key, and b29 expects the attribute to stay null.
        open("com.walkme.other-app-key://sdk/set_user_attribute?plan=bronze");
        note("link of another app", plan());
        open("com.walkme.kinds-app-key://sdk/set_user_attribute?plan=silver");
        note("attribute link", plan());
        // Drains earlier listener lines so that the "trigger link" note holds only what that link
        // caused.
        heard();
        ActivityController<ExampleActivity> goal = open("com.walkme.kinds-app-key://sdk/send_goal/deep_goal?from=link");
        // The same activity, still holding the same intent, is stopped and resumed; b29 expects
        // deep_goal to be sent exactly once, so the resume must not run the link's action again.
        goal.pause().stop().restart().start().resume();
        run(2000);
        note("goal link", events("goal").stream().map(e -> e.get("goal_id")).collect(Collectors.toList()));
        open("com.walkme.kinds-app-key://sdk/trigger_campaign/welcome");
        note("trigger link", heard());
        ABBI.dismissCampaign();
        run(1000);

        note("scripts stored", SdkPreferences.readContent(host, "wm_js_native_bridge_android"));
        ActivityController<ExampleActivity> hybrid = Robolectric.buildActivity(ExampleActivity.class).setup();
        ABBI.setFlag(ABBIFlags.DEBUG.getValue());
        WebView page = new WebView(hybrid.get());
        ((ViewGroup) hybrid.get().findViewById(R.id.login_button).getParent()).addView(page);
        ShadowWebView web = Shadows.shadowOf(page);
        // The first bridge check is given up to 10 s to show up in the web view's last evaluated
        // script.
        runUntil(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("isBridgeLoaded"), 10000);
        note("first call", web.getLastEvaluatedJavascript());
        note("javascript on", page.getSettings().getJavaScriptEnabled());
        // Answering "false" leads the SDK to inject the stored scripts, which the next wait
        // detects by their "standIn" text before the SDK checks for the bridge again.
        answer(web, "false");
        runUntil(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("standIn"), 5000);
        note("injected", web.getLastEvaluatedJavascript());
        runUntil(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("isBridgeLoaded"), 5000);
        // Answering "true" this time leads the SDK to create a message channel, which the wait
        // below detects as a created port pair.
        answer(web, "true");
        runUntil(() -> !web.getCreatedPorts().isEmpty(), 5000);
        // The second port of the first created pair is taken as the page's end of the channel.
        RoboWebMessagePort pagePort = web.getCreatedPorts().get(0)[1];
        run(1000);
        pagePort.postMessage(new WebMessage("{\"handler\":\"onScreenChange\",\"data\":\"https://shop.example/cart\"}"));
        run(2000);
        List<Object> views = events("view_transition").stream().map(e -> e.get("to_view")).collect(Collectors.toList());
        // This fails when no view_transition event has arrived, because it reads the last element
        // of the list.
        note("web screen", views.get(views.size() - 1));
    }

    @SuppressWarnings("unchecked")
    private void answer(ShadowWebView web, String value) {
        ((ValueCallback<String>) web.getLastEvaluatedJavascriptCallback()).onReceiveValue(value);
        run(500);
    }

    @Test
    public void b29DeepLinksOfThisAppRunTheirActionOnce() {
        assertEquals(null, seen.get("link of another app"));
        assertEquals("silver", seen.get("attribute link"));
        assertEquals(List.of("deep_goal"), seen.get("goal link"));
        assertTrue(seen.get("trigger link").toString(), ((List<?>) seen.get("trigger link")).contains("presented 203"));
    }

    @Test
    public void b30aBridgeScriptsOfTheConfigurationAreStored() {
        // The stored content must match this text exactly, including the trailing newline.
        assertEquals("var standInNativeBridge = true;\n", seen.get("scripts stored"));
    }

    @Test
    public void b30BridgeInjectsItsScriptsAndTakesTheWebScreenFromThePage() {
        assertEquals(true, seen.get("javascript on"));
        assertTrue(seen.get("injected").toString(), seen.get("injected").toString().contains("standInNativeBridge"));
        assertTrue(seen.get("web screen").toString(), seen.get("web screen").toString().contains("shop.example"));
    }
}
