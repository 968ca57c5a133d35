/*
 * Runs the owning AdView's delegate destroy as a Runnable, catching IllegalStateException and
 * passing it with the context and a "BaseAdView.destroy" tag to sr.
 */
package app.ads;

import com.google.android.gms.internal.ads.sr;

final class AdDestroyRunnable implements Runnable {
    private final AdView owner;
    AdDestroyRunnable(AdView owner) { this.owner = owner; }
    @Override public final void run() {
        AdView adView = this.owner;
        try { adView.delegate.destroy(); } catch (IllegalStateException e) { sr.c(adView.getContext()).a(e, "BaseAdView.destroy"); }
    }
}
