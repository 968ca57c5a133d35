/*
 * A SeekBar that stores its max and progress shifted down by offset. With offset 5, setMax(20)
 * stores 15 and getNormalizedMax returns 20; setProgress(8) stores 3 and getNormalizedProgress
 * returns 8.
 */
package app.game;

import android.content.Context;
import android.widget.SeekBar;

public class OffsetSeekBar extends SeekBar {

    private int offset;

    public OffsetSeekBar(Context context, int max, int offset, int progress) {
        super(context);
        // Assigned before setMax and setProgress, so both calls shift by it.
        this.offset = offset;
        this.setMax(max);
        this.setProgress(progress);
    }

    @Override
    public int getMin() {
        return super.getMin();
    }

    public int getNormalizedMax() {
        return this.getMax() + this.offset;
    }

    public int getNormalizedProgress() {
        return super.getProgress() + this.offset;
    }

    public void setMax(int max) {
        super.setMax(max - this.offset);
    }

    public void setProgress(int progress) {
        super.setProgress(progress - this.offset);
    }
}
