/*
 * Shows the fragment's see-more control for children only while the children grid is visible and
 * the grid reports an expandable state, and hides it in every other case.
 */
package app.ui;

import android.view.View;

import fensator.library.views.HierarchyChildrenGridView;

public final class ChildrenVisibilityListener implements HierarchyChildrenGridView.OnExpandableStateChange {
  public final StructureCardFragment fragment;

  public ChildrenVisibilityListener(StructureCardFragment fragment) {
    this.fragment = fragment;
  }

  public final void onExpandableStateChange(boolean state) {
    StructureCardFragment fragment = this.fragment;
    if (fragment.childrenGrid.getVisibility() == View.VISIBLE && state) {
      fragment.seeMoreChildren.setVisibility(View.VISIBLE);
    } else {
      // GONE rather than INVISIBLE, so the hidden control takes no layout space.
      fragment.seeMoreChildren.setVisibility(View.GONE);
    }
  }
}
