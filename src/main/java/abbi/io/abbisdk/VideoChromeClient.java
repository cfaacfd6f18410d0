/*
 * A WebView chrome client that shows HTML5 fullscreen video by adding the page's custom view to
 * the current activity's decor view, hiding the system bars and letting the user's orientation
 * setting apply. onShowCustomView saves the decor's UI flags and the requested orientation, and
 * onHideCustomView puts them back, so show must run before hide for those values to mean anything.
 * While shown, a UiVisibilityListener calls enterFullscreen whenever the system bars change, which
 * resets the view's layout and the fullscreen flags. The client also supplies a blank video poster
 * and filters page permission requests.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class VideoChromeClient extends WebChromeClient {
    /**
     * The layout flags let content draw behind the system bars; the hide flags and IMMERSIVE keep
     * the status and navigation bars hidden until the user swipes.
     */
    public static final int FULLSCREEN_UI_FLAGS = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE);

    /**
     * Non-null while a fullscreen view is shown; onShowCustomView uses it to toggle, and
     * enterFullscreen uses it as its guard.
     */
    public View customView;
    public CustomViewCallback customViewCallback;
    /**
     * Saved by onShowCustomView and restored by onHideCustomView; both are 0 before any show.
     */
    public int originalUiVisibility;
    public int originalOrientation;

    /**
     * Static entry point used by UiVisibilityListener.
     */
    public static void refreshFullscreen(VideoChromeClient client) {
        client.enterFullscreen();
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        try {
            // A blank 10×10 bitmap replaces the WebView's default poster; null is returned if
            // creation fails.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            SdkLogger.info("Failed generating video poster");
        }

        return null;
    }

    @Override
    public void onHideCustomView() {
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            // With no activity or no decor view, the method returns early and the view, the
            // callback and the saved values are all kept.
            if (activity == null) {
                return;
            }

            ViewGroup decor = ViewUtils.getDecorView(activity);
            if (decor == null) {
                return;
            }

            decor.removeView(customView);
            customView = null;

            // Restore the system UI visibility flags
            decor.setSystemUiVisibility(originalUiVisibility);
            // Restore original orientation
            activity.setRequestedOrientation(originalOrientation);

            // The WebView is told that fullscreen ended; clearing the callback keeps a second hide
            // from notifying it again.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
            customViewCallback = null;

            // The final orientation is the original one, applied again after the WebView is notified.
            activity.setRequestedOrientation(originalOrientation);

        } catch (Exception e) {
            SdkLogger.info("Failed hide webview custom view");
        }
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        try {
            String[] resources = request.getResources();
            List<String> granted = new ArrayList<>();
            if (resources != null) {
                for (String resource : resources) {
                    // Every resource except camera and microphone capture is granted. For example,
                    // camera plus protected media gives protected media only, and microphone alone
                    // is denied.
                    if (!PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)
                            && !PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                        granted.add(resource);
                    }
                }
            }
            // When nothing remains to grant, the whole request is denied.
            if (granted.isEmpty()) {
                request.deny();
            } else {
                request.grant(granted.toArray(new String[0]));
            }
        } catch (Exception e) {
            SdkLogger.info("Failed permission request");
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        try {
            // If a customView is already showing, hide it instead.
            if (customView != null) {
                onHideCustomView();
                return;
            }
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (activity == null) {
                return;
            }
            // Hold a reference to the customView and the callback
            customView = view;
            // Access the decor view
            ViewGroup decor = ViewUtils.getDecorView(activity);
            if (decor == null) {
                return;
            }

            if (customView == null) {
                return;
            }

            // Store the original UI visibility flags
            originalUiVisibility = decor.getSystemUiVisibility();
            // Store the original orientation
            originalOrientation = activity.getRequestedOrientation();
            // Set the customViewCallback
            customViewCallback = callback;
            // Add the custom view to the decor view

            decor.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Set the system UI visibility flags to hide the navigation bar and status bar
            decor.setSystemUiVisibility(FULLSCREEN_UI_FLAGS);
            // Let the user's orientation setting apply
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

            // When the system bars come back, the listener re-applies fullscreen through
            // enterFullscreen.
            customView.setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this));
        } catch (Exception e) {
            SdkLogger.info("Failed show webview custom view");
        }
    }

    /**
     * Re-applies the fullscreen layout of the custom view and the fullscreen system UI flags.
     */
    public final void enterFullscreen() {
        // Does nothing when no custom view is shown or there is no current activity; errors are
        // logged at info level.
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (customView == null || activity == null) {
                return;
            }

            //Prevent changing margin
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) customView.getLayoutParams();
            params.bottomMargin = 0;
            params.topMargin = 0;
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            customView.setLayoutParams(params);

            // Access the decor view
            View decor = ViewUtils.getDecorView(activity);
            if (decor == null) {
                return;
            }

            // The fullscreen flags are applied again after the layout reset.
            decor.setSystemUiVisibility(FULLSCREEN_UI_FLAGS);


        } catch (Exception e) {
            SdkLogger.info("Failed updating video controls");
        }
    }
}
