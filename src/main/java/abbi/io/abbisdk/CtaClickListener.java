/*
 * Click handler that CtaImageView installs on itself. Each tap passes the view to whatever CTA
 * listener the view holds at that moment, if any.
 */
package abbi.io.abbisdk;

import android.view.View;

public class CtaClickListener implements View.OnClickListener {


    public final CtaImageView imageView;

    public CtaClickListener(CtaImageView ctaImageView) {
        imageView = ctaImageView;
    }

    @Override
    public void onClick(View v) {
        if (imageView.ctaListener != null) {
            imageView.ctaListener.onCtaLoaded(imageView);
        }
    }
}
