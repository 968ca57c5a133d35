/*
 * Runnable that asks the owning AdView's delegate to load using the AdViewDelegate carried by an
 * AdParams.
 */
package app.ads;

import app.adclient.AdViewDelegate;
import com.google.android.gms.internal.ads.sr;

final class AdLoadRunnable implements Runnable {
    private final AdView owner;
    private final AdParams config;

    AdLoadRunnable(AdView owner, AdParams config) {
        this.owner = owner;
        this.config = config;
    }

    /**
     * An IllegalStateException from the delegate is caught and handed, with the context and a
     * "BaseAdView.loadAd" tag, to sr, so it never escapes run.
     */
    @Override
    public final void run() {
        AdViewDelegate request = this.config.adView;
        AdView adView = this.owner;
        try {
            adView.delegate.loadAd(request);
        } catch (IllegalStateException e) {
            sr.c(adView.getContext()).a(e, "BaseAdView.loadAd");
        }
    }
}
