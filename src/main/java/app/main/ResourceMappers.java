/*
 * Static helpers that map small 1-based int codes to string resource ids or name strings, plus
 * thin string-building and guard helpers. An unknown code makes most mappers run `throw null`,
 * which throws NullPointerException; loginTypeNameOrNull is the one exception. languageFromName is
 * the only reverse mapping: it compares a name against the localized text of each language
 * resource. None of the helpers keeps state.
 */
package app.main;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fensator.library.application.FensaTorApplication;

import kotlin.jvm.internal.Intrinsics;

import unnamed.AccessLevel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import net.ixrivan.vetanatomy.R;

public abstract class ResourceMappers {
    /**
     * Always throws ClassCastException, whatever argument is passed.
     */
    public static void failCast(Object msg) {
        throw new ClassCastException();
    }

    /**
     * Codes 1 to 3 map to names; any other code throws NullPointerException.
     */
    public static String loginTypeName(int type) {
        if (type == 1) {
            return "LOGIN_PASSWORD";
        }
        if (type == 2) {
            return "SOCIAL";
        }
        if (type == 3) {
            return "TOKEN";
        }
        throw null;
    }

    /**
     * Same mapping as loginTypeName, but an unknown code returns the four-letter string "null"
     * rather than a null reference or an exception.
     */
    public static String loginTypeNameOrNull(int type) {
        if (type == 1) {
            return "LOGIN_PASSWORD";
        }
        if (type == 2) {
            return "SOCIAL";
        }
        return type == 3 ? "TOKEN" : "null";
    }

    /**
     * languageFromName passes each of these values to languageCodeResource, so every value must
     * lie between 1 and 12 or that call throws.
     */
    public static int[] languageCodeValues() {
        return AccessLevel.range(12);
    }

    /**
     * Compares the localized text of each language resource with name, ignoring case, and the
     * first match wins. Zero is the no-match marker, so no match, or a null name, returns 3, the
     * code mapped to value_language_code_en. For example, if name matches the text for code 5, the
     * result is 5.
     */
    public static int languageFromName(FensaTorApplication app, String name) {
        int[] vals = languageCodeValues();
        int result = 0;
        for (int s : vals) {
            String langName = app.getString(languageCodeResource(s));
            if (langName.equalsIgnoreCase(name)) {
                result = s;
                break;
            }
        }
        return result == 0 ? 3 : result;
    }

    /**
     * Only codes 1 and 2 are valid; any other code throws NullPointerException.
     */
    public static int purchaseTypeResource(int type) {
        if (type == 1) {
            return R.string.value_individual_premium_subscription;
        }
        if (type == 2) {
            return R.string.value_individual_premium_life_purchase;
        }
        throw null;
    }

    /**
     * Codes 1 to 12 each map to one language-code string resource; any other code throws
     * NullPointerException.
     */
    public static int languageCodeResource(int type) {
        switch (type) {
            case 1:
                return R.string.value_language_code_la;
            case 2:
                return R.string.value_language_code_de;
            case 3:
                return R.string.value_language_code_en;
            case 4:
                return R.string.value_language_code_es;
            case 5:
                return R.string.value_language_code_fr;
            case 6:
                return R.string.value_language_code_it;
            case 7:
                return R.string.value_language_code_ja;
            case 8:
                return R.string.value_language_code_ko;
            case 9:
                return R.string.value_language_code_pl;
            case 10:
                return R.string.value_language_code_pt;
            case 11:
                return R.string.value_language_code_ru;
            case 12:
                return R.string.value_language_code_zh;
            default:
                throw null;
        }
    }

    /**
     * Codes 1 to 29 form one contiguous mapping, even though they are split across if chains and a
     * switch. A code below 1 or above 29 throws NullPointerException.
     */
    public static int sourceResource(int type) {
        if (type == 1) {
            return R.string.value_source_google;
        }
        if (type == 2) {
            return R.string.value_source_facebook;
        }
        if (type == 3) {
            return R.string.value_source_apple;
        }
        if (type == 4) {
            return R.string.value_source_ixrivan;
        }
        if (type == 5) {
            return R.string.value_source_stripe;
        }
        if (type == 6) {
            return R.string.value_source_paypal;
        }
        if (type == 7) {
            return R.string.value_source_google_pay;
        }
        if (type == 8) {
            return R.string.value_source_wechat;
        }
        if (type == 9) {
            return R.string.value_source_alipay;
        }
        if (type == 10) {
            return R.string.value_source_google_playstore;
        }
        if (type == 11) {
            return R.string.value_source_apple_appstore;
        }
        switch (type) {
            case 12:
                return R.string.value_source_restore_automatic;
            case 13:
                return R.string.value_source_restore_manual;
            case 14:
                return R.string.value_source_isolate_select_structure_details;
            case 15:
                return R.string.value_source_isolate_select_right_click;
            case 16:
                return R.string.value_source_isolate_select_search;
            case 17:
                return R.string.value_source_isolate_select_bookmarks;
            case 18:
                return R.string.value_source_isolate_select_long_press;
            default:
                if (type == 19) {
                    return R.string.value_source_presenter_manual;
                }
                if (type == 20) {
                    return R.string.value_source_presenter_stylus;
                }
                if (type == 21) {
                    return R.string.value_source_font_manual;
                }
                if (type == 22) {
                    return R.string.value_source_font_automatic;
                }
                if (type == 23) {
                    return R.string.value_image_view_scroll;
                }
                if (type == 24) {
                    return R.string.value_image_view_link_view;
                }
                if (type == 25) {
                    return R.string.value_image_view_select;
                }
                if (type == 26) {
                    return R.string.value_no_connection;
                }
                if (type == 27) {
                    return R.string.value_error_download_image;
                }
                if (type == 28) {
                    return R.string.value_wifi;
                }
                if (type == 29) {
                    return R.string.value_data;
                }
                throw null;
        }
    }

    /**
     * Only codes 1 and 2 are valid; any other code throws NullPointerException.
     */
    public static int userAccessResource(int type) {
        if (type == 1) {
            return R.string.value_user_access_free;
        }
        if (type == 2) {
            return R.string.value_user_access_premium;
        }
        throw null;
    }

    /**
     * Only codes 1 and 2 are valid; any other code throws NullPointerException.
     */
    public static int viewAccessResource(int type) {
        if (type == 1) {
            return R.string.value_view_access_free;
        }
        if (type == 2) {
            return R.string.value_view_access_premium;
        }
        throw null;
    }

    /**
     * For example, "a" has hashCode 97, so with hashA 1 and hashB 31 the result is (97+1)*31 =
     * 3038. Int overflow wraps silently.
     */
    public static int combinedHash(String s, int hashA, int hashB) {
        return (s.hashCode() + hashA) * hashB;
    }

    /**
     * The inflater is taken from parent's context, but the view is attached to attachParent, which
     * can be a different group. When attachToRoot is true and attachParent is non-null,
     * LayoutInflater returns attachParent instead of the inflated view.
     */
    public static View inflateLayout(ViewGroup parent, int layoutResId, ViewGroup attachParent, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, attachParent, attachToRoot);
    }

    /**
     * Returns the whole builder content, including anything already in sb, and sb stays modified
     * for the caller.
     */
    public static String appendExceptionLabel(RecyclerView view, StringBuilder sb) {
        sb.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager() + ", context:" + view.getContext());
        return sb.toString();
    }

    /**
     * Like appendExceptionLabel, this returns everything in sb, not just the appended part.
     */
    public static String appendClassName(Class<?> cls, StringBuilder sb, String suffix) {
        sb.append(cls.getName());
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * The fragment is appended through its toString, which can be null-safe because StringBuilder
     * writes "null" for a null reference.
     */
    public static String prefix_fragment_id_suffix(String prefix, Fragment fragment, String suffix) {
        return new StringBuilder(prefix)
                .append(fragment)
                .append(suffix)
                .toString();
    }

    public static String joinStrings(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * No separator is added, so keyId 7 with key "x" gives "7x".
     */
    public static String append_int_key_value(StringBuilder sb, int keyId, String key) {
        sb.append(keyId);
        sb.append(key);
        return sb.toString();
    }

    /**
     * Arrays.copyOf keeps the first count args: a smaller count drops the rest, and a larger one
     * pads with nulls. expectedName is used only as the label in the null check.
     */
    public static String format_fixed_string(Object[] args, int count, String format, String expectedName) {
        String str = String.format(format, Arrays.copyOf(args, count));
        Intrinsics.checkNotNullExpressionValue(str, expectedName);
        return str;
    }

    /**
     * The capacity is only a sizing hint; the builder still grows if str is longer.
     */
    public static StringBuilder concat1(int initialCapacity, String str) {
        return new StringBuilder(initialCapacity).append(str);
    }

    public static StringBuilder concat2(String str) {
        return new StringBuilder().append(str);
    }

    /**
     * Returns the builder rather than a string, so the caller can keep appending. concat5 is the
     * same but finished with toString.
     */
    public static StringBuilder concat3(String str, int num, String str2) {
        return new StringBuilder(str)
                .append(num)
                .append(str2);
    }

    public static String concat5(String str, int num, String str2) {
        return new StringBuilder(str)
                .append(num)
                .append(str2)
                .toString();
    }

    /**
     * For example, ("a", 1, "b", 2) gives "a1b2".
     */
    public static String concat6(String str, int num1, String str2, int num2) {
        return new StringBuilder(str)
                .append(num1)
                .append(str2)
                .append(num2)
                .toString();
    }

    /**
     * Passes only for null; any non-null Parcelable throws ClassCastException.
     */
    public static void requireNullParcelable(Parcelable parcelable) {
        if (parcelable != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Passes only for null; any non-null value throws ClassCastException.
     */
    public static void requireNullObject(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    /**
     * HashSet drops duplicates, so the set grows by between zero and four entries.
     */
    public static void addAllStrings(HashSet set, String a, String b, String c, String d) {
        set.add(a);
        set.add(b);
        set.add(c);
        set.add(d);
    }
}
