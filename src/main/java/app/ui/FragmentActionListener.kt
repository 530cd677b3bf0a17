/*
 * A click listener for the download-module screen, where the integer code chosen at construction
 * decides what a click does: close the dialog, show an info popup beside the tapped view, download
 * the selected modules, or clear the selection. The download path walks the fragment's regions to
 * find the selected module codes and logs one analytics event for each. It then reads the module
 * table in region order and rebuilds the host's moduleItems from selected modules that are neither
 * cached nor already in the download progress list. It queues those items unless
 * LoaderFragment.checkDownloadAllowed returns true, and then closes the dialog.
 */
package app.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast

import app.viewer.ViewAction
import app.viewer.FensaTorEvent

import app.analytics.trackEvent
import app.database.SqlCipherGateway
import app.download.DownloadProgress
import app.main.ResourceMappers
import app.module.db.ModuleDatabase

import app.content.ContentItem

import fensator.library.application.FensaTorApplication
import fensator.library.exceptions.MissingExternalStorageException

import net.ixrivan.vetanatomy.R

import app.anatomy.core.AnalyticsRegistry

import unnamed.DeleteOrDownloadModuleAdapter

import java.util.ArrayList

/**
 * One instance is attached to each button, and the action code passed here selects the branch in
 * onClick.
 */
internal class FragmentActionListener(private val fragment: DownloadModuleFragment, private val action: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        // 0: close, 1: info tooltip, 2: download the selection, else: clear the selection
        when (action) {
            1 -> {
                val popUpView = LayoutInflater.from(fragment.activity).inflate(
                    R.layout.download_module_tooltip_info, null, false)
                // getDimension returns the resource in pixels as a Float, which is truncated to
                // Int for the window size below.
                val popUpWidth: Float = fragment.resources.getDimension(R.dimen.downloaded_module_tooltip_info_width)
                val popUpHeight: Float = fragment.resources.getDimension(
                    R.dimen.downloaded_module_tooltip_info_height)
                val location = IntArray(2)
                // Fills location with the screen coordinates of the tapped view's top-left corner.
                view.getLocationOnScreen(location)
                val x = location[0]
                val y = location[1]
                val popUpWindow = PopupWindow(fragment.context)
                popUpWindow.width = popUpWidth.toInt()
                popUpWindow.height = popUpHeight.toInt()
                // Outside-touchable and focusable together, with a background drawable set, let a
                // tap outside the popup or the back key close it.
                popUpWindow.isOutsideTouchable = true
                popUpWindow.isFocusable = true
                popUpWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                popUpWindow.contentView = popUpView
                popUpWindow.animationStyle = android.R.style.Animation_Dialog
                // Subtracting the popup width puts the popup's right edge on the view's left edge
                // at the same top; for a view at x = 900 with a 600 px popup, the popup spans 300
                // to 900.
                popUpWindow.showAtLocation(view, Gravity.TOP or Gravity.START, (x - popUpWidth).toInt(), y)
            }
            0 -> {
                fragment.dismiss()
            }
            2 -> {
                val modulesEn = ArrayList<String>()
                val layer = FensaTorEvent("download", 2)
                val topic = FensaTorApplication.getUserAccess()
                for ((_, list) in fragment.regions) {
                    for (module in list) {
                        val adapter = fragment.gridView.adapter as DeleteOrDownloadModuleAdapter
                        if (adapter.selectedModules.contains(module)) {
                            val moduleSize: Long = fragment.moduleAndRegionsWithSize[module]!!
                            val selection = if (FensaTorApplication.getConnectionType() == 3) 28 else 29
                            FensaTorApplication.analytics.trackEvent(FensaTorApplication.instance, layer, topic,
                                ViewAction.DOWNLOAD, selection, null, module,
                                ResourceMappers.languageFromName(FensaTorApplication.instance, FensaTorApplication.getAppLanguage()),
                                ResourceMappers.languageFromName(FensaTorApplication.instance, FensaTorApplication.getAnatomyLangCode())
                            )
                            // Only codes that appear in some region's list and are selected are
                            // collected, so selection entries that are not module codes are
                            // skipped.
                            modulesEn.add(module)
                        }
                    }
                }
                val callback = fragment.viewModel
                val screenNames = AnalyticsRegistry.getSectionNames()
                val database = FensaTorApplication.getDatabase()
                // Rows come ordered first by the CASE expression built from the section names,
                // then by region_sort_order, and that order carries into moduleItems.
                val cursor = (database as SqlCipherGateway).rawQuery2("SELECT * FROM module ORDER BY ( " + ModuleDatabase.buildRegionOrderCase(screenNames) + "), region_sort_order", null)
                // Replacing the list discards items from any earlier request before the new ones
                // are added.
                callback.fragment.fragment.host.moduleItems = ArrayList<Any>()
                try {
                    var nestedSize = 0
                    while (cursor.moveToNext()) {
                        val ixrivanCode = cursor.getString(cursor.getColumnIndex("ixrivan_code"))
                        val zipVersion = cursor.getInt(cursor.getColumnIndex("zip_version"))
                        // A row is added only if it is selected, not in cachedList, and not
                        // already in the host's progress list; that check relies on
                        // DownloadProgress equality for a code.
                        if (modulesEn.contains(ixrivanCode)) {
                            if (!FensaTorApplication.cachedList.contains(ixrivanCode)) {
                                if (callback.fragment.fragment.host.downloadState == null || callback.fragment.fragment.host.downloadState!!.progressList == null ||
                                        !(callback.fragment.fragment.host.downloadState!!.progressList as List<*>).contains(DownloadProgress(ixrivanCode))) {
                                    callback.fragment.fragment.host.moduleItems.add(ContentItem(zipVersion, ixrivanCode))
                                    // nestedSize sums zip_hq_size over the added rows only; for
                                    // two new modules of 40 and 60 it passes 100 to the check
                                    // below.
                                    nestedSize += cursor.getInt(cursor.getColumnIndex("zip_hq_size"))
                                }
                            }
                        }
                    }
                    // Downloads are queued only when checkDownloadAllowed returns false for the
                    // host and the summed size.
                    if (!LoaderFragment.checkDownloadAllowed(callback.fragment.fragment.host, nestedSize))
                        callback.fragment.fragment.host.queueDownloads(callback.fragment.fragment.host.moduleItems)
                } catch (exception: MissingExternalStorageException) {
                    // Reported to the user; the dialog is then dismissed.
                    Toast.makeText(view.context, exception.localizedMessage, Toast.LENGTH_LONG).show()
                } finally {
                    // The inner try keeps an exception from close() from leaving the finally
                    // block.
                    try {
                        cursor.close()
                    } catch (e: Exception) {
                        // Errors while closing the cursor are ignored.
                    }
                }
                // Reached after a successful pass or after the storage toast; other exceptions
                // skip the dismiss and propagate.
                fragment.dismiss()
            }
            else -> {
                // Clearing the set and redrawing every row removes the selection marks, and
                // updateToolbarState then switches the toolbar back.
                val adapter = fragment.gridView.adapter as DeleteOrDownloadModuleAdapter
                adapter.selectedModules.clear()
                (fragment.gridView.adapter as DeleteOrDownloadModuleAdapter).notifyDataSetChanged()
                fragment.updateToolbarState()
            }
        }
    }
}
