/*
 * Offsets a SeekBar by a minimum: setMax and setProgress store values minus min, and
 * getNormalizedProgress adds it back, e.g. min 5 and max 20 give an internal range of 0 to 15.
 */
package com.zenteren.states.game;

import android.content.Context;
import android.widget.SeekBar;

public class SeekBarWithMinValue extends SeekBar {
 
 private int min = 0;
 
 
 public SeekBarWithMinValue(Context context, int max, int min, int defProgress ) {
  super(context);
  this.min = min;
  this.setMax(max);
  this.setProgress(defProgress);

 }
 
 @Override
 public void setProgress(int progress) {
  super.setProgress(progress-min);
 }
 
 @Override
 public void setMax(int max) {
  super.setMax(max - min);
 }
 
 public int getNormalizedProgress() {
  return super.getProgress() + min;
 }
 
}
