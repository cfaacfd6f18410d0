/*
 * Main-thread task for a change in app foreground state. When the app has left the foreground and
 * the preview bar is showing, the bar is dismissed; returning to the foreground does nothing.
 */
package abbi.io.abbisdk;

class PreviewRefreshTask implements Runnable {
    private final PromotionPreviewScreen owner;
    private final boolean foreground;

    PreviewRefreshTask(PromotionPreviewScreen owner, boolean foreground) {
        this.owner = owner;
        this.foreground = foreground;
    }

    @Override
    public void run() {
        if (!foreground && owner.previewView != null && owner.previewView.isShown()) {
            owner.previewView.dismiss();
        }
    }
}
