/*
 * Base for callbacks that hand a loaded bitmap to an object held only weakly, so a pending load
 * does not keep that object alive; getTarget returns null once the object has been collected, and
 * subclasses meet that case in onBitmapLoaded.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

/**
 * Image target that holds a weak reference of its target object
 */
public abstract class ImageViewTarget {
    public final WeakReference targetRef;

    public ImageViewTarget(Object view) {
        targetRef = new WeakReference(view);
    }

    /**
     * Return the target instance
     *
     * @return target object, or null if it was collected
     */
    public Object getTarget() {
        return targetRef.get();
    }

    /**
     * Callback to notify the target when the bitmap has been loaded
     *
     * @param bitmap loaded bitmap
     */
    public abstract void onBitmapLoaded(Bitmap bitmap);
}
