@file:JvmName("EventTracking")

package app.analytics

import android.content.Context
import android.os.Bundle
import app.main.ResourceMappers
import app.viewer.FensaTorEvent
import app.viewer.Options
import app.viewer.ViewAction
import net.ixrivan.vetanatomy.R

/**
 * Logs a user action on a module (download, delete...) as one analytics event with the common
 * dimensions: the action's label, the module, the value and the two languages. No holder (the
 * analytics not started yet) logs nothing.
 */
fun AnalyticsHolder?.trackEvent(context: Context, event: FensaTorEvent, userAccess: Options?, action: ViewAction,
                                value: Int, extra: Any?, module: String?, interfaceLanguage: Int, structureLanguage: Int) {
    if (this == null) return
    val params: Bundle = AnalyticsHolder.buildParams(context, event, userAccess)
    params.putString(context.getString(R.string.dimension_action), context.getString(action.labelResId))
    params.putInt(context.getString(R.string.dimension_source), value)
    if (module != null) {
        params.putString(context.getString(R.string.dimension_module), module)
    }
    params.putString(context.getString(R.string.dimension_interface_language), context.getString(ResourceMappers.languageCodeResource(interfaceLanguage)))
    params.putString(context.getString(R.string.dimension_structure_language), context.getString(ResourceMappers.languageCodeResource(structureLanguage)))
    Analytics.logEvent(event.source.toString(), params)
}
