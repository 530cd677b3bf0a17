/*
 * Bridges the thumbnail gallery's update callback to the viewer activity, calling updateLabels
 * each time the gallery reports that it was updated.
 */
package app.viewer2;

import fensator.library.activities.ViewerActivity;
import fensator.library.views.ThumbsGalleryView;

public final class         GalleryUpdateListener
       implements          ThumbsGalleryView.OnUpdateListener
{
    // - members
     
    public final ViewerActivity activity;
    
    // - constructor
    
    public GalleryUpdateListener(ViewerActivity activity)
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
