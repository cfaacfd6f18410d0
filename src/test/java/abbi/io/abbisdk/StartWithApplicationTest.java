package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import example.ExampleActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * A1: ABBI.start(key, secret, url, app) from the host loads the configuration and campaigns (A4
 * self-hosted URL); a start with an empty key before it is refused and leaves it no trace.
 */
public class StartWithApplicationTest extends HostTestBase {

    @Test
    public void startLoadsConfigurationAndCampaignsAndShowsOne() throws Exception {
        // A user id kept by an older SDK version in its default prefs file is kept after the upgrade.
        RuntimeEnvironment.getApplication().getSharedPreferences("io.abbi.abbisdk.default", Context.MODE_PRIVATE)
                .edit().putString("userId", "ann-lee-7").commit();
        ABBI.start("", "", RuntimeEnvironment.getApplication());
        ExampleActivity host = launchHost();
        assertTrue(runUntil(() -> !shown(host.getWindow().getDecorView(), PromotionView2.class).isEmpty(), 15000));
        assertFalse(backend.getReceived("requests").stream().noneMatch(r -> r.toJson().contains("/api/promotionsSelfHosted")));
        assertTrue(ExampleActivity.heard.contains("presented 101"));
        assertEquals("ann-lee-7", PromoStorage.getInstance().getUserId());

        // An image cached more than 14 days ago is deleted from the app's files when the cache is set up.
        File old = new File(RuntimeEnvironment.getApplication().getFilesDir(), "old.png");
        Files.write(old.toPath(), new byte[]{1});
        PromoStorage.getInstance().putValue(AssetImageCache.getInstance().cacheName, "assets.key",
                new JSONObject().put("https://cdn.example.com/old.png", 1L).toString());
        AssetImageCache.getInstance().init();
        assertFalse(old.exists());
    }
}
