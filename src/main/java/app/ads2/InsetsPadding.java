package app.ads2;

import android.app.Activity;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

/**
 * Pads a screen's content so that it stays clear of the system bars.
 */
public class InsetsPadding {

    public static void applyInsetsPadding(Activity activity) {
        apply(activity, WindowInsets.Type.systemBars());
    }

    /**
     * Also keeps clear of a display cutout, taking the larger inset on each side.
     */
    public static void applyMaxInsets(Activity activity) {
        apply(activity, WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
    }

    private static void apply(Activity activity, final int types) {
        View content = activity.findViewById(android.R.id.content);
        content.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                Insets padding = insets.getInsets(types);
                v.setPadding(padding.left, padding.top, padding.right, padding.bottom);
                return insets;
            }
        });
        content.requestApplyInsets();
    }
}
