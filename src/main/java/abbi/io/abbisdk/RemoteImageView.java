/*
 * Image view that fetches its picture from the URL given at construction and animates it. The
 * download task passes the response stream to loadStream, which loads the frames and starts an
 * animator thread. The animator posts imageUpdater to the main-thread handler for each frame. The
 * loaded flag is cleared on detach and set again on reattach, and it controls how long the
 * animator keeps looping. Static accessors expose the fields to the helper classes.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;

public class RemoteImageView extends AppCompatImageView implements CtaSource {
    public FrameLoader loader = new FrameLoader();
    public ViewStyle dataSource;
    public Handler handler;
    public Bitmap image;

    /**
     * Volatile because the animator thread reads it while the UI thread changes it.
     */
    public volatile boolean loaded = false;
    public String promotionId = "";
    public String cta;
    public long ctaId;
    public CtaListener ctaListener = null;
    /**
     * Accessed only under this object's lock, in startAnimator and onAttachedToWindow.
     */
    private Thread animator = null;

    public final Runnable imageUpdater = new ImageUpdater(this);

    public RemoteImageView(Context context, AttributeSet attrs, ViewStyle resource, String data) {
        super(context, attrs, 0);
        dataSource = resource;
        // Bound to the main looper so that frames posted from the animator thread are applied on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper());

        ImageDownloadTask task = new ImageDownloadTask(this);
        // The download starts during construction, with data used as the image URL.
        task.execute(data);

        this.setOnClickListener(new RemoteImageClickListener(this));
    }

    public final void loadStream(InputStream data)
    {
        // Runs on the download task's background thread.
        loader.load(data, -1);
        startAnimator();
    }

    private synchronized void startAnimator()
    {
        loaded = true;
        // Setting loaded first keeps a running animator looping. A new thread is started only when
        // none exists or the previous one has finished, so a reattach never starts a second loop.
        if (animator == null || !animator.isAlive()) {
            animator = new Thread(new ImageAnimator(this));
            animator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        synchronized (this) {
            // Restarts animation only for a view whose image has loaded before; until then, the
            // download starts it.
            if (animator != null) {
                startAnimator();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flag makes the animator stop after its current pass instead of running
        // while the view is off screen.
        loaded = false;
        super.onDetachedFromWindow();
    }

    @Override
    @Nullable
    public String getCta() { return cta; }

    @Override
    public long getCtaId() {
        return ctaId;
    }

    public String getPromotionId() { return promotionId; }

    public void setCta(String value)
    {
        cta = value;
    }

    public void setCtaId(long value)
    {
        ctaId = value;
    }

    public void setCtaListener(CtaListener listener) {
        ctaListener = listener;
    }

    public void setPromotionId(String value)
    {
        promotionId = value;
    }

    // accessor methods for the helper classes

    public static Bitmap getImage(RemoteImageView view) { return view.image; }
    public static Bitmap setImage(RemoteImageView view, Bitmap value) { view.image = value; return value; }
    public static void startLoading(RemoteImageView view, InputStream data) { view.loadStream(data); }
    public static CtaListener getCtaListener(RemoteImageView view) { return view.ctaListener; }
    public static FrameLoader getLoader(RemoteImageView view) { return view.loader; }
    public static ViewStyle getDataSource(RemoteImageView view) { return view.dataSource; }
    public static Handler getHandler(RemoteImageView view) { return view.handler; }
    public static boolean isLoaded(RemoteImageView view) { return view.loaded; }
}
