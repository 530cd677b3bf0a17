/*
 * Holds lazily built, process-wide static tables for the module catalog beside fixed analytics
 * name lists. isCached loads the set of free module codes from the module database on first use
 * and then answers membership by catalog code. getModuleSpecs and getFilters hand out one shared
 * list of three filter specs. getSectionLabel and getSectionNames expose the same fourteen section
 * keys, as string resources and as an ordered list. Each table is built by the first call that
 * finds it null and is reused after that.
 */
package app.anatomy.core;

import app.module.db.ModuleDatabase;
import app.support.DistinctValues;

import fensator.library.application.FensaTorApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import kotlinx.coroutines.internal.Symbol;

import net.ixrivan.vetanatomy.R;

public abstract class AnalyticsRegistry {

    /**
     * Filled once by isCached and never reloaded by code in this class, so a module that becomes
     * free later is not seen until this field is reset to null.
     */
    public static HashSet<String> cachedNames;
    public static ArrayList<DistinctValues> moduleSpecs;
    /**
     * Each Symbol is a separate marker instance, so code comparing against these constants depends
     * on the instance, not on the name string.
     */
    public static final Symbol COMPLETING_ALREADY = new Symbol("COMPLETING_ALREADY");
    public static final Symbol COMPLETING_WAITING_CHILDREN = new Symbol("COMPLETING_WAITING_CHILDREN");
    public static final Symbol COMPLETING_RETRY = new Symbol("COMPLETING_RETRY");
    public static final Symbol TOO_LATE_TO_CANCEL = new Symbol("TOO_LATE_TO_CANCEL");
    public static final Symbol SEALED = new Symbol("SEALED");
    public static final Symbol UNLOCK_FAIL = new Symbol("UNLOCK_FAIL");
    public static final Symbol LOCKED = new Symbol("LOCKED");
    public static final Symbol UNLOCKED = new Symbol("UNLOCKED");
    /**
     * These lists overlap: ad_impression is also the only entry of impressionEvents, and the four
     * app_store entries reappear in reservedParamPrefixes.
     */
    public static final String[] analyticsEventNames = {"ad_activeview", "ad_click", "ad_exposure", "ad_query", "ad_reward", "adunit_exposure", "app_clear_data", "app_exception", "app_remove", "app_store_refund", "app_store_subscription_cancel", "app_store_subscription_convert", "app_store_subscription_renew", "app_upgrade", "app_update", "ga_campaign", "error", "first_open", "first_visit", "in_app_purchase", "notification_dismiss", "notification_foreground", "notification_open", "notification_receive", "os_update", "session_start", "session_start_with_rollout", "user_engagement", "ad_impression", "screen_view", "ga_extra_parameter", "app_background", "firebase_campaign"};
    public static final String[] ecommerceEvents = {"purchase", "refund", "add_payment_info", "add_shipping_info", "add_to_cart", "add_to_wishlist", "begin_checkout", "remove_from_cart", "select_item", "select_promotion", "view_cart", "view_item", "view_item_list", "view_promotion", "ecommerce_purchase", "purchase_refund", "set_checkout_option", "checkout_progress", "select_content", "view_search_results"};
    public static final String[] impressionEvents = {"ad_impression"};
    public static HashMap<String, Integer> labelMap = null;
    public static HashMap<String, Integer> valueLabels = null;
    /**
     * sectionLabels and sectionNames carry the same fourteen keys in the same order. A new section
     * must go into both initialisers, or getSectionNames lists a key that getSectionLabel maps to
     * the generic modules string.
     */
    public static HashMap<String, Integer> sectionLabels = null;
    public static ArrayList<String> sectionNames = null;
    public static final String[] reservedParamPrefixes = {"_aa", "_ac", "_xa", "_aq", "_ar", "_xu", "_cd", "_ae", "_ui", "app_store_refund", "app_store_subscription_cancel", "app_store_subscription_convert", "app_store_subscription_renew", "_ug", "_au", "_cmp", "_err", "_f", "_v", "_iap", "_nd", "_nf", "_no", "_nr", "_ou", "_s", "_ssr", "_e", "_ai", "_vs", "_ep", "_ab", "_cmp"};

    public static boolean isCached(int moduleId) {
        if (cachedNames == null) {
            // The database is queried only while the field is null, so an empty set that comes
            // back is kept and not fetched again.
            cachedNames = ModuleDatabase.getFreeModuleCodes(FensaTorApplication.getDatabase());
        }
        // The module id is first turned into its catalog code, so ids that share a code give the
        // same answer.
        return cachedNames.contains(FensaTorApplication.getCatalogCode(moduleId));
    }

    public abstract List lookup(String str, List list);

    public static ArrayList<DistinctValues> getModuleSpecs() {
        // Built by the first call with three specs, each pairing a module_ key with its short
        // field name, such as module_section with section. The same list object is returned every
        // time.
        if (moduleSpecs == null) {
            moduleSpecs = new ArrayList<>();
            moduleSpecs.add(new DistinctValues("module_species", "species"));
            moduleSpecs.add(new DistinctValues("module_section", "section"));
            moduleSpecs.add(new DistinctValues("module_content_type", "content_type"));
        }
        return moduleSpecs;
    }

    /**
     * The module filters (species, section, content type) with the items the user picked.
     */
    public static ArrayList<DistinctValues> getFilters() {
        // Returns the very list from getModuleSpecs, not a copy, so state set on these specs is
        // shared with every caller of either method.
        return getModuleSpecs();
    }

    public static int getSectionLabel(String str) {
        if (sectionLabels == null) {
            sectionLabels = new HashMap<>();
            sectionLabels.put("module_section_dog", Integer.valueOf(R.string.module_section_dog));
            sectionLabels.put("module_section_cat", Integer.valueOf(R.string.module_section_cat));
            sectionLabels.put("module_section_horse", Integer.valueOf(R.string.module_section_horse));
            sectionLabels.put("module_section_bovine", Integer.valueOf(R.string.module_section_bovine));
            sectionLabels.put("module_section_mouse", Integer.valueOf(R.string.module_section_mouse));
            sectionLabels.put("filter_section_brain", Integer.valueOf(R.string.filter_section_brain));
            sectionLabels.put("filter_section_head", Integer.valueOf(R.string.filter_section_head));
            sectionLabels.put("filter_section_neck", Integer.valueOf(R.string.filter_section_neck));
            sectionLabels.put("filter_section_spine", Integer.valueOf(R.string.filter_section_spine));
            sectionLabels.put("filter_section_thorax", Integer.valueOf(R.string.filter_section_thorax));
            sectionLabels.put("filter_section_abdomen", Integer.valueOf(R.string.filter_section_abdomen));
            sectionLabels.put("filter_section_pelvis", Integer.valueOf(R.string.filter_section_pelvis));
            sectionLabels.put("filter_section_thoracic_limb", Integer.valueOf(R.string.filter_section_thoracic_limb));
            sectionLabels.put("filter_section_pelvic_limb", Integer.valueOf(R.string.filter_section_pelvic_limb));
        }
        // Unknown keys fall back to the generic label. For example, filter_section_neck gives
        // R.string.filter_section_neck, while module_section_pig or a null key finds no entry and
        // gives R.string.modules.
        Object obj = sectionLabels.get(str);
        if (obj != null) {
            return ((Integer) obj).intValue();
        }
        return R.string.modules;
    }

    public static List getSectionNames() {
        // Built once in a fixed order: five species keys, then nine body-region keys from brain to
        // pelvic limb.
        if (sectionNames == null) {
            sectionNames = new ArrayList<>();
            sectionNames.add("module_section_dog");
            sectionNames.add("module_section_cat");
            sectionNames.add("module_section_horse");
            sectionNames.add("module_section_bovine");
            sectionNames.add("module_section_mouse");
            sectionNames.add("filter_section_brain");
            sectionNames.add("filter_section_head");
            sectionNames.add("filter_section_neck");
            sectionNames.add("filter_section_spine");
            sectionNames.add("filter_section_thorax");
            sectionNames.add("filter_section_abdomen");
            sectionNames.add("filter_section_pelvis");
            sectionNames.add("filter_section_thoracic_limb");
            sectionNames.add("filter_section_pelvic_limb");
        }
        // The shared ArrayList itself is returned, so a caller that adds or removes keys changes
        // the list for every later caller.
        return sectionNames;
    }
}
