/*
 * Connects a RepeatListener's repeated updates to the viewer, calling updateLabels on the activity
 * each time it fires.
 */
package app.viewer2;

import fensator.library.activities.ViewerActivity;
import fensator.library.views.RepeatListener;

public final class       ViewerUpdateListener
       implements       RepeatListener.OnUpdateListener
{
    // - members
     
    public final ViewerActivity activity;
    
    // - constructor
    
    public ViewerUpdateListener(ViewerActivity activity)
    {
        this.activity = activity;
    }
    
    // - listener callback
    
    @Override
    final public void onUpdated()
    {
        activity.updateLabels();
    }
}
