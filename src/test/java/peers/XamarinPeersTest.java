package peers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XamarinPeersTest {
    private static final String CONTEXT = "Android.Content.Context, Mono.Android";
    private static final String ATTRS = CONTEXT + ":Android.Util.IAttributeSet, Mono.Android";
    private static final String STYLE = ATTRS + ":System.Int32, mscorlib";

    private final Context context = RuntimeEnvironment.getApplication();

    private void checkRenderer(Class<? extends View> type, String managedType) throws Exception {
        Class.forName(type.getName(), true, type.getClassLoader());
        long registered = Runtime.getRegistrations().stream()
                .filter(r -> r.peerClass == type && r.managedType.equals(managedType)).count();
        assertEquals(managedType + " registered once", 1, registered);

        View[] views = {
                type.getConstructor(Context.class).newInstance(context),
                type.getConstructor(Context.class, android.util.AttributeSet.class).newInstance(context, null),
                type.getConstructor(Context.class, android.util.AttributeSet.class, int.class).newInstance(context, null, 0)};
        String[] signatures = {CONTEXT, ATTRS, STYLE};
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            List<TypeManager.Activation> mine = TypeManager.getActivations().stream()
                    .filter(a -> a.instance == view).collect(Collectors.toList());
            assertEquals(1, mine.size());
            assertEquals(managedType, mine.get(0).managedType);
            assertEquals(signatures[i], mine.get(0).signature);
            assertSame(context, mine.get(0).arguments[0]);
            assertEquals(i + 1, mine.get(0).arguments.length);
        }
    }

    @Test
    public void renderersRegisterOnceAndActivateOnlyTheirOwnPeer() throws Exception {
        String common = "Common.UI.Droid.CustomControlRenderers.";
        String impact = "RealTime.Droid.CustomControlRenderers.";
        checkRenderer(fenrozo.GradientPageRenderer.class, common + "GradientPageRenderer, Common.UI.Droid");
        checkRenderer(fenrozo.ExtendedWebViewRenderer.class, common + "ExtendedWebViewRenderer, Common.UI.Droid");
        checkRenderer(fenrozo.ScrollViewContentRenderer.class, common + "ScrollViewContentRenderer, Common.UI.Droid");
        checkRenderer(fenrozo.ToggleControlRenderer.class, common + "ToggleControlRenderer, Common.UI.Droid");
        checkRenderer(fenrozo.VersionLabelRenderer.class, common + "VersionLabelRenderer, Common.UI.Droid");
        checkRenderer(customcontrolrenderers.ExtendedLabelRenderer.class, common + "ExtendedLabelRenderer, Common.UI.Droid");
        checkRenderer(fenrozo.ExtendedCarouselPageRenderer.class, common + "ExtendedCarouselPageRenderer, Common.UI.Droid");
        checkRenderer(fenrozo.BaseExtendedMasterDetailPageRenderer.class, common + "BaseExtendedMasterDetailPageRenderer, Common.UI.Droid");
        checkRenderer(brivovex.HomeCarouselPageRenderer.class, impact + "HomeCarouselPageRenderer, Impact");
        checkRenderer(brivovex.HomeFramePanelViewRenderer.class, impact + "HomeFramePanelViewRenderer, Impact");
        checkRenderer(brivovex.HomeMasterDetailPageRenderer.class, impact + "HomeMasterDetailPageRenderer, Impact");
    }

    @Test
    public void mainActivityRegistersItsSixLifecycleHandlers() throws Exception {
        Class.forName("draretor.BaseMainActivity");
        Runtime.Registration registration = Runtime.getRegistrations().stream()
                .filter(r -> r.peerClass == draretor.BaseMainActivity.class).findFirst().get();
        assertEquals("Common.Droid.BaseMainActivity, Common.Droid", registration.managedType);
        List<String> handlers = java.util.Arrays.stream(registration.methods.split("\n"))
                .filter(s -> !s.isEmpty()).map(s -> s.substring(0, s.indexOf(':'))).collect(Collectors.toList());
        assertEquals(List.of("n_onRequestPermissionsResult", "n_onLowMemory", "n_onWindowFocusChanged",
                "n_onCreate", "n_onNewIntent", "n_onResume"), handlers);
    }
}
