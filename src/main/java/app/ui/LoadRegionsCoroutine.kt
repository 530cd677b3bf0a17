/*
 * Deletes a batch of modules, then rebuilds the delete screen's data from what remains cached.
 * Each id has its files removed, its image rows reset, its cachedList entry dropped and a delete
 * event tracked. The region grouping and sizes are rebuilt once, after the batch, and handed to
 * ShowModulesCoroutine on the main thread.
 */
package app.ui

import app.analytics.trackEvent
import app.anatomy.core.AnalyticsRegistry
import app.main.languageFromName
import app.module.db.ModuleDatabase
import app.support.ModuleFiles
import app.viewer.FensaTorEvent as DownloadEvent
import app.viewer.ViewAction
import app.cache.CacheConfig
import fensator.library.application.FensaTorApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.SelectionListener

class LoadRegionsCoroutine(
		private val moduleIdsArray: ArrayList<String>,
		private val fragment: DeleteModuleFragment,
		private val moduleSelectionListener: SelectionListener,
) {
	suspend fun run() {
		for (moduleId in moduleIdsArray) {
			ModuleFiles.deleteModule(moduleId, false)
			// A fresh statement is compiled, bound and closed for each module, setting downloaded
			// to 0 on all of that module's image rows.
			val statement = FensaTorApplication.localStore.compileStatement("UPDATE image SET downloaded = ? WHERE module_ixrivan_code = ?")
			statement.bindLong(1, 0)
			statement.bindString(2, moduleId)
			statement.execute()
			statement.close()

			FensaTorApplication.cachedList.remove(moduleId)

			FensaTorApplication.analytics.trackEvent(FensaTorApplication.instance,
					DownloadEvent("delete", 1),
					FensaTorApplication.getUserAccess(),
					ViewAction.DELETE,
					0,
					null,
					moduleId,
					FensaTorApplication.instance.languageFromName(FensaTorApplication.getAppLanguage()),
					FensaTorApplication.instance.languageFromName(FensaTorApplication.getAnatomyLangCode())
			)
		}
		val moduleCodeList: ArrayList<String> = CacheConfig.load(FensaTorApplication.localStore)
		fragment.regions = ModuleDatabase.getModuleCodesByRegion(FensaTorApplication.database, moduleCodeList, AnalyticsRegistry.sectionNames)
		fragment.moduleAndRegionsWithSize = HashMap()

		// Module and region sizes share one map: a region holding modules of 10 and 5 bytes stores
		// 10 and 5 under their codes and 15 under the region key.
		var size: Long
		for (region in fragment.regions) {
			size = 0
			for (moduleCode in region.value) {
				val temp = ModuleFiles.moduleSize(moduleCode)
				size += temp
				fragment.moduleAndRegionsWithSize[moduleCode] = temp
			}
			fragment.moduleAndRegionsWithSize[region.key] = size
		}
		// Everything above runs on the caller's dispatcher; only the redraw switches to Main.
		withContext(Dispatchers.Main) { ShowModulesCoroutine(fragment, moduleSelectionListener).run() }
	}

}
