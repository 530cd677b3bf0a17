// View.findViewById is @Nullable in Robolectric's android-all but only @RecentlyNullable (a
// warning) in the SDK's android.jar: with these two suppressions `x = view.findViewById(id)` infers
// the view type from x, as it does against the SDK.
@file:Suppress("NEW_INFERENCE_NO_INFORMATION_FOR_PARAMETER", "CANNOT_INFER_PARAMETER_TYPE")

package app.ui

import android.graphics.Bitmap
import app.anatomy.core.AnalyticsRegistry
import app.module.db.ModuleDatabase
import app.support.ModuleFiles
import app.cache.CacheConfig
import fensator.library.application.FensaTorApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ixrivan.vetanatomy.R
import java.io.IOException

class LoadIconsCoroutine(
		private val fragment: DeleteModuleFragment,
) {
	suspend fun run() {
		// Icons are keyed by ixrivan_code for every row the details query returns, not only for
		// cached modules.
		fragment.mIcons = hashMapOf()
		val cursor = ModuleDatabase.queryModuleDetails(FensaTorApplication.database, FensaTorApplication.dbLangId)
		while (cursor.moveToNext()) {
			val moduleCodeKey = cursor.getString(cursor.getColumnIndex("ixrivan_code"))
			val moduleId = cursor.getString(cursor.getColumnIndex("ixrivan_code"))
			// If the icon fails to load, the key is still stored with a null icon.
			var moduleIcon: Bitmap? = null
			try {
				moduleIcon = ModuleFiles.loadIcon(moduleId)
			} catch (e: IOException) {
				e.printStackTrace()
			}
			fragment.mIcons[moduleCodeKey] = moduleIcon
		}
		cursor.close()
		val moduleCodeList: ArrayList<String> = CacheConfig.load(FensaTorApplication.localStore)
		fragment.regions = ModuleDatabase.getModuleCodesByRegion(FensaTorApplication.database, moduleCodeList, AnalyticsRegistry.sectionNames)
		// This fills the same module and region size map as LoadRegionsCoroutine. A region's entry
		// is the sum of its modules' sizes.
		fragment.moduleAndRegionsWithSize = HashMap()
		for (region in fragment.regions) {
			var size: Long = 0
			for (moduleCode in region.value) {
				val temp = ModuleFiles.moduleSize(moduleCode)
				size += temp
				fragment.moduleAndRegionsWithSize[moduleCode] = temp
			}
			fragment.moduleAndRegionsWithSize[region.key] = size
		}
		// The grid must be assigned before GridSetupContinuation runs on the main dispatcher.
		fragment.gridView = fragment.customView.findViewById(R.id.recycler_view)
		withContext(Dispatchers.Main) { GridSetupContinuation(fragment, null).invokeSuspend(Unit) }
	}
}
