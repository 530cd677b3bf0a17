/*
 * Holds top-level helpers for several areas: analytics event tagging, anatomy search queries,
 * taxon name lookups, collection-to-array conversion, interpolator loading and version-dependent
 * widget and popup settings. logEvent adds device parameters to a Bundle and tests the JSON rules
 * in audienceRules against it through buildAudiencePropertyIds and the recursive evaluateRule. It
 * does nothing until analyticsEnabled is set and a Bundle is passed. searchAnatomy and
 * searchStructures turn a user term into an accent-free LIKE pattern, add an old-to-new French
 * term from translateAnatomyTerm when the language matches, and return cursors shaped by
 * searchColumns. The reflective compat helpers look up a hidden member once and keep it in
 * top-level variables for later calls.
 */
@file:JvmName("ModuleLookup")

package app.anatomy.core

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.TimeInterpolator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.database.Cursor
import android.database.MatrixCursor
import android.database.MergeCursor
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Xml
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateInterpolator
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.CycleInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.PopupWindow

import com.facebook.FacebookSdk
import com.facebook.internal.Utility

import androidx.core.widget.TintableCompoundButton
import androidx.core.widget.TintableImageSourceView
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.vectordrawable.graphics.drawable.PathInterpolatorCompat


import app.common.SuggestionStatus
import app.database.DatabaseGateway
import app.main.ResourceMappers


import fensator.library.application.FensaTorApplication

import java.io.File
import java.io.IOException
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.text.Normalizer
import java.util.Arrays
import java.util.Locale
import java.util.regex.Pattern


import net.ixrivan.vetanatomy.R

import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException


/**
 * JSON array whose items are JSON strings, each an object with a numeric "id" and a "rule" string;
 * buildAudiencePropertyIds reads it on every logged event, and null or empty yields "[]".
 */
var audienceRules: JSONArray? = null
/**
 * Keys that addDefaultEventParams writes and logEvent strips again after rule matching; a caller's
 * own value under any of these names is removed as well.
 */
val reservedParamKeys = arrayOf<String>("event", "_locale", "_appVersion", "_deviceOS", "_platform", "_deviceModel", "_nativeAppID", "_nativeAppShortVersion", "_timezone", "_carrier", "_deviceOSTypeName", "_deviceOSVersion", "_remainingDiskGB")
/**
 * Gate for logEvent; while false, logEvent returns at once and leaves the Bundle untouched.
 */
var analyticsEnabled = false

/**
 * The order of steps matters: the default device keys are added first so rules can test them, then
 * the matching audience ids are computed, then those defaults are removed. The Bundle ends up
 * holding the caller's keys plus "_audiencePropertyIds" and "cs_maca". Any exception, such as
 * invalid rule JSON or a non-numeric value in a numeric comparison, is swallowed and stops the
 * remaining steps.
 */
fun logEvent(params: Bundle?, eventName: String) {
    if (!analyticsEnabled || params == null) return
    try {
        addDefaultEventParams(params, eventName)
        params.putString("_audiencePropertyIds", buildAudiencePropertyIds(params))
        params.putString("cs_maca", "1")
        for (key in reservedParamKeys) {
            params.remove(key)
        }
    } catch (e: Exception) {
    }
}

/**
 * Writes the fixed set of device and app keys that rules may refer to; "_locale" joins language
 * and country with an underscore, for example "fr_FR", and a missing locale gives "_".
 */
fun addDefaultEventParams(eventParams: Bundle, eventName: String) {
    eventParams.putString("event", eventName)
    eventParams.putString("_locale", "${Utility.locale?.language ?: ""}_${Utility.locale?.country ?: ""}")
    eventParams.putString("_appVersion", Utility.versionName ?: "")
    eventParams.putString("_deviceOS", "ANDROID")
    eventParams.putString("_platform", "mobile")
    eventParams.putString("_deviceModel", Build.MODEL ?: "")
    eventParams.putString("_nativeAppID", FacebookSdk.getApplicationId())
    eventParams.putString("_nativeAppShortVersion", Utility.versionName ?: "")
    eventParams.putString("_timezone", Utility.deviceTimeZoneName)
    eventParams.putString("_carrier", Utility.carrierName)
    eventParams.putString("_deviceOSTypeName", "ANDROID")
    eventParams.putString("_deviceOSVersion", Build.VERSION.RELEASE)
    eventParams.putLong("_remainingDiskGB", Utility.availableExternalStorageGB)
}

/**
 * Each rule item is parsed as its own JSON object, and items whose "id" is missing or 0 are
 * skipped. The ids whose rule passes are returned as JSON text. For example, rules with ids 12 and
 * 40, where only 40 matches, give "[40]".
 */
fun buildAudiencePropertyIds(eventParams: Bundle?): String {
    var rules = audienceRules
    if (rules == null || rules.length().equals(0)) return "[]"
    rules = audienceRules ?: return "[]"
    val audienceIds = ArrayList<Long>()
    var i = 0
    val len = rules.length()
    if (len > 0) {
        do {
            val ruleObjStr = rules.optString(i)
            if (ruleObjStr != null) {
                val entry = JSONObject(ruleObjStr)
                val audienceId = entry.optLong("id")
                if (audienceId != 0L) {
                    val rule = entry.optString("rule")
                    if (rule != null && evaluateRule(eventParams, rule)) {
                        audienceIds.add(audienceId)
                    }
                }
            }
            // Advances and stops after the last index; the outer len > 0 check keeps the loop from
            // running on an empty array.
            if (++i >= len) break
        } while (true)
    }
    return JSONArray(audienceIds).toString()
}

/**
 * Only the first key returned by keys() is used as the operator, so each rule object should hold
 * one key. "not", "and" and "or" recurse over nested rule JSON. Any other key names a Bundle
 * parameter, and its value is an object whose first key is the comparison. For example,
 * {"_deviceOS":{"i_str_eq":"android"}} against "_deviceOS"="ANDROID" is true.
 */
fun evaluateRule(data: Bundle?, ruleStr: String?): Boolean {
    if (ruleStr == null || data == null) return false
    val rule = JSONObject(ruleStr)
    val keys = rule.keys()
    val opStr = (if (keys.hasNext()) keys.next() else null) ?: return false
    val obj = rule.get(opStr)
    if (opStr == "not") {
        return !evaluateRule(data, obj.toString())
    }
    if (opStr == "and") {
        val list = obj as JSONArray? ?: return false
        var i = 0
        val len = list.length()
        // An empty "and" list is true, while an empty "or" list below is false.
        if (len <= 0) return true
        do {
            val index = i + 1
            // Short-circuits on the first failing child, so later children are not evaluated or
            // parsed.
            if (!evaluateRule(data, list.get(i).toString())) return false
            if (index >= len) {
                return true
            }
            i = index
        } while (true)
    } else if (opStr == "or") {
        val list2 = obj as JSONArray? ?: return false
        var i2 = 0
        val len2 = list2.length()
        if (len2 <= 0) return false
        do {
            val index2 = i2 + 1
            // Returns on the first passing child; children after it are never parsed.
            if (evaluateRule(data, list2.get(i2).toString())) {
                return true
            }
            if (index2 >= len2) {
                return false
            }
            i2 = index2
        } while (true)
    } else {
        val leaf = obj as JSONObject? ?: return false
        val requestedValKeys = leaf.keys()
        val requestedValKey = (if (requestedValKeys.hasNext()) requestedValKeys.next() else null) ?: return false
        // The comparison value as text; if it is an array, this is the array's JSON text, which
        // only the list operators avoid by using valueChecks instead.
        val requestedValChecks = leaf.get(requestedValKey).toString()
        val jsonArrayL = leaf.optJSONArray(requestedValKey)
        val valueChecks: ArrayList<String>?
        if (jsonArrayL != null) {
            valueChecks = ArrayList<String>()
            for (i3 in 0 until jsonArrayL.length()) {
                valueChecks.add(jsonArrayL.get(i3).toString())
            }
        } else {
            valueChecks = null
        }
        // "exists" checks the parameter name exactly as written, without the lowercase lookup used
        // below. {"x":{"exists":"false"}} is true when "x" is absent.
        if (requestedValKey == "exists") {
            return data.containsKey(opStr) == requestedValChecks.toBoolean()
        }
        // the parameter is looked up by its lowercase name first
        val getKey = data.get(opStr.lowercase(Locale.ROOT)) ?: data.get(opStr) ?: return false
        // Ordering operators compare the values as doubles, so "9" < "10" holds, and a non-numeric
        // side throws NumberFormatException. Equality operators compare the strings, so "10.0" and
        // "10" are unequal. An unknown operator gives false.
        return when (requestedValKey) {
            "i_not_contains" -> !getKey.toString().lowercase(Locale.ROOT).contains(requestedValChecks.lowercase(Locale.ROOT))
            "is_any", "in" -> valueChecks?.contains(getKey.toString()) == true
            "not_in", "is_not_any" -> valueChecks != null && !valueChecks.contains(getKey.toString())
            "starts_with" -> getKey.toString().startsWith(requestedValChecks, false)
            "regex_match" -> Pattern.compile(requestedValChecks).matcher(getKey.toString()).matches()
            "contains" -> getKey.toString().contains(requestedValChecks)
            "i_str_neq" -> getKey.toString().lowercase(Locale.ROOT) != requestedValChecks.lowercase(Locale.ROOT)
            "i_is_any", "i_str_in" -> valueChecks?.any { it.lowercase(Locale.ROOT) == getKey.toString().lowercase(Locale.ROOT) } == true
            "i_str_not_in", "i_is_not_any" -> valueChecks != null && valueChecks.none { it.lowercase(Locale.ROOT) == getKey.toString().lowercase(Locale.ROOT) }
            "<", "lt" -> getKey.toString().toDouble() < requestedValChecks.toDouble()
            "=", "==", "eq" -> getKey.toString() == requestedValChecks
            ">", "gt" -> getKey.toString().toDouble() > requestedValChecks.toDouble()
            "!=", "ne", "neq" -> getKey.toString() != requestedValChecks
            "<=", "le", "lte" -> getKey.toString().toDouble() <= requestedValChecks.toDouble()
            ">=", "ge", "gte" -> getKey.toString().toDouble() >= requestedValChecks.toDouble()
            "i_str_eq" -> getKey.toString().lowercase(Locale.ROOT) == requestedValChecks.lowercase(Locale.ROOT)
            "i_contains" -> getKey.toString().lowercase(Locale.ROOT).contains(requestedValChecks.lowercase(Locale.ROOT))
            "not_contains" -> !getKey.toString().contains(requestedValChecks)
            "i_starts_with" -> getKey.toString().lowercase(Locale.ROOT).startsWith(requestedValChecks.lowercase(Locale.ROOT), false)
            else -> false
        }
    }
}



/**
 * Owners that implement HasDefaultViewModelProviderFactory supply their own default extras; every
 * other owner gets CreationExtras.Empty.
 */
fun getViewModelCreationExtras(owner: ViewModelStoreOwner): CreationExtras =
    if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty

/**
 * Built on first use by translateAnatomyTerm and kept for the process; keys are lowercase and
 * without accents, matching the mark-stripped terms the search functions pass in.
 */
var frenchTranslations: HashMap<String, String>? = null
/**
 * Maps an older French anatomical term to its current name, for example "omoplate" to "scapula".
 * It matches only the whole term, so "la rotule" finds nothing, and null means there is no entry.
 */
fun translateAnatomyTerm(latinTerm: String): String? {
    if (frenchTranslations == null) {
        frenchTranslations = HashMap()
        frenchTranslations!!.put("astragale", "talus")
        frenchTranslations!!.put("cubitus", "ulna")
        frenchTranslations!!.put("perone", "fibula")
        frenchTranslations!!.put("bassin", "pelvis")
        frenchTranslations!!.put("gros orteil", "hallux")
        frenchTranslations!!.put("tendon d'achille", "tendon calcaneen")
        frenchTranslations!!.put("rotule", "patella")
        frenchTranslations!!.put("trompe d'eustache", "trompe auditive")
        frenchTranslations!!.put("omoplate", "scapula")
        frenchTranslations!!.put("amygdale", "tonsille")
        frenchTranslations!!.put("echancrure", "incisure")
        frenchTranslations!!.put("apophyse", "processus")
        frenchTranslations!!.put("cavite", "incisure")
        frenchTranslations!!.put("bourrelet", "labrum")
        frenchTranslations!!.put("sommet", "apex")
    }
    if (frenchTranslations!!.containsKey(latinTerm)) {
        return frenchTranslations!!.get(latinTerm)
    }
    return null
}
/**
 * A taxon is identified by the pair of _id and ta_id; this returns the name in the English
 * language id from the first row, or null when the taxon or its translation is missing.
 */
fun findTaxonName(dbGateway: DatabaseGateway, taxonId: Int, taId: Int): String? {
    val query = "SELECT t.value FROM taxon AS s INNER JOIN translation AS t ON (t.ixrivan_key = s.name_id AND t.lang_id = " + FensaTorApplication.getEnglishLangId().toString() + ") WHERE s._id = ? AND s.ta_id = ?"
    val res = dbGateway.rawQuery2(query, arrayOf<String?>(taxonId.toString(), taId.toString()))
    var name: String? = null
    if (res.moveToNext()) {
        name = res.getString(0)
    }
    res.close()
    return name
}
/**
 * Same lookup as findTaxonName but in the Latin language id.
 */
fun findTaxonNameSecondary(dbGateway: DatabaseGateway, taxonId: Int, taId: Int): String? {
    val query = "SELECT t.value FROM taxon AS s INNER JOIN translation AS t ON (t.ixrivan_key = s.name_id AND t.lang_id = " + FensaTorApplication.getLatinLangId().toString() + ") WHERE s._id = ? AND s.ta_id = ?"
    val res = dbGateway.rawQuery2(query, arrayOf<String?>(taxonId.toString(), taId.toString()))
    var name: String? = null
    if (res.moveToNext()) {
        name = res.getString(0)
    }
    res.close()
    return name
}
/**
 * Same lookup for any language id. The query text is assembled by ResourceMappers.concat5 from
 * three pieces, with lang placed between the join condition and the WHERE clause.
 */
fun findTaxonNameForLang(dbGateway: DatabaseGateway, taxonId: Int, taId: Int, lang: Int): String? {
    val query = ResourceMappers.concat5(
        "SELECT t.value FROM taxon AS s INNER JOIN translation AS t ON (t.ixrivan_key = s.name_id AND t.lang_id = ",
        lang,
        ") WHERE s._id = ? AND s.ta_id = ?"
    )
    val res = dbGateway.rawQuery2(query, arrayOf<String?>(
        taxonId.toString(),
        taId.toString()
    ))
    var name: String? = null
    if (res.moveToNext()) {
        name = res.getString(0)
    }
    res.close()
    return name
}
/**
 * Returns 0 when no row matches; if several rows matched, the loop would keep the last one's
 * value.
 */
fun getStructureId(dbGateway: DatabaseGateway, taxonId: Int, taId: Int): Int {
    var structureId = 0
    val query = "SELECT structure_id FROM taxon WHERE _id = ? AND ta_id = ?"
    val res = dbGateway.rawQuery2(query, arrayOf<String?>(taxonId.toString(), taId.toString()))
    val columnIndex = res.getColumnIndex("structure_id")
    while (res.moveToNext()) {
        structureId = res.getInt(columnIndex)
    }
    res.close()
    return structureId
}

/**
 * Builds the search suggestion list from two result groups: modules and anatomical structures.
 * Each group is preceded by a title row and omitted when it has no rows. The term is decomposed,
 * lowercased and stripped of combining marks, so "Péroné" becomes "perone" and matches the
 * normalized columns and the translation keys. langId drives structure matching and moduleLangId
 * drives module matching.
 */
fun searchAnatomy(langId: Int, moduleLangId: Int, dbGateway: DatabaseGateway, searchSql: String): MergeCursor {
    val langArg = langId.toString()
    val moduleLangArg = moduleLangId.toString()
    val term = Normalizer.normalize(searchSql, Normalizer.Form.NFD).lowercase(Locale.ROOT).replace("\\p{M}".toRegex(), "")
    var translatedTerm: String? = null
    // The old-term translation is tried only when the interface language is French; it adds one
    // more LIKE alternative to each query.
    if (FensaTorApplication.getFrenchLangId() == langId) {
        translatedTerm = translateAnatomyTerm(term.lowercase(Locale.FRENCH))
    }
    val structureArgs: Array<String>
    val moduleIdArgs: Array<String>
    if (translatedTerm != null) {
        // the term pattern is bound for the translation and again for the patronym
        structureArgs = arrayOf(langArg, "%" + term + "%", "%" + term + "%", "%" + translatedTerm + "%", langArg)
        moduleIdArgs = arrayOf(langArg, "%" + term + "%", "%" + translatedTerm + "%")
    } else {
        structureArgs = arrayOf(langArg, "%" + term + "%", "%" + term + "%", langArg)
        moduleIdArgs = arrayOf(langArg, "%" + term + "%")
    }
    // Collects the ids of modules that have a search word matching the term; they are added to the
    // module query's IN list so a module can match through its search words and not only its own
    // name.
    val moduleIds = HashSet<Int>()
    val moduleIdCursor = dbGateway.rawQuery2(
        "SELECT DISTINCT module_id FROM search_word INNER JOIN translation ON (translation.ixrivan_key = name_id AND translation.lang_id = ? AND ( translation.normalized LIKE ?" +
            (if (translatedTerm == null) "" else " OR translation.normalized LIKE ?") + " ) )",
        moduleIdArgs
    )
    val columnIndex = moduleIdCursor.getColumnIndex("module_id")
    while (moduleIdCursor.moveToNext()) {
        moduleIds.add(moduleIdCursor.getInt(columnIndex))
    }
    moduleIdCursor.close()
    // The module translation is looked up only when the module language is French.
    val moduleTranslatedTerm: String? = if (FensaTorApplication.getFrenchLangId() == moduleLangId) {
        translateAnatomyTerm(term.lowercase(Locale.FRENCH))
    } else {
        null
    }
    // The argument array matches the module query's placeholders in order: language, term,
    // optional translated term, then one slot per collected module id. For ids {4,7} with no
    // translation, this gives [lang, "%term%", "4", "7"] and placeholders "?,?".
    val moduleArgs: Array<String?>
    var argIndex: Int
    if (moduleTranslatedTerm != null) {
        moduleArgs = arrayOfNulls(moduleIds.size + 3)
        moduleArgs[0] = moduleLangArg
        moduleArgs[1] = "%" + term + "%"
        moduleArgs[2] = "%" + moduleTranslatedTerm + "%"
        argIndex = 3
    } else {
        moduleArgs = arrayOfNulls(moduleIds.size + 2)
        moduleArgs[0] = moduleLangArg
        moduleArgs[1] = "%" + term + "%"
        argIndex = 2
    }
    var placeholders: StringBuilder? = null
    for (moduleId in moduleIds) {
        moduleArgs[argIndex] = moduleId.toString()
        if (placeholders == null) {
            placeholders = StringBuilder("?")
        } else {
            placeholders.append(",?")
        }
        argIndex++
    }
    // When no module ids were collected, the IN list is left empty.
    val moduleStringIds = placeholders?.toString() ?: ""
    val selectedColumns = searchColumns

    // Module rows get a negative _id, (id * -1) - 1, so module 5 becomes -6 and stays apart from
    // structure rows, which use id + 1. Columns that modules lack are filled with null so both
    // groups share the same ten columns.
    val moduleQuery = StringBuilder("SELECT ((module._id * -1) - 1) AS ").append(selectedColumns[0])
        .append(",module._id AS ").append(selectedColumns[1])
        .append(",module_translation.value AS ").append(selectedColumns[2])
        .append(",null AS ").append(selectedColumns[3])
        .append(",\"").append(SuggestionStatus.MODULE_ITEM).append("\" AS ")
        .append(selectedColumns[4]).append(",null AS ")
        .append(selectedColumns[5]).append(",null AS ")
        .append(selectedColumns[6]).append(",null AS ")
        .append(selectedColumns[7]).append(",null AS ")
        .append(selectedColumns[8]).append(",null AS ")
        .append(selectedColumns[9])
        .append(" FROM module INNER JOIN module_translation ON (module_translation.ixrivan_key = name_id AND module_translation.lang_id = ? AND (module_translation.normalized LIKE ?")
        .append(if (moduleTranslatedTerm == null) "" else " OR module_translation.normalized LIKE ?")
        .append(" OR module._id IN (").append(moduleStringIds).append(")) ) ORDER BY suggest_text_1")

    val moduleQueryCursor = dbGateway.rawQuery2(moduleQuery.toString(), moduleArgs)
    var moduleCursor: Cursor? = moduleQueryCursor
    var moduleTitleCursor: MatrixCursor? = null
    // An empty result is closed at once and dropped; otherwise a one-row title cursor is made with
    // _id -1 and the MODULE_TITLE type, and its ten values follow searchColumns' order.
    if (moduleQueryCursor.getCount() > 0) {
        moduleTitleCursor = MatrixCursor(selectedColumns, 1)
        moduleTitleCursor.addRow(arrayOf<Any?>(Integer.valueOf(-1), Integer.valueOf(-1), FensaTorApplication.instance.getString(R.string.modules), Integer.valueOf(-1), SuggestionStatus.MODULE_TITLE, null, null, null, null, null))
    } else {
        moduleQueryCursor.close()
        moduleCursor = null
    }

    // Rows with the same name and structure_id collapse into one row with a count. Results are
    // ordered by name length and then by name, so shorter names such as "rib" come before
    // "ribcage". Rows with ta_id 3 and translation keys not above 0 are excluded.
    val structureQuery = StringBuilder("SELECT (childTable._id + 1) AS ").append(selectedColumns[0])
        .append(",childTable._id AS ").append(selectedColumns[1])
        .append(",translation.value AS ").append(selectedColumns[2])
        .append(",parent_trad.value AS ").append(selectedColumns[3])
        .append(",\"")
        .append(SuggestionStatus.STRUCTURE_ITEM).append("\" AS ").append(selectedColumns[4])
        .append(",i.name AS ").append(selectedColumns[5])
        .append(",childTable.").append(selectedColumns[6])
        .append(",childTable.").append(selectedColumns[7])
        .append(",childTable.").append(selectedColumns[8])
        .append(",count(childTable.").append(selectedColumns[9]).append(") as result_count_structure")
        .append(" FROM taxon AS childTable ")
        .append(" INNER JOIN translation ON (translation.ixrivan_key = childTable.name_id AND translation.lang_id = ? AND ( translation.normalized LIKE ? OR childTable.patronym LIKE ?")
        .append(if (translatedTerm != null) " OR translation.normalized LIKE ?" else "")
        .append(" ) ) LEFT JOIN taxon AS parentTable ON (childTable.parent_id = parentTable._id AND childTable.ta_id = parentTable.ta_id) LEFT JOIN translation AS parent_trad  ON (parent_trad.ixrivan_key = parentTable.name_id AND parent_trad.lang_id = ?) LEFT JOIN icon i ON (i._id = childTable.icon_id)WHERE translation.ixrivan_key > 0 AND childTable.ta_id != 3")
        .append(" GROUP BY suggest_text_1, childTable.structure_id ORDER BY length(suggest_text_1)")
        .append(",suggest_text_1")

    val structureQueryCursor = dbGateway.rawQuery2(structureQuery.toString(), structureArgs)
    var structureCursor: Cursor? = structureQueryCursor
    var structureTitleCursor: MatrixCursor? = null
    // Same handling as the module group, with a title row whose _id is 0 and whose type is
    // STRUCTURE_TITLE.
    if (structureQueryCursor.getCount() > 0) {
        structureTitleCursor = MatrixCursor(selectedColumns, 1)
        structureTitleCursor.addRow(arrayOf<Any?>(Integer.valueOf(0), Integer.valueOf(0), FensaTorApplication.instance.getString(R.string.anatomical_parts), Integer.valueOf(0), SuggestionStatus.STRUCTURE_TITLE, null, null, null, null, null))
    } else {
        structureQueryCursor.close()
        structureCursor = null
    }

    // The merge order is module title, modules, structure title, structures. With no results in
    // either group, a zero-row cursor with the same columns is returned, so callers always get a
    // usable cursor.
    val cursorArray: Array<Cursor?> = if (moduleTitleCursor != null && structureTitleCursor != null) {
        arrayOf<Cursor?>(moduleTitleCursor, moduleCursor, structureTitleCursor, structureCursor)
    } else if (moduleTitleCursor != null) {
        arrayOf<Cursor?>(moduleTitleCursor, moduleCursor)
    } else if (structureTitleCursor != null) {
        arrayOf<Cursor?>(structureTitleCursor, structureCursor)
    } else {
        arrayOf<Cursor?>(MatrixCursor(selectedColumns, 0))
    }
    return MergeCursor(cursorArray)
}

/**
 * Only taxa linked to module moduleId are searched: those with an anatomical point on one of its
 * slices, or used as a series or slice title. moduleId is bound in the four subqueries,
 * followed by language, term, optional translated term and the parent language, in placeholder
 * order.
 */
fun searchStructures(langId: Int, moduleId: Int, dbGateway: DatabaseGateway, searchSql: String): Cursor {
    val langArg = langId.toString()
    val moduleArg = moduleId.toString()
    // Uses the same accent-stripping and optional French translation as searchAnatomy, so both
    // searches match terms the same way.
    val term = Normalizer.normalize(searchSql, Normalizer.Form.NFD).lowercase(Locale.ROOT).replace("\\p{M}".toRegex(), "")
    val queryArgs: Array<String>
    var translatedTerm: String? = null
    if (FensaTorApplication.getFrenchLangId() == langId) {
        translatedTerm = translateAnatomyTerm(term.lowercase(Locale.FRENCH))
    }
    if (translatedTerm == null) {
        queryArgs = arrayOf(moduleArg, moduleArg, moduleArg, moduleArg, langArg, "%" + term + "%", langArg)
    } else {
        queryArgs = arrayOf(moduleArg, moduleArg, moduleArg, moduleArg, langArg, "%" + term + "%", "%" + translatedTerm + "%", langArg)
    }

    // Adds a fourth LIKE alternative only when a translated term exists; its argument sits between
    // the term and the parent language in queryArgs.
    val filterQueryPart = if (translatedTerm == null) "" else " OR translation.normalized LIKE ?"

    // Results are ordered by name length and then by name, like the structure group of
    // searchAnatomy, but they are not grouped and no title row is added.
    return dbGateway.rawQuery2(
        "SELECT DISTINCT structureModule._id,structureModule._id AS suggest_intent_data," +
            "structureModule.ta_id,structureModule.structure_id,translation.value AS suggest_text_1," +
            "parent_trad.value AS parent_name,\"" + SuggestionStatus.STRUCTURE_ITEM + "\" AS search_type," +
            "i.name AS icon_name" +
            " FROM ( SELECT DISTINCT taxon._id,taxon.structure_id,taxon.ta_id,taxon.name_id,taxon.parent_id,taxon.icon_id" +
            " FROM taxon INNER JOIN ( SELECT DISTINCT taxon_id,ta_id FROM anatomical_point AS p" +
            " INNER JOIN slice AS s ON (s._id = p.slice_id)" +
            " INNER JOIN series AS se ON (se._id = s.series_id AND se.module_id = ?)) AS structurePoint" +
            " ON (structurePoint.taxon_id = taxon._id AND structurePoint.ta_id = taxon.ta_id)" +
            " UNION " +
            " SELECT DISTINCT taxon._id,taxon.structure_id,taxon.ta_id,taxon.name_id,taxon.parent_id,taxon.icon_id" +
            " FROM taxon INNER JOIN ( SELECT DISTINCT name_id FROM series AS se WHERE se.module_id = ?" +
            " UNION " +
            " SELECT DISTINCT title_id1 AS name_id FROM slice AS s INNER JOIN series AS se ON (se._id = s.series_id AND se.module_id = ?)" +
            " UNION " +
            " SELECT DISTINCT title_id2 AS name_id FROM slice AS s INNER JOIN series AS se ON (se._id = s.series_id AND se.module_id = ?)" +
            " ) AS structureTitle ON (structureTitle.name_id = taxon.name_id)) AS structureModule" +
            " INNER JOIN translation ON (translation.ixrivan_key = structureModule.name_id AND translation.lang_id = ? AND ( translation.normalized LIKE ?" + filterQueryPart + " ) )" +
            " LEFT JOIN taxon AS parent_taxon ON (parent_taxon._id = structureModule.parent_id AND parent_taxon.ta_id = structureModule.ta_id) LEFT JOIN translation AS parent_trad  ON (parent_trad.ixrivan_key = parent_taxon.name_id AND parent_trad.lang_id = ?)" +
            " LEFT JOIN icon i ON (i._id = structureModule.icon_id) WHERE translation.ixrivan_key> 0 ORDER BY length(suggest_text_1),suggest_text_1",
        queryArgs
    )
}

/**
 * Column names shared by the title MatrixCursors and, by index, by the aliases in searchAnatomy's
 * queries; the ten values of each title row follow this order.
 */
val searchColumns = arrayOf<String>("_id", "suggest_intent_data", "suggest_text_1", "parent_name", "search_type", "icon_name", "ta_id", "structure_id", "patronym", "structure_id")

/**
 * For a directory, every child is removed depth-first and the result is whether all of them
 * succeeded; the directory entry itself is not deleted here. A null from listFiles gives false.
 * For a plain file, the result is true whatever delete returned.
 */
fun deleteRecursively(fileOrDirectory: File): Boolean {
    // dir deletion
    if (fileOrDirectory.isDirectory) {
        var success = true
        val children = fileOrDirectory.listFiles() ?: return false
        for (child in children) {
            // The recursive call comes before "&& success", so every child is still attempted
            // after an earlier failure.
            success = if (deleteRecursively(child) && success) {
                true
            } else {
                false
            }
        }
        return success
    } else {
        fileOrDirectory.delete()
        return true
    }
}

/**
 * Shared zero-length result returned by toArray for empty collections, so no new array is
 * allocated each time.
 */
val EMPTY_ARRAY = arrayOf<Any?>()

/**
 * Copies a collection whose size may change during iteration. It starts from the reported size,
 * grows by about half when more elements arrive than expected, and trims when fewer arrive.
 */
fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        return EMPTY_ARRAY
    }

    val it = collection.iterator()
    if (!it.hasNext()) {
        return EMPTY_ARRAY
    }

    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) {
                return result
            }
            // Growth to about 1.5 times: i = 10 gives (31 >>> 1) = 15. If that does not exceed i
            // because of overflow, the size is clamped to 2147483645, and a full array of that
            // size throws OutOfMemoryError.
            val capacity = (i * 3 + 1).ushr(1)
            val newSize = if (capacity <= i) {
                if (i >= 2147483645) {
                    throw OutOfMemoryError() // overflow
                } else {
                    2147483645
                }
            } else {
                capacity
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!it.hasNext()) {
            // Fewer elements than the reported size: the result is trimmed to the count actually
            // read.
            return Arrays.copyOf(result, i)
        }
    }
}


/**
 * Follows the convention of Collection.toArray with a target array. If the target is large enough
 * it is filled and returned, with the slot after the last element set to null. Otherwise a new
 * array of the target's component type is created through reflection.
 */
fun toArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    var result = array
    val size = collection.size
    // An empty collection still nulls index 0 of a non-empty target, marking the end of the data.
    if (size == 0) {
        if (result.size > 0) {
            result[0] = null
        }
        return result
    }

    val it = collection.iterator()
    if (!it.hasNext()) {
        if (result.size > 0) {
            result[0] = null
        }
        return result
    }

    // A target of length 5 for 3 elements is reused; a target of length 2 for 3 elements is
    // replaced by a new array of length 3.
    var newResult = if (size <= result.size) {
        result
    } else {
        java.lang.reflect.Array.newInstance(result.javaClass.componentType, size) as Array<Any?>
    }
    var i = 0
    while (true) {
        newResult[i++] = it.next()
        if (i >= newResult.size) {
            if (!it.hasNext()) {
                return newResult
            }
            // Same overflow-safe growth of about 1.5 times as in the single-argument toArray.
            val capacity = (i * 3 + 1).ushr(1)
            val newSize = if (capacity <= i) {
                if (i >= 2147483645) {
                    throw OutOfMemoryError() // overflow
                } else {
                    2147483645
                }
            } else {
                capacity
            }
            newResult = Arrays.copyOf(newResult, newSize)
        } else if (!it.hasNext()) {
            // When the caller's array was reused, the element after the last one read is nulled as
            // the end marker; a newly made array is trimmed to the exact count instead.
            if (newResult === result) {
                result[i] = null
                return result
            } else {
                return Arrays.copyOf(newResult, i)
            }
        }
    }
}


/**
 * Reads elements until the end tag at the starting depth or the end of the document. Each start
 * tag builds an interpolator from its attributes, so with several tags the last one wins. An
 * unknown tag name throws RuntimeException, and no tags at all gives null.
 */
fun parseInterpolator(context: Context, parser: XmlResourceParser): Interpolator? {
    var interpolator: Interpolator? = null
    val depth = parser.depth
    while (true) {
        val type = parser.next()
        if ((type != XmlPullParser.END_TAG || parser.depth > depth) && type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                val attrs =
                    Xml.asAttributeSet(parser)
                val name = parser.name
                if (name == "linearInterpolator") {
                    interpolator = LinearInterpolator()
                } else if (name == "accelerateInterpolator") {
                    interpolator =
                        AccelerateInterpolator(context, attrs)
                } else if (name == "decelerateInterpolator") {
                    interpolator =
                        DecelerateInterpolator(context, attrs)
                } else if (name == "accelerateDecelerateInterpolator") {
                    interpolator = AccelerateDecelerateInterpolator()
                } else if (name == "cycleInterpolator") {
                    interpolator = CycleInterpolator(context, attrs)
                } else if (name == "anticipateInterpolator") {
                    interpolator =
                        AnticipateInterpolator(context, attrs)
                } else if (name == "overshootInterpolator") {
                    interpolator =
                        OvershootInterpolator(context, attrs)
                } else if (name == "anticipateOvershootInterpolator") {
                    interpolator =
                        AnticipateOvershootInterpolator(context, attrs)
                } else if (name == "bounceInterpolator") {
                    interpolator = BounceInterpolator()
                } else if (name == "pathInterpolator") {
                    // Unlike the other types, the path interpolator also receives the parser
                    // itself.
                    interpolator = PathInterpolatorCompat(context, attrs, parser)
                } else {
                    throw RuntimeException("Unknown interpolator name: " + parser.name)
                }
            }
        } else {
            break
        }
    }
    return interpolator
}
/**
 * From API level 21 the framework loader is used directly. Below that, the three fast-out and
 * linear-out framework ids are mapped to their androidx classes, and any other id is parsed from
 * the animation XML by parseInterpolator.
 */
fun loadInterpolatorCompat(
    resId: Int,
    context: Context
): Interpolator? {
    if (Build.VERSION.SDK_INT >= 21) {
        return AnimationUtils.loadInterpolator(context, resId)
    }
    var parser: XmlResourceParser? = null
    var interpolator: Interpolator? = null
    try {
        // These early returns happen before the parser is opened, so the finally block has nothing
        // to close for them.
        if (resId == android.R.interpolator.fast_out_linear_in) {
            return FastOutLinearInInterpolator()
        }
        if (resId == android.R.interpolator.fast_out_slow_in) {
            return FastOutSlowInInterpolator()
        }
        if (resId == android.R.interpolator.linear_out_slow_in) {
            return LinearOutSlowInInterpolator()
        }
        parser = context.resources.getAnimation(resId)
        context.resources
        context.theme
        interpolator = parseInterpolator(context, parser)
    } catch (e: XmlPullParserException) {
        // XML and I/O failures are rethrown as Resources.NotFoundException naming the id in hex,
        // with the original exception kept as the cause.
        val nfe =
            Resources.NotFoundException("Can't load animation resource ID #0x" + Integer.toHexString(resId))
        nfe.initCause(e)
        throw nfe
    } catch (e: IOException) {
        val nfe =
            Resources.NotFoundException("Can't load animation resource ID #0x" + Integer.toHexString(resId))
        nfe.initCause(e)
        throw nfe
    } finally {
        parser?.close()
    }
    return interpolator
}

/**
 * True when at least one anatomical point of the taxon lies on a slice of a series in the given
 * module. The structureId argument is compared with taxon._id, not with taxon.structure_id.
 */
fun hasAnatomicalPoint(dbGateway: DatabaseGateway, structureId: Int, taId: Int, moduleId: Int): Boolean {
    val cursor = dbGateway.rawQuery2("select * from anatomical_point\n" +
            "inner join slice on (anatomical_point.slice_id = slice._id)\n" +
            "inner join taxon on (anatomical_point.taxon_id = taxon._id and anatomical_point.ta_id = taxon.ta_id)\n" +
            "inner join series on (slice.series_id = series._id)\n" +
            "inner join module on (module._id = series.module_id)\n" +
            "where module._id = ?\n" +
            "and taxon._id = ?\n" +
            "and taxon.ta_id = ?", arrayOf(moduleId.toString(), structureId.toString(), taId.toString()))
    val found = cursor.moveToNext()
    cursor.close()
    return found
}

/**
 * From API level 23 the public getter is used. Below that, the hidden field is looked up once and
 * kept in buttonDrawableField. If it cannot be found, every call returns null. If reading it is
 * refused, the field is cleared, and later calls return null without looking it up again.
 */
fun getButtonDrawable(button: CompoundButton): Drawable? {
    if (Build.VERSION.SDK_INT >= 23) {
        return button.buttonDrawable
    }
    if (!buttonDrawableFieldResolved) {
        try {
            buttonDrawableField = CompoundButton::class.java.getDeclaredField("mButtonDrawable")
            if (buttonDrawableField != null) {
                buttonDrawableField!!.isAccessible = true
            }
        } catch (e: NoSuchFieldException) {
        }
        buttonDrawableFieldResolved = true
    }
    if (buttonDrawableField == null) {
        return null
    }
    try {
        return buttonDrawableField!![button] as Drawable?
    } catch (e: IllegalAccessException) {
        buttonDrawableField = null
    }
    return null
}
/**
 * Set after the first lookup attempt, whether or not it succeeded, so the reflective lookup runs
 * at most once per process.
 */
var buttonDrawableFieldResolved = false
var buttonDrawableField: Field? = null

/**
 * Below API level 21, only buttons implementing TintableCompoundButton are tinted; for other
 * buttons the call has no effect.
 */
fun setButtonTint(button: CompoundButton, tint: ColorStateList?) {
    if (Build.VERSION.SDK_INT >= 21) {
        button.buttonTintList = tint
    } else if (button is TintableCompoundButton) {
        (button as TintableCompoundButton).supportButtonTintList = tint
    }
}


/**
 * On API level 21 only, after the tint is set, the current drawable takes the view's drawable
 * state and is set on the view again; this runs only when both a drawable and a tint list are
 * present. Below 21, only TintableImageSourceView views are tinted.
 */
fun setImageTint(view: ImageView, tint: ColorStateList?) {
    if (Build.VERSION.SDK_INT >= 21) {
        view.imageTintList = tint
        if (Build.VERSION.SDK_INT == 21) {
            val background = view.drawable
            if (background != null && view.imageTintList != null) {
                if (background.isStateful) {
                    background.state = view.drawableState
                }
                view.setImageDrawable(background)
            }
        }
    } else if (view is TintableImageSourceView) {
        (view as TintableImageSourceView).setSupportImageTintList(tint)
    }
}


/**
 * Marks that the hidden overlap-anchor field was looked up once, for API levels 21 and 22; the
 * result is kept in overlapAnchorField.
 */
var overlapAnchorResolved = false
/**
 * API level 23 and above use the public property. Levels 21 and 22 write the hidden field through
 * reflection, and a refused access is ignored. Below 21 nothing happens.
 */
fun setOverlapAnchor(popup: PopupWindow?, overlapAnchor: Boolean) {
    if (Build.VERSION.SDK_INT >= 23) {
        popup?.overlapAnchor = overlapAnchor
    } else if (Build.VERSION.SDK_INT >= 21) {
        if (!overlapAnchorResolved) {
            try {
                overlapAnchorField =
                    PopupWindow::class.java.getDeclaredField("mOverlapAnchor")
                if (overlapAnchorField != null) {
                    overlapAnchorField!!.isAccessible = true
                }
            } catch (e: NoSuchFieldException) {
            }
            overlapAnchorResolved = true
        }
        if (overlapAnchorField != null) {
            try {
                overlapAnchorField?.set(popup, overlapAnchor)
            } catch (e: IllegalAccessException) {
            }
        }
    }
}

/**
 * Cached hidden field for setOverlapAnchor; it stays null when the lookup failed, and then later
 * calls skip the write.
 */
var overlapAnchorField: Field? = null
/**
 * Marks that the reflective setWindowLayoutType method was looked up once, on API levels below 23.
 */
var windowLayoutTypeResolved = false
/**
 * API level 23 and above use the public property. Older levels call the hidden method found once
 * by reflection. Any exception from the lookup or the call is swallowed, so on failure the layout
 * type stays unchanged.
 */
fun setWindowLayoutType(popup: PopupWindow?, layoutType: Int) {
    if (Build.VERSION.SDK_INT >= 23) {
        popup?.windowLayoutType = layoutType
    } else {
        if (!windowLayoutTypeResolved) {
            try {
                windowLayoutTypeMethod =
                    PopupWindow::class.java.getDeclaredMethod(
                        "setWindowLayoutType",
                        Integer.TYPE
                    )
                if (windowLayoutTypeMethod != null) {
                    windowLayoutTypeMethod!!.isAccessible = true
                }
            } catch (e: Exception) {
            }
            windowLayoutTypeResolved = true
        }
        if (windowLayoutTypeMethod != null) {
            try {
                windowLayoutTypeMethod?.invoke(popup, layoutType)
            } catch (e: Exception) {
            }
        }
    }

}
/**
 * Cached reflective method for setWindowLayoutType; it stays null when the lookup failed.
 */
var windowLayoutTypeMethod: Method? = null
