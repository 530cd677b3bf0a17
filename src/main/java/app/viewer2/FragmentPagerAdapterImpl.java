package app.viewer2;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import pager.BasePagerAdapter;

/**
 * Pager adapter that batches fragment removals into one lazily created transaction and requires
 * its container to carry a view id.
 */
public final class FragmentPagerAdapterImpl extends BasePagerAdapter {
    public final androidx.fragment.app.FragmentManager fragmentManager;
    public androidx.fragment.app.FragmentTransaction transaction;
    public Fragment currentFragment;
    public final int behavior;
    public boolean dirty;

    public FragmentPagerAdapterImpl(androidx.fragment.app.FragmentManager fragmentManager) {
        this.transaction = null;
        this.currentFragment = null;
        this.fragmentManager = fragmentManager;
        this.behavior = 1;
    }

    @Override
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
    public final void startUpdate(ViewGroup container) {
        // -1 is View.NO_ID, so a container without an id is rejected up front.
        if (container.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }
}
