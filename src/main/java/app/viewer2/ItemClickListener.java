/*
 * Handles item taps for two kinds of adapter views, with the constructor's actionId choosing the
 * branch. Action 0 jumps to a slice whose offset is the adapter item. Any other action only
 * changes the pressed background of the size control.
 */
package app.viewer2;

import android.view.View;
import android.widget.AdapterView;

import fensator.library.activities.ViewerActivity;

public final class        ItemClickListener
      implements          AdapterView.OnItemClickListener
{
    // - members
     
    public final int            actionId;
    public final ViewerActivity activity;
    
    // - constructor
    
    public ItemClickListener(ViewerActivity activity,
                             int            actionId)
    {
        this.actionId = actionId;
        this.activity = activity;
    }
    
    // - listener callback
    
    @Override
    final public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        switch (actionId)
        {
            case 0:
              {
                final Object item = parent.getAdapter().getItem(position);
                
                if( item!=null && (item instanceof Integer) ) {
                  // The adapter item is an offset from firstSlice, not an absolute index. For
                  // example, firstSlice 10 and item 3 give sliceIndex 13, which showSlice then
                  // displays. Items that are not Integer are ignored.
                  activity.sliceIndex = activity.firstSlice+(Integer)item;
                  activity.showSlice();
                }
                
                break;
              }
            
            default :
                // Position 1 never gets a temporary pressed background; every other position is
                // passed straight through.
                if( position!=1 ) activity.sizeControl.setTemporaryPressedBackground(position);
        }
    }
}
