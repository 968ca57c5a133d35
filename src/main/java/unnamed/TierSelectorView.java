/*
 * Builds a horizontal row of two equally wide buttons, EASY then HARD, each labelled with its
 * tier's name. A click highlights that button through setSelectedTier and then tells the listener,
 * if one is set. Calling setSelectedTier directly changes only the highlight and notifies no one.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Two buttons, EASY and HARD; the selected one is highlighted.
 */
public class TierSelectorView extends LinearLayout {

    public interface Listener {
        void onTierSelected(DailyTier tier);
    }

    /**
     * Fixes the button order: buttons[i] belongs to TIERS[i] throughout.
     */
    private static final DailyTier[] TIERS = { DailyTier.EASY, DailyTier.HARD };

    private final Button[] buttons = new Button[TIERS.length];
    private Listener listener;

    public TierSelectorView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < TIERS.length; i++) {
            DailyTier tier = TIERS[i];
            Button button = new Button(context);
            button.setText(tier.getName());
            button.setAllCaps(false);
            // The highlight is applied before the listener runs, so the view already shows the new
            // tier when the listener is called.
            button.setOnClickListener(v -> {
                setSelectedTier(tier);
                if (listener != null) listener.onTierSelected(tier);
            });
            buttons[i] = button;
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setSelectedTier(DailyTier tier) {
        for (int i = 0; i < TIERS.length; i++) {
            // A tier outside TIERS, such as UNSET or null, leaves both buttons unselected: white
            // with black text.
            boolean selected = TIERS[i] == tier;
            buttons[i].setSelected(selected);
            buttons[i].setBackgroundColor(selected ? Color.rgb(33, 150, 243) : Color.WHITE);
            buttons[i].setTextColor(selected ? Color.WHITE : Color.BLACK);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
