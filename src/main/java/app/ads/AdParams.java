/*
 * Holds the AdViewDelegate built from a builder's context; each build() call creates a fresh
 * delegate.
 */
package app.ads;

import app.adclient.AdViewDelegate;

public class AdParams {
    protected final AdViewDelegate adView;

    protected AdParams(AdBuilderBase builder) {
        this.adView = new AdViewDelegate(builder.context);
    }

    public final AdViewDelegate getAdView() { return this.adView; }

    /**
     * self() returns this, so the shared builder methods can return the concrete Builder type for
     * chaining.
     */
    public static class Builder extends AdBuilderBase<Builder> {
        public AdParams build() { return new AdParams(this); }
        @Override public Builder self() { return this; }
    }
}
