/*
 * Builds a dimmed frame with a large spinner in its centre each time the view is created. The
 * fragment keeps no other state, so the host adding and removing it is all that controls the
 * loading layer.
 */
package abbi.io.abbisdk;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Full-screen loading layer that SdkHostController adds over the app's content (tag
 * SdkHostController.loaderFragmentTag) while power mode waits for the server. It takes every
 * touch, so the app cannot be used underneath until it is removed.
 */
public class LoaderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setBackgroundColor(ViewUtils.withAlpha(Color.BLACK, 0.5f));
        // Being clickable makes the frame consume taps, which is what keeps them from reaching the
        // views below.
        layout.setClickable(true);
        layout.setTag("WALKME_VIEW");

        // The framework's large progress style is passed as the default style attribute, with no
        // attribute set.
        ProgressBar progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleLarge);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        layout.addView(progressBar, params);
        return layout;
    }
}
