/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it): banner sizes in dp.
 */
package com.google.android.gms.ads;

public class AdSize {

    /** Full width, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
