/*
 * Listens to the JS bridge for one PromotionView2 and re-checks that step each time the web screen
 * changes. Bridge unloading, element visibility changes and element clicks are ignored.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.ScreenListener;
import abbi.io.abbisdk.jsbridge.WMJsBridgeInterface;

import java.util.HashMap;

public class JsBridgeCallback implements ScreenListener {
    public final PromotionView2 owner;
    public JsBridgeCallback(PromotionView2 owner){
        this.owner = owner;
    }
    @Override
    public void onBridgeUnloaded() {

    }

    @Override
    public void onScreenChanged(String url) {
        PromotionView2.refreshStep(this.owner);
    }

    @Override
    public void onElementsVisibilityChanged(HashMap elements) {

    }

    @Override
    public void onScreenElementClicked(String id) {

    }
}
