/*
 * Starts the SDK twice under managed restrictions, once in the first @Before, and keeps the
 * results in static fields for the tests. The first start runs under a policy that disables the
 * SDK, and the test records the backend's request count and whether the SDK reports itself
 * started. The policy is then replaced by one that names an organisation, and a signed-in
 * Salesforce user record is set. The jobs app is then started and run until a users update carries
 * that user. The tests then inspect the users bodies the backend received and the queries made
 * through SalesforceSDKManager.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import backend.BackendStandIn;

import com.salesforce.androidsdk.app.SalesforceSDKManager;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * B34, B35: what the host's device and app bring: managed restrictions (first the SDK disabled by
 * policy, then an organisation id) and a signed-in Salesforce user whose fields the jobs-b app
 * asks for (sf_vars).
 */
public class HostEnvironmentTest extends CampaignJobsTestBase {
    static int requestsWhileDisabled = -1;
    /**
     * Read from SdkCore.started right after the disabled start, and expected to be false.
     */
    static boolean startedWhileDisabled;

    @Before
    public void startUnderPolicies() throws Exception {
        if (requestsWhileDisabled >= 0) return;
        RestrictionsManager restrictions = (RestrictionsManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle policy = new Bundle();
        policy.putBoolean("wmSDKDisabled", true);
        Shadows.shadowOf(restrictions).setApplicationRestrictions(policy);
        startSdk(backend.getBaseUrl());
        // Counts every request the backend has received, so any request made during the disabled
        // start shows up here.
        requestsWhileDisabled = backend.getReceived("requests").size();
        startedWhileDisabled = SdkCore.started;

        // A new Bundle replaces the whole policy, so the disabling flag no longer applies to the
        // second start.
        policy = new Bundle();
        policy.putString("wmSDKOrg", "org-7");
        Shadows.shadowOf(restrictions).setApplicationRestrictions(policy);
        // The user record is set before the jobs app starts, so a signed-in user already exists
        // when the SDK asks for user fields.
        SalesforceSDKManager.userRecord = new JSONObject().put("Id", "005X").put("Department", "Sales");
        startJobsApp();
        // Waits up to 8 s for a users update carrying user_id 005X, then runs 2 s more so that
        // later updates arrive as well.
        runUntil(() -> users().stream().anyMatch(u -> "005X".equals(u.get("user_id"))), 8000);
        run(2000);
    }

    private static List<Map<String, Object>> users() {
        return backend.getReceived("users").stream().map(BackendStandIn.Record::bodyMap)
                .collect(java.util.stream.Collectors.toList());
    }

    /** Whether some users update sent this attribute. */
    private static boolean sent(String attribute, String value) {
        // Looks only inside each body's __attributes__ map; the organisation is also checked at
        // the top level of every body in b34.
        return users().stream().anyMatch(u -> value.equals(((Map<?, ?>) u.get("__attributes__")).get(attribute)));
    }

    @Test
    public void b34_managedRestrictionsDisableTheSdkOrNameTheOrganisation() {
        assertEquals(0, requestsWhileDisabled);
        assertFalse(startedWhileDisabled);
        assertTrue(sent("wmSDKOrg", "org-7"));
        // allMatch requires every users update to carry the organisation, not only some of them.
        assertTrue(users().stream().allMatch(u -> "org-7".equals(u.get("wmSDKOrg"))));
    }

    @Test
    public void b35_salesforceUserFieldsBecomeUserAttributes() {
        // the app's attributes without a plugin of their own, or with app_api, are asked for
        assertEquals(List.of("SELECT ID, plan, Department FROM User WHERE id='005X'"), SalesforceSDKManager.queries);
        assertTrue(sent("Department", "Sales"));
        assertTrue(users().stream().anyMatch(u -> "005X".equals(u.get("user_id"))));
    }
}
