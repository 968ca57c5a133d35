/*
 * Runs the owning AdView's delegate pause as a Runnable, catching IllegalStateException and
 * passing it with a "BaseAdView.pause" tag to sr.
 */
package app.ads;

import com.google.android.gms.internal.ads.sr;

final class AdPauseRunnable implements Runnable {
    private final AdView owner;
    AdPauseRunnable(AdView owner) { this.owner = owner; }
    @Override public final void run() {
        AdView adView = this.owner;
        try { adView.delegate.pause(); } catch (IllegalStateException e) { sr.c(adView.getContext()).a(e, "BaseAdView.pause"); }
    }
}
