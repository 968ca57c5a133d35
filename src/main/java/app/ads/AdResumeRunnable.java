/*
 * Runs the owning AdView's delegate resume as a Runnable, catching IllegalStateException and
 * passing it with a "BaseAdView.resume" tag to sr.
 */
package app.ads;

import com.google.android.gms.internal.ads.sr;

final class AdResumeRunnable implements Runnable {
    private final AdView owner;
    AdResumeRunnable(AdView owner) { this.owner = owner; }
    @Override public final void run() {
        AdView adView = this.owner;
        try { adView.delegate.resume(); } catch (IllegalStateException e) { sr.c(adView.getContext()).a(e, "BaseAdView.resume"); }
    }
}
