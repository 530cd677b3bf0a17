/*
 * Maps seek bar movement to a slice position by passing progress divided by the maximum to
 * setSliceFraction; touch start and stop are ignored.
 */
package app.viewer2;

import android.widget.SeekBar;

import fensator.library.activities.ViewerActivity;

public final class         SeekBarListener
      implements           SeekBar.OnSeekBarChangeListener
{
    // - members
     
    public final ViewerActivity activity;
    public final SeekBar        seekBar;
    
    // - constructor
    
    public SeekBarListener(ViewerActivity activity, SeekBar seekBar)
    {
        super();
        
        this.activity = activity;
        this.seekBar  = seekBar;
    }
    
    // - SeekBar listener implementation
    
    @Override
    final public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // The maximum is read from the stored seekBar, not the callback's argument. Progress 25 of
        // max 100 gives 0.25. A max of 0 gives NaN or Infinity from float division.
        float fraction = (float)progress / (float)(this.seekBar.getMax());
        
        activity.setSliceFraction(fraction);
    }
    
    @Override
    final public void onStartTrackingTouch(SeekBar seekBar) { }
    
    @Override
    final public void onStopTrackingTouch(SeekBar seekBar)  { }
}
