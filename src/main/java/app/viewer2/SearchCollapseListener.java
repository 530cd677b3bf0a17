/*
 * Clears the viewer's search when the search menu item collapses, but only if search results
 * exist. Both callbacks return true, so expanding and collapsing always go ahead.
 */
package app.viewer2;

import android.view.MenuItem;

import fensator.library.activities.ViewerActivity;

public final class SearchCollapseListener implements MenuItem.OnActionExpandListener {
   public final ViewerActivity activity;

   public SearchCollapseListener(ViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onMenuItemActionCollapse(MenuItem item) {
      ViewerActivity activity = this.activity;
      if (activity.searchResults != null) {
         activity.clearSearch();
      }

      return true;
   }

   @Override
   public final boolean onMenuItemActionExpand(MenuItem item) {
      return true;
   }
}
