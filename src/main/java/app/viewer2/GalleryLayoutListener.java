/*
 * Forwards the thumbnail gallery's layout callback to the viewer activity by calling
 * onThumbsLayout, so the activity can react whenever the gallery finishes a layout pass.
 */
package app.viewer2;

import fensator.library.activities.ViewerActivity;
import fensator.library.views.ThumbsGalleryView;

public final class   GalleryLayoutListener
       extends       Object
       implements    ThumbsGalleryView.OnLayoutListener
{
    // - members
    
    public final ViewerActivity activity;
    
    // - constructor
    
    public GalleryLayoutListener(ViewerActivity activity)
    {
        this.activity  = activity;
    }
    
    // - ThumbsGalleryView.OnLayoutListener implementation
    
    @Override
    final public void onGalleryLayout()
    {
        activity.onThumbsLayout();
    }
}
