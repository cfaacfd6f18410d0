/*
 * Forwards clicks on a RemoteImageView to that view's CTA listener. The listener is read afresh on
 * every click, and it receives the image view rather than the clicked view.
 */
package abbi.io.abbisdk;

import android.view.View;

public class RemoteImageClickListener implements View.OnClickListener {

    public final RemoteImageView view;

    public RemoteImageClickListener(RemoteImageView parent) { view = parent; }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (RemoteImageView.getCtaListener(view) != null) {
            RemoteImageView.getCtaListener(view).onCtaLoaded(view);
        }
    }
}
