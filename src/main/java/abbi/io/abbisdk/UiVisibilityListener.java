/*
 * Calls refreshFullscreen on the owning client each time the custom view's system UI visibility
 * changes, so fullscreen is applied again.
 */
package abbi.io.abbisdk;

import android.view.View;

public class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final VideoChromeClient owner;

    public UiVisibilityListener(VideoChromeClient owner) {
        this.owner = owner;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        VideoChromeClient.refreshFullscreen(owner);
    }
}
