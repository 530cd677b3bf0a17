package app.billing;

import app.ui.SubscriptionHandler;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.result.j_2;

import app.support.UserSession;
import app.support.BillingHelper;
import app.support.ResultCallback;
import app.support.StringCallback;

import cb.m_2;
import cb.t_2;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.measurement.a1_2;
import com.google.android.gms.internal.measurement.g1_2;
import com.google.android.gms.internal.measurement.m3_2;
import com.google.android.gms.internal.measurement.m4_2;
import com.google.android.gms.internal.measurement.n3_2;
import com.google.android.gms.internal.play_billing.q2_2;

import fensator.library.application.FensaTorApplication;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.billing.a_2;
import app.billing.b_2;

import m6.p_2;
import m6.r_2;

import net.ixrivan.vetanatomy.R;

import o6.v1_2;

import org.json.JSONException;
import org.json.JSONObject;

import t4.i_2;

import decode.e_2;

import app.viewer2.TaskDispatcher;

import app.download.StatusListener;
import app.download.ImageListener;
import app.download.DownloadManager;

import app.analytics.AnalyticsHolder;

import app.workers.PluginExceptionsManager;

import unnamed.AccessLevel;

import com.ixrivan.imaioswebandroid.utils.ResponseResult;

import app.anatomy.core.a0_2;
import app.anatomy.core.b0_2;
import app.anatomy.core.h_2;
import app.anatomy.core.l_2;
import app.anatomy.core.n_2;
import app.anatomy.core.o_2;
import app.anatomy.core.w_2;

import y7.g_2;

/**
 * One class serves several callback interfaces. 'kind' selects the branch in shared methods such
 * as v(), and each method casts 'delegate' to the type it expects. A delegate of the wrong type
 * throws ClassCastException.
 */
public final class BillingHandler implements b_2, l6.a_2, a_2, t4.a_2, e_2, ImageListener, o_2, StringCallback, n_2, cb.d_2 {
    // Selects which of the merged behaviours this instance provides
    public int kind;
    public Object delegate;

    public BillingHandler(final Context context) {
        // Cache budget is one seventh of the per-app heap, using the large-heap class when the
        // manifest sets the large-heap flag (0x100000). Example: a 256 MB class gives 256 *
        // 1048576 / 7 = 38347922 bytes. The long multiply keeps classes of 2048 MB or more from
        // overflowing int before the divide.
        this((int)((((context.getApplicationInfo().flags & 0x100000) != 0x0) ? ((ActivityManager)context.getSystemService("activity")).getLargeMemoryClass() : ((ActivityManager)context.getSystemService("activity")).getMemoryClass()) * 1048576L / 7L));
        this.kind = 7;
    }

    @Override
    public final void onBitmapLoaded(final Bitmap bitmap, final int n, final int n2) {
        if (((DownloadManager)this.delegate).listener != null) {
            ((DownloadManager)this.delegate).listener.onBitmapLoaded(bitmap, n, n2);
        }
    }

    @Override
    public final void g(final Bundle bundle, final String s) {
        final d6.b_2 connector = (d6.b_2)this.delegate;
        connector.getClass();
        // Nothing is forwarded if the 'c' set contains "clx", or if the 'b' set contains "_ae".
        if (e6.a_2.c.contains("clx")) {
            return;
        }
        boolean allowed = true;
        if (e6.a_2.b.contains("_ae")) {
            allowed = false;
        }
        else {
            // Events carrying any of the blocked parameters are not forwarded
            final m4_2 blockedParams = e6.a_2.d;
            final int count = blockedParams.g;
            for (int i = 0; i < count; ++i) {
                if (bundle.containsKey((String)blockedParams.get(i))) {
                    allowed = false;
                    break;
                }
            }
        }
        // Forwarded bundles gain "_r" = 1 before being sent as event "_ae" under origin "clx". The
        // caller's bundle is modified in place.
        if (allowed) {
            bundle.putLong("_r", 1L);
            final g1_2 sdk = (g1_2)connector.a.d;
            sdk.getClass();
            sdk.b(new a1_2(sdk, "clx", "_ae", bundle, true));
        }
    }

    /**
     * Only the casts run. A delegate of another type, or one whose f is not a SubscriptionHandler,
     * throws ClassCastException.
     */
    @Override
    public final void onStatusChanged(final String s) {
        ((SubscriptionHandler)((androidx.appcompat.app.e_2)this.delegate).f).getClass();
    }

    @Override
    public final void onLoadFailed(final String s) {
        if (((DownloadManager)this.delegate).listener != null) {
            ((DownloadManager)this.delegate).listener.onLoadFailed(s);
        }
    }

    @Override
    public final void onEvent(final String s, final Bundle bundle) {
        final p_2 breadcrumbHandler = (p_2)this.delegate;
        // Events arriving before a handler is set through b() are dropped.
        if (breadcrumbHandler != null) {
            try {
                // Breadcrumb text is "$A$:" plus the event JSON. Its timestamp is milliseconds
                // since the controller's 'd' field.
                final String message = "$A$:" + buildEventJson(bundle, s);
                final r_2 controller = breadcrumbHandler.a;
                controller.getClass();
                final long timestamp = System.currentTimeMillis() - controller.d;
                final m6.o_2 worker = controller.g;
                worker.getClass();
                final m6.l_2 task = new m6.l_2(worker, timestamp, message);
                worker.e_3.l(task);
            }
            catch (JSONException ex) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", (Throwable)null);
            }
        }
    }

    /**
     * Example: name "open" with {"id": 3} gives {"name":"open","parameters":{"id":3}}. Key order
     * in the output is not fixed.
     */
    public static String buildEventJson(final Bundle bundle, final String s) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        final JSONObject jsonObject2 = new JSONObject();
        for (final String s2 : bundle.keySet()) {
            jsonObject2.put(s2, bundle.get(s2));
        }
        jsonObject.put("name", s);
        jsonObject.put("parameters", (Object)jsonObject2);
        return jsonObject.toString();
    }

    @Override
    public final Object f(final i_2 task) {
        return null;
    }

    @Override
    public final void b(final p_2 handler) {
        this.delegate = handler;
        Log.isLoggable("FirebaseCrashlytics", 3);
    }

    @Override
    public final v7.b_2 c(final String s, final t7.a_2 format, final int n, final int n2, final Map map) {
        if (format == t7.a_2.UPC_A) {
            final g_2 writer = (g_2)this.delegate;
            final String value = String.valueOf(s);
            String string;
            if (value.length() != 0) {
                string = "0".concat(value);
            }
            else {
                string = new String("0");
            }
            return writer.c(string, t7.a_2.EAN_13, n, n2, map);
        }
        throw new IllegalArgumentException("Can only encode UPC-A, but got ".concat(String.valueOf(format)));
    }

    /**
     * A new encoder is built from the delegate's settings on every call. The writer is flushed but
     * not closed.
     */
    public final void writeJson(final Writer writer, final Object o) throws IOException {
        final x6.d_2 config = (x6.d_2)this.delegate;
        final x6.e_2 encoder = new x6.e_2(writer, config.a, config.b, config.c, config.d);
        encoder.h(o);
        encoder.j();
        encoder.b.flush();
    }

    @Override
    public final void l(final y1.i_2 billingResult, final ArrayList list) {
        // Only the first product is used. It must carry exactly one offer, whose token is used. A
        // non-zero result or an empty list ends the billing connection instead.
        if (billingResult.b == 0 && list.size() != 0) {
            final y1.m_2 product = (y1.m_2)list.get(0);
            final List h = product.h;
            if (h != null && h.size() == 1) {
                final String a = ((l_2)h.get(0)).a;
                final y1.g_2[] entries = new y1.g_2[1];
                final n3_2 entryBuilder = new n3_2((m3_2)null);
                entryBuilder.d_3 = product;
                if (product.a() != null) {
                    product.a().getClass();
                    entryBuilder.f = product.a().a;
                }
                entryBuilder.f = a;
                if ((y1.m_2)entryBuilder.d_3 == null) {
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                }
                if (a == null) {
                    throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
                }
                entries[0] = new y1.g_2(entryBuilder);
                final v1_2 entryList = new v1_2(Arrays.asList(entries));
                ArrayList list2 = new ArrayList(entryList);
                final boolean notEmpty = !list2.isEmpty();
                if (!notEmpty) {
                    throw new IllegalArgumentException("Details of the products must be provided.");
                }
                final y1.g_2 productEntry = (y1.g_2)list2.get(0);
                for (int i = 0; i < list2.size(); ++i) {
                    final y1.g_2 productEntry2 = (y1.g_2)list2.get(i);
                    if (productEntry2 == null) {
                        throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                    }
                    if (i != 0) {
                        final y1.m_2 a3 = productEntry2.a;
                        // Products must share the first entry's type. Entries of type
                        // "play_pass_subs" are exempt.
                        if (!a3.d.equals(productEntry.a.d) && !a3.d.equals("play_pass_subs")) {
                            throw new IllegalArgumentException("All products should have same ProductType.");
                        }
                    }
                }
                final String optString = productEntry.a.b.optString("packageName");
                final Iterator<y1.g_2> iterator2 = ((ArrayList<y1.g_2>)list2).iterator();
                while (iterator2.hasNext()) {
                    final y1.g_2 productEntry3 = iterator2.next();
                    // Package names must match unless either the first entry or this entry is
                    // "play_pass_subs".
                    if (!productEntry.a.d.equals("play_pass_subs") && !productEntry3.a.d.equals("play_pass_subs") && !optString.equals(productEntry3.a.b.optString("packageName"))) {
                        throw new IllegalArgumentException("All products must have the same package name.");
                    }
                }
                final h_2 purchaseFlowState = new h_2();
                purchaseFlowState.a = notEmpty && !((y1.g_2)list2.get(0)).a.b.optString("packageName").isEmpty();
                purchaseFlowState.b = null;
                purchaseFlowState.c = null;
                final boolean hasOldSku = !(TextUtils.isEmpty((CharSequence)null) && TextUtils.isEmpty((CharSequence)null));
                final boolean b = !TextUtils.isEmpty((CharSequence)null);
                if (hasOldSku && b) {
                    throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                }
                final j_2 d = new j_2(null);
                d.f = null;
                d.c = 0;
                d.d = 0;
                d.g = null;
                purchaseFlowState.d = d;
                purchaseFlowState.f = new ArrayList();
                purchaseFlowState.g = false;
                purchaseFlowState.e = q2_2.q(list2);
                final Activity activity = (Activity)this.delegate;
                final y1.d_2 c = BillingHelper.billingClient;
                // Each early return reports its result to the client's listener and logs a code: 2
                // when not ready, 9 when subscriptions are unsupported, 18 for missing
                // extra-parameter support, 19 for multi-item, 20 for product details.
                if (!c.b()) {
                    final n3_2 f = c.f;
                    final y1.i_2 j = w_2.j;
                    f.p(o0.g_2.D0(2, 2, j));
                    c.f(j);
                    return;
                }
                // The list is built from a list that was just set empty, so it is always empty
                // here. The product-details branch below is the one that runs.
                final ArrayList skuList = new ArrayList();
                skuList.addAll(purchaseFlowState.f);
                final q2_2 productList = purchaseFlowState.e;
                final Iterator iterator = skuList.iterator();
                a2.a_2.x(iterator.hasNext() ? iterator.next() : null);
                final Iterator iterator4 = productList.iterator();
                final y1.g_2 firstEntry = (y1.g_2)(iterator4.hasNext() ? iterator4.next() : null);
                final y1.m_2 firstProduct = firstEntry.a;
                final String productId = firstProduct.c;
                final String type2 = firstProduct.d;
                if (type2.equals("subs") && !c.i) {
                    com.google.android.gms.internal.play_billing.p_2.e("BillingClient", "Current client doesn't support subscriptions.");
                    final n3_2 f2 = c.f;
                    final y1.i_2 l = w_2.l;
                    f2.p(o0.g_2.D0(9, 2, l));
                    c.f(l);
                    return;
                }
                final j_2 d2 = purchaseFlowState.d;
                // The field 'a' is true whenever the first product has a package name. Such a
                // product counts as using extra parameters and is rejected if the client lacks
                // that support.
                final boolean b2 = purchaseFlowState.b == null && purchaseFlowState.c == null && (String)d2.g == null && d2.c == 0 && d2.d == 0 && !purchaseFlowState.a && !purchaseFlowState.g;
                if (!b2 && !c.k) {
                    com.google.android.gms.internal.play_billing.p_2.e("BillingClient", "Current client doesn't support extra params for buy intent.");
                    final n3_2 f3 = c.f;
                    final y1.i_2 f4 = w_2.f;
                    f3.p(o0.g_2.D0(18, 2, f4));
                    c.f(f4);
                    return;
                }
                if (skuList.size() > 1 && !c.o) {
                    com.google.android.gms.internal.play_billing.p_2.e("BillingClient", "Current client doesn't support multi-item purchases.");
                    final n3_2 f5 = c.f;
                    final y1.i_2 m = w_2.m;
                    f5.p(o0.g_2.D0(19, 2, m));
                    c.f(m);
                    return;
                }
                if (!productList.isEmpty() && !c.p) {
                    com.google.android.gms.internal.play_billing.p_2.e("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                    final n3_2 f9 = c.f;
                    final y1.i_2 o = w_2.o;
                    f9.p(o0.g_2.D0(20, 2, o));
                    c.f(o);
                    return;
                }
                final boolean k = c.k;
                final Handler c4 = c.c;
                Future future;
                if (k) {
                    final boolean l2 = c.l;
                    final boolean s = c.s;
                    final Bundle bundle = new Bundle();
                    bundle.putString("playBillingLibraryVersion", c.b);
                    final j_2 d3 = purchaseFlowState.d;
                    final int d4 = d3.d;
                    // The 'd' field takes precedence over 'c'. When both are 0, no proration key
                    // is written.
                    if (d4 != 0) {
                        bundle.putInt("prorationMode", d4);
                    }
                    else {
                        final int c5 = d3.c;
                        if (c5 != 0) {
                            bundle.putInt("prorationMode", c5);
                        }
                    }
                    if (!TextUtils.isEmpty((CharSequence)purchaseFlowState.b)) {
                        bundle.putString("accountId", purchaseFlowState.b);
                    }
                    if (!TextUtils.isEmpty((CharSequence)purchaseFlowState.c)) {
                        bundle.putString("obfuscatedProfileId", purchaseFlowState.c);
                    }
                    if (purchaseFlowState.g) {
                        bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                    }
                    if (!TextUtils.isEmpty((CharSequence)null)) {
                        bundle.putStringArrayList("skusToReplace", new ArrayList<String>(Arrays.asList(new String[]{null})));
                    }
                    if (!TextUtils.isEmpty((CharSequence)purchaseFlowState.d.f)) {
                        bundle.putString("oldSkuPurchaseToken", (String)purchaseFlowState.d.f);
                    }
                    if (!TextUtils.isEmpty((CharSequence)null)) {
                        bundle.putString("oldSkuPurchaseId", (String)null);
                    }
                    if (!TextUtils.isEmpty((CharSequence)purchaseFlowState.d.g)) {
                        bundle.putString("originalExternalTransactionId", (String)purchaseFlowState.d.g);
                    }
                    if (!TextUtils.isEmpty((CharSequence)null)) {
                        bundle.putString("paymentsPurchaseParams", (String)null);
                    }
                    if (l2) {
                        bundle.putBoolean("enablePendingPurchases", true);
                    }
                    if (s) {
                        bundle.putBoolean("enableAlternativeBilling", true);
                    }
                    if (!skuList.isEmpty()) {
                        final ArrayList<String> list3 = new ArrayList<String>();
                        final ArrayList<String> list4 = new ArrayList<String>();
                        final ArrayList<String> list5 = new ArrayList<String>();
                        final ArrayList<String> list6 = new ArrayList<String>();
                        final ArrayList<String> list7 = new ArrayList<String>();
                        for (final Object next3 : skuList) {
                            a2.a_2.x(next3);
                            throw null;
                        }
                        if (!list3.isEmpty()) {
                            bundle.putStringArrayList("skuDetailsTokens", list3);
                        }
                        if (skuList.size() > 1) {
                            final ArrayList<String> list8 = new ArrayList<String>(skuList.size() - 1);
                            final ArrayList<String> list9 = new ArrayList<String>(skuList.size() - 1);
                            for (int index8 = 1; index8 < skuList.size(); ++index8) {
                                a2.a_2.x(skuList.get(index8));
                                throw null;
                            }
                            bundle.putStringArrayList("additionalSkus", list8);
                            bundle.putStringArrayList("additionalSkuTypes", list9);
                        }
                    }
                    else {
                        // Product list validation above guarantees at least one entry, so the
                        // capacity is never negative. With one product it is 0, and no
                        // additional-SKU keys are written.
                        final ArrayList<String> list10 = new ArrayList<String>(productList.size() - 1);
                        final ArrayList<String> list11 = new ArrayList<String>(productList.size() - 1);
                        final ArrayList<String> list12 = new ArrayList<String>();
                        final ArrayList<String> list13 = new ArrayList<String>();
                        final ArrayList<String> list14 = new ArrayList<String>();
                        for (int index9 = 0; index9 < productList.size(); ++index9) {
                            final y1.g_2 productEntry5 = (y1.g_2)productList.get(index9);
                            final y1.m_2 a4 = productEntry5.a;
                            if (!a4.f.isEmpty()) {
                                list12.add(a4.f);
                            }
                            list13.add(productEntry5.b);
                            final String g = a4.g;
                            if (!TextUtils.isEmpty((CharSequence)g)) {
                                list14.add(g);
                            }
                            // The first product travels as the primary SKU. Only later entries go
                            // into the additional lists, which stay index-aligned with each other.
                            if (index9 > 0) {
                                list10.add(((y1.g_2)productList.get(index9)).a.c);
                                list11.add(((y1.g_2)productList.get(index9)).a.d);
                            }
                        }
                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", list13);
                        if (!list12.isEmpty()) {
                            bundle.putStringArrayList("skuDetailsTokens", list12);
                        }
                        if (!list14.isEmpty()) {
                            bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", list14);
                        }
                        if (!list10.isEmpty()) {
                            bundle.putStringArrayList("additionalSkus", list10);
                            bundle.putStringArrayList("additionalSkuTypes", list11);
                        }
                    }
                    // The product branch always writes this key, so a client without that support
                    // fails here with response 21.
                    if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST")) {
                        if (!c.m) {
                            final n3_2 f6 = c.f;
                            final y1.i_2 n3 = w_2.n;
                            f6.p(o0.g_2.D0(21, 2, n3));
                            c.f(n3);
                            return;
                        }
                    }
                    final y1.m_2 skuProduct = firstEntry.a;
                    int i3;
                    if (!TextUtils.isEmpty((CharSequence)skuProduct.b.optString("packageName"))) {
                        bundle.putString("skuPackageName", skuProduct.b.optString("packageName"));
                        i3 = 1;
                    }
                    else {
                        i3 = 0;
                    }
                    if (!TextUtils.isEmpty((CharSequence)null)) {
                        bundle.putString("accountName", (String)null);
                    }
                    final Intent intent = activity.getIntent();
                    if (intent != null) {
                        // When the launching activity was itself started with a proxy package, its
                        // name and version are forwarded. An uninstalled proxy still sends the
                        // key, with "package not found".
                        if (!TextUtils.isEmpty((CharSequence)intent.getStringExtra("PROXY_PACKAGE"))) {
                            final String stringExtra = intent.getStringExtra("PROXY_PACKAGE");
                            bundle.putString("proxyPackage", stringExtra);
                            try {
                                bundle.putString("proxyPackageVersion", c.e.getPackageManager().getPackageInfo(stringExtra, 0).versionName);
                            }
                            catch (PackageManager.NameNotFoundException ex) {
                                bundle.putString("proxyPackageVersion", "package not found");
                            }
                        }
                    }
                    else {
                        com.google.android.gms.internal.play_billing.p_2.e("BillingClient", "Activity's intent is null.");
                    }
                    // The first capability that holds picks the value: 17 needs product-details
                    // support and a non-empty product list, 15 needs the 'n' flag and a package
                    // name, then 9 when the 'l' flag is set, else 6.
                    final int n4 = c.p && !productList.isEmpty() ? 17 : c.n && i3 != 0 ? 15 : c.l ? 9 : 6;
                    future = c.i(new b0_2(c, n4, productId, type2, purchaseFlowState, bundle), 5000L, null, c4);
                }
                else {
                    future = c.i(new a0_2(c, productId, type2, 2), 5000L, null, c4);
                }
                try {
                    // Both the scheduled call and this wait are capped at 5000 ms. A timeout or
                    // cancellation is reported as code 4, and any other failure as code 5.
                    final Bundle bundle2 = (Bundle)future.get(5000L, TimeUnit.MILLISECONDS);
                    final int responseCode = com.google.android.gms.internal.play_billing.p_2.a(bundle2, "BillingClient");
                    final String debugMessage = com.google.android.gms.internal.play_billing.p_2.c(bundle2, "BillingClient");
                    // Any non-zero response is passed back with the store's debug message, and no
                    // purchase screen is opened.
                    if (responseCode != 0) {
                        final StringBuilder sb = new StringBuilder(56);
                        sb.append("Unable to buy item, Error response code: ");
                        sb.append(responseCode);
                        com.google.android.gms.internal.play_billing.p_2.e("BillingClient", sb.toString());
                        final y1.i_2 resultBuilder = y1.i_2.b();
                        resultBuilder.b = responseCode;
                        resultBuilder.c = debugMessage;
                        final y1.i_2 result = resultBuilder.a();
                        c.f.p(o0.g_2.D0(3, 2, result));
                        c.f(result);
                        return;
                    }
                    // The purchase UI is started through the proxy activity, which receives the
                    // pending intent from the store response.
                    final Intent intent2 = new Intent((Context)activity, ProxyBillingActivity.class);
                    intent2.putExtra("BUY_INTENT", (PendingIntent)bundle2.getParcelable("BUY_INTENT"));
                    activity.startActivity(intent2);
                }
                catch (TimeoutException | CancellationException ex2) {
                    com.google.android.gms.internal.play_billing.p_2.f("BillingClient", "Time out while launching billing flow. Try to reconnect", ex2);
                    final n3_2 f7 = c.f;
                    final y1.i_2 k2 = w_2.k;
                    f7.p(o0.g_2.D0(4, 2, k2));
                    c.f(k2);
                    return;
                }
                catch (Exception ex4) {
                    com.google.android.gms.internal.play_billing.p_2.f("BillingClient", "Exception while launching billing flow. Try to reconnect", ex4);
                    final n3_2 f8 = c.f;
                    final y1.i_2 j2 = w_2.j;
                    f8.p(o0.g_2.D0(5, 2, j2));
                    c.f(j2);
                    return;
                }
                final y1.i_2 okResult = w_2.a;
            }
        }
        else {
            BillingHelper.endConnection();
        }
    }

    @Override
    public final void a(final cb.a_2 action) {
        // Re-entrancy guard: a second dispatch while reducers are still running fails here instead
        // of corrupting the state being built.
        if (!((t_2)((t4.o_2)this.delegate).f).h.compareAndSet(false, true)) {
            throw new RuntimeException("You must not dispatch actions in your reducer. Seriously. (\u256f\u00b0\u25a1\u00b0\uff09\u256f\ufe35 \u253b\u2501\u253b");
        }
        final cb.n_2 oldState = ((t_2)((t4.o_2)this.delegate).f).c();
        final TaskDispatcher combiner = ((t_2)((t4.o_2)this.delegate).f).b;
        final cb.n_2 currentState = ((t_2)((t4.o_2)this.delegate).f).c();
        combiner.getClass();
        final cb.n_2 newState = new cb.n_2();
        final HashSet set = new HashSet();
        // Every reducer reads its slice from the state as it was before this action, not from
        // earlier reducers in this pass. A later reducer with the same key overwrites the earlier
        // result.
        for (final m_2 reducer : (Collection<m_2>)combiner.delegate) {
            final Object value = currentState.c.get(reducer.getStateKey());
            final Object reduce = reducer.reduce(value, action);
            final HashMap values = newState.c;
            // A null result keeps the old slice and leaves the key out of the changed set. Any
            // non-null result is reported as changed, even if it equals the old value.
            if (reduce != null) {
                values.put(reducer.getStateKey(), reduce);
                set.add(reducer.getStateKey());
            }
            else {
                values.put(reducer.getStateKey(), value);
            }
        }
        ((t_2)((t4.o_2)this.delegate).f).a = newState;
        ((t_2)((t4.o_2)this.delegate).f).h.set(false);
        ((t_2)((t4.o_2)this.delegate).f).d(oldState, ((t_2)((t4.o_2)this.delegate).f).c(), set);
    }

    @Override
    public final void v(final y1.i_2 billingResult, final List list) {
        final int kind = this.kind;
        String receipt = null;
        boolean f = true;
        if (kind == 9) {
            if (billingResult.b == 0) {
                try {
                    receipt = BillingHelper.buildReceiptJson(list);
                } catch (JSONException ex) {
                    f = false;
                }
                // Here the delegate is another BillingHandler whose own delegate holds the
                // listener. A JSON failure reports a null receipt with the flag false.
                final Object listener = ((AnalyticsHolder) ((BillingHandler) this.delegate).delegate).statusListener;
                if ((StatusListener) listener != null) {
                    ((StatusListener) listener).onStatusChanged(receipt, f);
                }
            } else {
                final Object listener = ((AnalyticsHolder) ((BillingHandler) this.delegate).delegate).statusListener;
                if ((StatusListener) listener != null) {
                    ((StatusListener) listener).onStatusChanged(null, false);
                }
            }
            // Both result paths end the billing connection after reporting.
            BillingHelper.endConnection();
            return;
        }
        if (kind == 10) {
            if (billingResult.b == 0) {
                try {
                    receipt = BillingHelper.buildReceiptJson(list);
                } catch (JSONException ex2) {
                    f = false;
                }
                if (receipt == null) {
                    // No receipt was built, so purchases are queried again with a kind-9 handler
                    // wrapping this one. Kind 9 reaches the listener through this instance's
                    // delegate, which is why it casts twice.
                    BillingHelper.queryPurchases("inapp", new BillingHandler(this, 9));
                } else {
                    final StatusListener listener = (StatusListener) ((AnalyticsHolder) this.delegate).statusListener;
                    if (listener != null) {
                        listener.onStatusChanged(receipt, f);
                    }
                }
            } else {
                final StatusListener listener = (StatusListener) ((AnalyticsHolder) this.delegate).statusListener;
                if (listener != null) {
                    listener.onStatusChanged(null, false);
                }
            }
            BillingHelper.endConnection();
            return;
        }
        final ResponseResult responseResult = new ResponseResult();
        if (billingResult.b == 0) {
            final String receiptJson;
            try {
                receiptJson = BillingHelper.buildReceiptJson(list);
            } catch (JSONException ex3) {
                responseResult.success = false;
                responseResult.message = FensaTorApplication.instance.getString(R.string.invalid_server_response);
                ((ResultCallback) this.delegate).onResult(responseResult);
                BillingHelper.endConnection();
                return;
            }
            for (Purchase purchase : (List<Purchase>) list) {
                // A purchase without an "acknowledged" key counts as acknowledged and is skipped.
                // Only those explicitly false are consumed.
                if (!purchase.c.optBoolean("acknowledged", true)) {
                    String token = purchase.b();
                    if (token == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    y1.a_2 params = new y1.a_2(0);
                    params.c = token;
                    BillingHelper.consumePurchase(params, null);
                }
            }
            ResponseResult restorePurchases = BillingHelper.restorePurchases(receiptJson);
            // The ternary is 3 only when the access-level ordinal is 2. A successful restore at
            // that level is reported at once. Any other successful level goes on to the
            // connectivity checks and a fresh purchase query.
            if (restorePurchases.success && (AccessLevel.ordinalOf(UserSession.computeAction(UserSession.getCurrent())) != 2 ? 1 : 3) == 3) {
                ((ResultCallback) this.delegate).onResult(restorePurchases);
                BillingHelper.endConnection();
            } else if (!restorePurchases.success) {
                ((ResultCallback) this.delegate).onResult(restorePurchases);
                BillingHelper.endConnection();
            } else {
                ResultCallback restoreListener = (ResultCallback) this.delegate;
                ResponseResult responseResult2 = new ResponseResult();
                Context context = FensaTorApplication.instance;
                if (!FensaTorApplication.hasInternetConnection()) {
                    ResponseResult failure = new ResponseResult();
                    failure.success = false;
                    failure.message = context.getString(R.string.no_internet_connexion);
                    restoreListener.onResult(failure);
                    f = false;
                } else {
                    FensaTorApplication.isStoreReachable();
                    if (!FensaTorApplication.isStoreReachable()) {
                        ResponseResult failure = new ResponseResult();
                        failure.success = false;
                        failure.message = context.getString(R.string.could_not_connect_to_store);
                        restoreListener.onResult(failure);
                        f = false;
                    }
                }
                // The connection is ended only when a check failed. Otherwise the follow-up query
                // owns the flow.
                if (!f) {
                    BillingHelper.endConnection();
                } else {
                    BillingHelper.queryPurchases("inapp", new TaskDispatcher(responseResult2, restoreListener, 6));
                }
            }
            return;
        }
        // A failed billing result never reaches the callback directly. It only starts this manager
        // with this handler.
        PluginExceptionsManager pluginExceptionsManager = new PluginExceptionsManager(this, 2);
        pluginExceptionsManager.start();
    }

    public BillingHandler(final int size) {
        this.kind = 7;
        this.delegate = new k8.o_2(size);
    }

    /**
     * Kind 14 wraps the unit given here. The two-int constructor uses minutes for the same kind.
     */
    public BillingHandler(final TimeUnit timeUnit) {
        this(new ka.h_2(ja.e_2.h, timeUnit));
        this.kind = 14;
    }

    public BillingHandler(final ka.h_2 h_2) {
        this.kind = 14;
        this.delegate = h_2;
    }

    public BillingHandler(final Object o, final int kind) {
        this.kind = kind;
        this.delegate = o;
    }

    /**
     * Only kind 6 and kind 14 create a delegate. Other kinds leave it null until set, and the
     * second argument is not read.
     */
    public BillingHandler(int kind, final int ignored) {
        this.kind = kind;
        if (kind != 6) {
            if (kind == 14) {
                this.delegate = new ka.h_2(ja.e_2.h, TimeUnit.MINUTES);
            }
            return;
        }
        this.delegate = new g_2(0);
    }
}
