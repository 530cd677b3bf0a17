/*
 * Clicks a given view once, after the next global layout of the activity's window.
 */
package app.viewer2;

import android.view.View;
import android.view.ViewTreeObserver;

import fensator.library.activities.ViewerActivity;

public final class     LayoutReadyClickListener
       implements      ViewTreeObserver.OnGlobalLayoutListener
{
    // - members
    
    public final ViewerActivity activity;
    public final View           view;
    
    // - constructor
    
    public LayoutReadyClickListener(ViewerActivity activity, View view)
    {
        this.activity = activity;
        this.view     = view;
    }
    
    // - listener callback
    
    @Override
    public final void onGlobalLayout()
    {
        // The listener removes itself before clicking, so it fires only once. The removal takes
        // effect only if it was registered on the decor view's observer.
        activity.getWindow()
                .getDecorView()
                .getViewTreeObserver()
                .removeOnGlobalLayoutListener(this);
        
        view.performClick();
    }
}
