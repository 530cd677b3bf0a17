package app.viewer2;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.BookmarksFragment;
import app.ui.LoaderFragment;
import app.ui.QuickLinksFragment;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

/**
 * Pager adapter of the modules screen: the module grid, the recent modules, the bookmarks and the
 * quick links (position 3, as the screen's tab tracking and back handling name it).
 * It batches fragment removals into one lazily created transaction and requires its container to
 * carry a view id.
 */
public final class FragmentPagerAdapterImpl extends FragmentPagerAdapter {
    public final androidx.fragment.app.FragmentManager fragmentManager;
    public androidx.fragment.app.FragmentTransaction transaction;
    public Fragment currentFragment;
    public final int behavior;
    public boolean dirty;

    public FragmentPagerAdapterImpl(androidx.fragment.app.FragmentManager fragmentManager) {
        super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.transaction = null;
        this.currentFragment = null;
        this.fragmentManager = fragmentManager;
        this.behavior = 1;
    }

    public final void destroyFragment(Fragment fragment) {
        // Open the transaction on first use; later calls reuse it while the field stays non-null.
        if (this.transaction == null) {
            androidx.fragment.app.FragmentManager fm = this.fragmentManager;
            this.transaction = fm.beginTransaction();
        }
        this.transaction.detach(fragment);
        // Drop the reference to a removed fragment so it is not kept as the current one.
        if (fragment.equals(this.currentFragment)) {
            this.currentFragment = null;
        }
    }

    @Override
    public final Fragment getItem(int position) {
        // 0 is the module grid, 1 the recent modules (LoaderFragment(int) sets filterMode 2),
        // 2 the bookmarks, 3 the quick links.
        switch (position) {
            case 0:
                return new LoaderFragment();
            case 1:
                return new LoaderFragment(1);
            case 3:
                return new QuickLinksFragment();
            default:
                return new BookmarksFragment();
        }
    }

    @Override
    public final int getCount() {
        return 4;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        int[] titles = {R.string.tab_modules, R.string.tab_recent, R.string.tab_bookmarks, R.string.tab_quick_links};
        return FensaTorApplication.instance.getString(titles[position]);
    }

    @Override
    public final void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        // A container without an id is rejected up front.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }
}
