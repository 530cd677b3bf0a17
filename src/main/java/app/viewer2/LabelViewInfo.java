/*
 * Holds, in three final fields set once by the constructor, the label point, the RelativeLayout
 * parameters and the bitmap that belong to one label view.
 */
package app.viewer2;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;

public final class           LabelViewInfo
      extends                Object
{
    // - members
    
    public final LabelPoint             point;
    public final RelativeLayout.LayoutParams  layoutParams;
    public final Bitmap                 bitmap;
    
    // - constructor
    
    public LabelViewInfo(LabelPoint taxon, RelativeLayout.LayoutParams params, Bitmap bmp)
    {
        point        = taxon;
        layoutParams = params;
        bitmap       = bmp;
    }
    
}
