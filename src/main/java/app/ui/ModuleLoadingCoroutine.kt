// View.findViewById is @Nullable in Robolectric's android-all but only @RecentlyNullable (a
// warning) in the SDK's android.jar: with these two suppressions `x = view.findViewById(id)` infers
// the view type from x, as it does against the SDK.
@file:Suppress("NEW_INFERENCE_NO_INFORMATION_FOR_PARAMETER", "CANNOT_INFER_PARAMETER_TYPE")

package app.ui

import app.module.db.ModuleDatabase
import app.support.ModuleFiles

import fensator.library.application.FensaTorApplication

import net.ixrivan.vetanatomy.R

import app.anatomy.core.AnalyticsRegistry as SectionSettings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

/**
 * Fills the fragment's icons, regions and size map from the database and module files, then
 * updates the grid on the main thread; everything before the withContext call runs on the caller's
 * dispatcher.
 */
internal suspend fun loadModuleStates(fragment: DownloadModuleFragment) {
    // A fresh map each call, so icons from an earlier load are dropped.
    fragment.mIcons = HashMap()
    val cursor = ModuleDatabase.queryModuleDetails(FensaTorApplication.getDatabase(), FensaTorApplication.getDbLangId())
    while (cursor.moveToNext()) {
        val moduleName = cursor.getString(cursor.getColumnIndex("ixrivan_code"))
        // An IOException while loading an icon stores null for that module instead of ending the
        // loop.
        val bitmap = try {
            val code = cursor.getString(cursor.getColumnIndex("ixrivan_code"))
            ModuleFiles.loadIcon(code)
        } catch (exception: IOException) {
            exception.printStackTrace()
            null
        }
        fragment.mIcons[moduleName] = bitmap
    }
    cursor.close()

    val cachedList = FensaTorApplication.cachedList
    val moduleList = ArrayList<String>()
    val cursCode = ModuleDatabase.queryModuleIds(FensaTorApplication.getDatabase())
    while (cursCode.moveToNext()) {
        val moduleId = cursCode.getString(cursCode.getColumnIndex("ixrivan_code"))
        // Cached modules are left out, so the regions and sizes below only cover modules that are
        // not cached.
        if (!cachedList.contains(moduleId)) {
            moduleList.add(moduleId)
        }
    }
    cursCode.close()

    fragment.regions = ModuleDatabase.getModuleCodesByRegion(FensaTorApplication.getDatabase(), moduleList, SectionSettings.getSectionNames())
    fragment.moduleAndRegionsWithSize = HashMap()
    // Module codes and region keys share one map; a region's entry is the sum of its modules, so
    // modules of 10 and 5 give the region 15.
    for ((region, list) in fragment.regions) {
        var sizeRegion: Long = 0
        for (module in list) {
            val sizeModule = ModuleFiles.moduleSize(module)
            sizeRegion += sizeModule
            fragment.moduleAndRegionsWithSize[module] = sizeModule
        }
        fragment.moduleAndRegionsWithSize[region] = sizeRegion
    }

    // gridView is first assigned here, so code that reads it must not run before this point.
    fragment.gridView = fragment.customView.findViewById(R.id.recycler_view)
    // The grid update touches views, so it is switched to the main thread.
    withContext(Dispatchers.Main) { UpdateGridCoroutine(fragment, null).invokeSuspend(Unit) }
}
