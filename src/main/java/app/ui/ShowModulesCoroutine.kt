/*
 * Redraws the delete screen on the main thread from the fragment's regions, icons and sizes, then
 * asks the sibling pages of a ModulesActivity to reload. Grid work happens only while the fragment
 * is attached; the pager refresh and setRefreshing run either way.
 */
package app.ui

import android.view.View
import fensator.library.activities.ModulesActivity
import unnamed.DeleteOrDownloadModuleAdapter
import unnamed.SelectionListener

class ShowModulesCoroutine(
		private val fragment: DeleteModuleFragment,
		private val moduleSelectionListener: SelectionListener,
) {
	fun run() {
		if (fragment.isAdded) {
			(fragment.gridView.adapter as DeleteOrDownloadModuleAdapter).selectedModules.clear()
			// With no regions the empty layout replaces the grid; otherwise a new adapter is
			// built, or null when the fragment has no context.
			if (fragment.regions.size == 0) {
				fragment.emptyDownloadLayout.visibility = View.VISIBLE
				fragment.gridView.visibility = View.GONE
			} else {
				fragment.emptyDownloadLayout.visibility = View.GONE
				fragment.gridView.visibility = View.VISIBLE
				fragment.gridView.adapter = if (fragment.context != null) DeleteOrDownloadModuleAdapter(fragment.regions,
						fragment.mIcons,
						fragment.moduleAndRegionsWithSize,
						moduleSelectionListener,
						1) else null
			}
			fragment.updateToolbar()
			fragment.selectionEnabled = false
			fragment.loadingView.stopAnimationAndHideLayout()
		}
		val activity = fragment.activity
		if (activity is ModulesActivity) {
			val contentViewId = activity.viewPager.id
			// Pages the pager has not created yet have no fragment under their tag and are
			// skipped.
			for (tabIndex in 0 until activity.viewPager.adapter!!.count) {
				// Tag under which the pager adapter registers each page fragment
				val tag = "android:switcher:$contentViewId:$tabIndex"
				val fragmentByTag = activity.supportFragmentManager.findFragmentByTag(tag)
				if (fragmentByTag != null && fragmentByTag is LoaderFragment) {
					fragmentByTag.refresh()
				}
			}
		}
		fragment.setRefreshing(true)
	}
}
