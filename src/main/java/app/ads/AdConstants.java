/*
 * Declares one CsiSignal constant and a single-element array that holds that same signal.
 */
package app.ads;

import app.payload.CsiSignal;

public final class AdConstants {
    public static final CsiSignal additionalVideoCsi = new CsiSignal("additional_video_csi", 1L, true);
    public static final CsiSignal[] csiSignals = new CsiSignal[] { additionalVideoCsi };
}
