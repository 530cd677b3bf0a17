/*
 * Keeps the modules screen's tabs and toolbar in step with the pager page. On each selection it
 * ends any action mode, resets all four tabs to their unselected icon and typeface 0, and gives
 * the selected tab its filled icon and typeface 1. It then sets the toolbar's scroll flags for
 * that page, asks for a new layout, rebuilds the options menu and lets the activity record the
 * current tab.
 */
package app.viewer2;

import android.view.View;

import fensator.library.activities.ModulesActivity;

import net.ixrivan.vetanatomy.R;

import com.google.android.material.tabs.TabLayout;

import androidx.viewpager.widget.ViewPager;

public final class ModulesTabListener implements ViewPager.OnPageChangeListener {
    public final ModulesActivity activity;

    public ModulesTabListener(ModulesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    public final void onPageSelected(int position) {
        ModulesActivity modulesActivity = this.activity;
        modulesActivity.finishActionMode();
        // Reset tabs 0 to 3 to their unselected icon and typeface 0 before filling the selected one.
        if (modulesActivity.tabLayout.getTabAt(0) != null) {
            TabLayout.Tab tab = modulesActivity.tabLayout.getTabAt(0);
            tab.setIcon(R.drawable.ic_module_tab_empty);
            modulesActivity.applyTabTypeface(tab, 0);
        }
        if (modulesActivity.tabLayout.getTabAt(1) != null) {
            TabLayout.Tab tab = modulesActivity.tabLayout.getTabAt(1);
            tab.setIcon(R.drawable.ic_recent_empty);
            modulesActivity.applyTabTypeface(tab, 0);
        }
        if (modulesActivity.tabLayout.getTabAt(2) != null) {
            TabLayout.Tab tab = modulesActivity.tabLayout.getTabAt(2);
            tab.setIcon(R.drawable.ic_star_empty);
            modulesActivity.applyTabTypeface(tab, 0);
        }
        // Tab 3 has no empty icon: it goes back to no icon, as it starts.
        if (modulesActivity.tabLayout.getTabAt(3) != null) {
            TabLayout.Tab tab = modulesActivity.tabLayout.getTabAt(3);
            tab.setIcon(null);
            modulesActivity.applyTabTypeface(tab, 0);
        }
        // Positions outside 0 to 3 match none of these branches and leave every tab in its reset
        // state.
        if (position == 2) {
            TabLayout.Tab tab = modulesActivity.tabLayout.getTabAt(2);
            tab.setIcon(R.drawable.ic_star_fill);
            modulesActivity.applyTabTypeface(tab, 1);
        }
        if (position == 0) {
            TabLayout.Tab tab = modulesActivity.tabLayout.getTabAt(0);
            tab.setIcon(R.drawable.ic_module_tab_fill);
            modulesActivity.applyTabTypeface(tab, 1);
        }
        if (position == 1) {
            TabLayout.Tab tab = modulesActivity.tabLayout.getTabAt(1);
            tab.setIcon(R.drawable.ic_recent_full);
            modulesActivity.applyTabTypeface(tab, 1);
        }
        if (position == 3) {
            TabLayout.Tab tab = modulesActivity.tabLayout.getTabAt(3);
            tab.setIcon(R.drawable.ic_quick_links_fill);
            modulesActivity.applyTabTypeface(tab, 1);
        }
        View linearLayout = modulesActivity.findViewById(R.id.toolbar_scrolling_flag);
        // The cast needs toolbar_scrolling_flag to carry AppBarLayout layout params, so the view
        // must be a direct child of an AppBarLayout.
        com.google.android.material.appbar.AppBarLayout.LayoutParams appBarLayout = (com.google.android.material.appbar.AppBarLayout.LayoutParams) linearLayout.getLayoutParams();
        // The toolbar does not scroll away on the recent and quick links tabs
        if (position == 3 || position == 1) {
            appBarLayout.setScrollFlags(0);
        } else {
            // Flags 5 combine SCROLL (1) and ENTER_ALWAYS (4). On the other tabs the toolbar
            // scrolls off with the content and returns on any upward scroll, while 0 leaves it
            // fixed.
            appBarLayout.setScrollFlags(5);
        }
        // The options menu is rebuilt so it matches the newly selected page.
        modulesActivity.invalidateOptionsMenu();
        // The changed scroll flags take effect once the view is laid out again.
        linearLayout.requestLayout();
        modulesActivity.trackCurrentTab();
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
}
