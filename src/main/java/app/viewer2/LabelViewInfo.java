package app.viewer2;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;

/**
 * Keeps a label's point, layout params and bitmap together; the fields are set once.
 */
public final class           LabelViewInfo
      extends                Object
{
    // - members
    
    public final PointItem              tag;
    public final RelativeLayout.LayoutParams  layoutParams;
    public final Bitmap                 bitmap;
    
    // - constructor
    
    public LabelViewInfo(PointItem taxon, RelativeLayout.LayoutParams params, Bitmap bmp)
    {
        tag          = taxon;
        layoutParams = params;
        bitmap       = bmp;
    }
    
}
