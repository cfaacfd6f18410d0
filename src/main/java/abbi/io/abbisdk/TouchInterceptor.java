/*
 * Callback told of a mapped view's touch; returning true can consume it.
 */
package abbi.io.abbisdk;

import android.view.View;

public interface TouchInterceptor {
    boolean onMappedViewTouch(View view, int x, int y, boolean isInside);
}
