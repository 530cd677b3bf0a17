/*
 * Switches the bookmarks screen between its empty placeholder and its grid each time the owner's
 * adapter reports a full data change. Both views are read from the fragment on each call, so
 * nothing changes until both exist.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class EmptyStateObserver extends RecyclerView.AdapterDataObserver {
    public final BookmarksFragment owner;

    public EmptyStateObserver(BookmarksFragment bookmarksFragment) {
        this.owner = bookmarksFragment;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        BookmarksFragment bookmarksFragment = this.owner;
        // Only a count of zero shows the placeholder. One item or more shows the grid.
        boolean z = bookmarksFragment.adapter.getItemCount() == 0;
        View view = bookmarksFragment.emptyView;
        if (view == null || bookmarksFragment.gridContent == null) {
            return;
        }
        if (z) {
            view.setVisibility(View.VISIBLE);
            bookmarksFragment.gridContent.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.GONE);
        bookmarksFragment.gridContent.setVisibility(View.VISIBLE);
    }
}
