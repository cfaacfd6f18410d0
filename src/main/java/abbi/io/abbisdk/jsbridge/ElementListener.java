/*
 * Per-element callbacks that the bridge routes by element key, each receiving a descriptor built
 * from the JavaScript payload and the WebView's on-screen location.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.ElementDescriptor;

public interface ElementListener {
    void onClicked(ElementDescriptor descriptor);

    void onFocusOut(ElementDescriptor descriptor);

    void onEditorAction2(ElementDescriptor descriptor);

    void onFrameChanged(ElementDescriptor descriptor);

    void onVisibilityChanged(ElementDescriptor descriptor);
}
