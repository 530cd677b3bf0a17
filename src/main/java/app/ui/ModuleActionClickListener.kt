/*
 * Handles the delete screen's action buttons, choosing by actionType: 0 ends the loading state, 1
 * totals the selected modules' sizes and asks for confirmation in a two-option dialog, and any
 * other value clears the grid's selection and refreshes the toolbar.
 */
package app.ui

import android.text.format.Formatter
import android.view.View
import app.dialog.TwoOptionDialog
import fensator.library.application.FensaTorApplication
import net.ixrivan.vetanatomy.R
import unnamed.DeleteOrDownloadModuleAdapter

class ModuleActionClickListener(
		private val fragment: DeleteModuleFragment,
		private val actionType: Int,
) : View.OnClickListener {
	override fun onClick(view: View) {
		when (actionType) {
			0 -> {
				fragment.setLoadingState(isLoading = false, isOnline = false)
			}
			1 -> {
				var totalModuleSize: Long = 0
				for (region in fragment.regions) {
					for (key in region.value) {
						if ((fragment.gridView.adapter as DeleteOrDownloadModuleAdapter).selectedModules.contains(key)) {
							// Every selected code must have a size entry, which the coroutines'
							// size pass stores for each module listed under a region; selections
							// of 10 and 5 bytes give 15.
							val l = fragment.moduleAndRegionsWithSize[key]!!
							totalModuleSize += l
						}
					}
				}
				fragment.twoOptionDialog = TwoOptionDialog.newInstance(
						"",
						String.format(fragment.getString(R.string.deleted_modules_unavailable_offline_with_size), Formatter.formatFileSize(FensaTorApplication.instance, totalModuleSize)),
						FensaTorApplication.instance.getString(R.string.delete),
						FensaTorApplication.instance.getString(R.string.cancel))
				fragment.twoOptionDialog!!.show(fragment.childFragmentManager, "TWO_OPTION_DIALOG_FRAGMENT_TAG")
			}
			else -> {
				(fragment.gridView.adapter as DeleteOrDownloadModuleAdapter).selectedModules.clear()
				(fragment.gridView.adapter as DeleteOrDownloadModuleAdapter).notifyDataSetChanged()
				fragment.updateToolbar()
			}
		}
	}
}
