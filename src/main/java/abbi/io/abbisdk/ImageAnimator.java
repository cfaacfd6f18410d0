/*
 * Background loop that steps a view's frame loader through every frame and restyles each frame
 * when the view's style has a corner radius or stroke. It posts the view's updater to its
 * main-thread handler and sleeps for each frame's delay in between. It repeats while the view
 * stays loaded and the loop count allows.
 */
package abbi.io.abbisdk;

public class ImageAnimator implements Runnable {

    public final RemoteImageView view;

    public ImageAnimator(RemoteImageView parent) { view = parent; }

    @Override
    public void run()
    {
        int n = RemoteImageView.getLoader(view).getFrameCount();
        int repeat = RemoteImageView.getLoader(view).getLoopCount();

        int idx = 0;
        // a loop count of 0 keeps animating for as long as the view is loaded
        do {
            for (int i = 0; i < n; ++i) {
                RemoteImageView.getLoader(view).advance();
                RemoteImageView.setImage(view, RemoteImageView.getLoader(view).getCurrentFrame());

                if ((RemoteImageView.getImage(view) != null) &&
                        (RemoteImageView.getDataSource(view) != null) &&
                        ((RemoteImageView.getDataSource(view).getRadius() > 0) || (RemoteImageView.getDataSource(view).getStrokeWidth() > 0))) {
                    RemoteImageView.setImage(view, PromotionViewFactory.applyStyle(RemoteImageView.getImage(view), RemoteImageView.getDataSource(view)));
                }

                int delay = RemoteImageView.getLoader(view).getFrameDelay(i);
                // The bitmap reaches the screen only through the updater posted to the main-thread
                // handler, because Android views may only be changed on that thread.
                RemoteImageView.getHandler(view).post(view.imageUpdater);

                try { Thread.sleep(delay); } catch (Exception ex) { SdkLogger.error(ex.getMessage());  };
            }

            // Passes are counted after each full run of frames. With a loop count of 2, the check
            // allows idx 1 and 2, so the frames play three times.
            ++idx;
        }
        while (RemoteImageView.isLoaded(view) && ((repeat == 0) || (idx <= repeat)));
    }
}
