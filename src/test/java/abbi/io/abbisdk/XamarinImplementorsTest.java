package abbi.io.abbisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import mono.abbi.io.abbisdk.ABBI_WMCampaignActionListenerImplementor;
import mono.abbi.io.abbisdk.ABBI_WMCampaignInfoListenerImplementor;
import mono.abbi.io.abbisdk.WMListeners_WMAnalyticsListenerImplementor;
import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;

/**
 * D10-D12: each binding implementor registers its managed type with its native methods once, and
 * activates a managed peer for each instance of its own class (not for a subclass's).
 */
public class XamarinImplementorsTest {

    private static void check(Class<?> type, String managedType, String... methods) throws Exception {
        Class.forName(type.getName(), true, type.getClassLoader());
        List<Runtime.Registration> mine = Runtime.getRegistrations().stream()
                .filter(r -> r.peerClass == type).collect(Collectors.toList());
        assertEquals(1, mine.size());
        assertEquals(managedType, mine.get(0).managedType);
        assertArrayEquals(methods, Arrays.stream(mine.get(0).methods.split("\n"))
                .map(m -> m.substring(0, m.indexOf(':'))).toArray());

        Object peer = type.getConstructor().newInstance();
        List<TypeManager.Activation> activations = TypeManager.getActivations().stream()
                .filter(a -> a.instance == peer).collect(Collectors.toList());
        assertEquals(1, activations.size());
        assertEquals(managedType, activations.get(0).managedType);
        assertEquals("", activations.get(0).signature);
        assertEquals(0, activations.get(0).arguments.length);
    }

    @Test
    public void implementorsRegisterAndActivateTheirManagedPeers() throws Exception {
        check(ABBI_WMCampaignInfoListenerImplementor.class,
                "Abbi.IO.Abbisdk.ABBI+IWMCampaignInfoListenerImplementor, WalkMeXamarinAndroidBinding",
                "n_onCampaignAction", "n_onCampaignDismissed", "n_onCampaignPresented");
        check(ABBI_WMCampaignActionListenerImplementor.class,
                "Abbi.IO.Abbisdk.ABBI+IWMCampaignActionListenerImplementor, WalkMeXamarinAndroidBinding",
                "n_onActionCompleted");
        check(WMListeners_WMAnalyticsListenerImplementor.class,
                "Abbi.IO.Abbisdk.WMListeners+IWMAnalyticsListenerImplementor, WalkMeXamarinAndroidBinding",
                "n_onSendAnalyticsEvent");
    }

    @Test
    public void aSubclassActivatesNoSecondPeer() {
        Object sub = new WMListeners_WMAnalyticsListenerImplementor() {
        };
        assertTrue(TypeManager.getActivations().stream().noneMatch(a -> a.instance == sub));
    }
}
