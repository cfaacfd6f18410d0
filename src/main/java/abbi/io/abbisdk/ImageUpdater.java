/*
 * Main-thread runnable that shows a view's current bitmap, skipping a null bitmap or one already
 * recycled, which could not be drawn.
 */
package abbi.io.abbisdk;

public class ImageUpdater implements Runnable {

    public final RemoteImageView view;

    public ImageUpdater(RemoteImageView parent) { view = parent; }

    @Override
    public void run() {
        if (RemoteImageView.getImage(view) != null && !RemoteImageView.getImage(view).isRecycled()) {
            view.setImageBitmap(RemoteImageView.getImage(view));
        }
    }
}
