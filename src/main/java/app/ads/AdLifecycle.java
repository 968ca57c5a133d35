/*
 * Base for ad lifecycles: only loadAd is required, and every other hook defaults to doing nothing.
 */
package app.ads;

public abstract class AdLifecycle {
    public abstract void loadAd(AdRequest adRequest);
    public void onAdClicked() {}
    public void onAdFailed() {}
    public void onAdImpression() {}
    public void onViewReady() {}
    public void pause() {}
    public void destroy() {}
}
