/*
 * Static factories for AdInfo objects, plus static accessors that forward straight to the matching
 * AdInfo methods.
 */
package app.ads;

public final class AdRequests {
    public static AdInfo createWithText(int w, int h, String text) {
        return new AdInfo(w, h, text);
    }

    /**
     * Sets the visible flag and uses h as the visible height, so createVisible(320, 50) yields
     * width 320, height 50 and visible height 50.
     */
    public static AdInfo createVisible(int w, int h) {
        AdInfo i = new AdInfo(w, h);
        i.setVisibleFlag(true);
        i.setVisibleHeight(h);
        return i;
    }

    /**
     * Mirrors createVisible, but sets the hidden flag and the hidden height.
     */
    public static AdInfo createHidden(int w, int h) {
        AdInfo i = new AdInfo(w, h);
        i.setHiddenFlag(true);
        i.setHiddenHeight(h);
        return i;
    }

    public static boolean isClosed(AdInfo info) { return info.isClosed(); }
    public static int getMode(AdInfo info) { return info.getMode(); }
    public static boolean isVisible(AdInfo info) { return info.isVisible(); }
    public static boolean isTransient(AdInfo info) { return info.isTransient(); }
    public static int getFlags(AdInfo info) { return info.getFlags(); }
    public static boolean isPinned(AdInfo info) { return info.isPinned(); }
}
