/*
 * Drives the subscription flows of the modules screen through its real fragments, with a store
 * package installed so the app takes the in-app billing path. Each test opens a dialog through the
 * UI or a static show method, then uses idle and waitFor so background work can finish before it
 * reads fragment fields. The server rule records what the app sends, and
 * BillingClient.ownedPurchases is a static list that tearDown empties after every test. The
 * private helpers at the end reach the settings panel, the premium alert and the restore dialog
 * the same way a user does.
 */
package app.ui;

import static net.ixrivan.vetanatomy.MainThread.idle;
import static net.ixrivan.vetanatomy.MainThread.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.support.UserSession;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import fensator.library.activities.ModulesActivity;
import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.ixrivan.vetanatomy.FirstStart;
import net.ixrivan.vetanatomy.R;
import net.ixrivan.vetanatomy.server.AppServer;
import net.ixrivan.vetanatomy.server.ServerRecord;
import net.ixrivan.vetanatomy.server.ServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The subscription jobs on a device with the Play Store, against the billing stand-in (unpaid
 * unless a test adds an owned purchase) and the server stand-in (takes receipts, never grants
 * access): premium alert, offer screen, purchase and restore.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    @Rule
    public final ServerRule server = new ServerRule();

    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        FirstStart.done();
        // Installing a package named com.android.vending in the shadow package manager lets the
        // app see the Play Store; the web page test removes it again to take the other path.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(FensaTorApplication.instance.getPackageManager()).installPackage(store);
        // setup() runs create, start and resume, so the toolbar and fragment manager are ready for
        // the helpers.
        activity = Robolectric.buildActivity(ModulesActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The list is static and outlives the test, so a purchase added by the restore test would
        // still be owned in every later test.
        BillingClient.ownedPurchases.clear();
    }

    @Test
    public void aFreeModuleOpensWhereAPremiumOneOffersSubscribeOrTry() {
        // Module 1 is free, so showIfNeeded starts the viewer at once and adds no alert fragment.
        PremiumAlertFragment.showIfNeeded(activity, activity.getSupportFragmentManager(), module(1, "dog_head_ct"), "module list");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertNull(find("PContentAlertFragment"));

        // premiumAlert asks for module 2, which is premium, so the alert is added with subscribe
        // as its positive button and try now as its negative one.
        AlertDialog alert = premiumAlert();
        assertEquals(activity.getString(R.string.subscribe), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.try_now), alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void theOfferWaitsForTheTermsAndAnUnpaidPurchaseLeavesNoAccess() {
        premiumAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        SubscribePresentationFragment offer = (SubscribePresentationFragment) find("SUBSCRIBE_PRESENTATION_FRAGMENT_TAG");
        // Prices arrive asynchronously, so this polls until loading has ended and the annual price
        // text is filled.
        waitFor(() -> !offer.loading && offer.annualPriceView.getText().length() > 0);
        // The product ids come from the server, the prices from the store.
        assertEquals(AppServer.YEARLY, offer.annualPeriod);
        assertEquals("€49.99", offer.annualPriceView.getText().toString());
        assertEquals("€4.99", offer.monthlyPriceView.getText().toString());

        // Until the terms checkbox is ticked the button is disabled, so a click adds no purchase
        // dialog.
        assertFalse(offer.subscribeButton.isEnabled());
        offer.subscribeButton.performClick();
        assertNull(find("SUBSCRIBE_FRAGMENT_TAG"));
        offer.acceptCheckBox.setChecked(true);
        assertTrue(offer.subscribeButton.isEnabled());
        offer.subscribeButton.performClick();
        idle();

        // The store screen is left without buying: the purchase does not complete.
        SubscribeDialogFragment purchase = (SubscribeDialogFragment) find("SUBSCRIBE_FRAGMENT_TAG");
        assertNotNull(purchase);
        // pendingStatus is set once the billing flow returns; the following idle lets the status
        // text be shown.
        waitFor(() -> purchase.pendingStatus != null);
        idle();
        assertEquals(activity.getString(R.string.user_cancelled), purchase.statusView.getText().toString());
        purchase.okButton.performClick();
        idle();
        // After the cancelled flow the session's computed action is still 1, the value the restore
        // test also reads when the server grants nothing.
        assertEquals(1, UserSession.computeAction(UserSession.getCurrent()));
    }

    @Test
    public void withoutTheStoreTheOfferOpensTheSubscriptionPage() {
        // With the store package gone, the premium row opens the subscribe URL in a view intent
        // instead of adding the offer fragment.
        shadowOf(FensaTorApplication.instance.getPackageManager()).removePackage("com.android.vending");
        settings().getView().findViewById(R.id.settings_premium).performClick();
        idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(app.content.ContentFetcher.getSubscribeUrl(), page.getDataString());
        assertNull(find("SUBSCRIBE_PRESENTATION_FRAGMENT_TAG"));
    }

    @Test
    public void restoreWithoutPurchasesHasNothingToRestore() {
        // With no owned purchases, restore still ends with success and reports nothing to restore.
        RestoreProgressDialog restore = restoreFromSettings();
        assertTrue(restore.result.success);
        assertEquals(activity.getString(R.string.nothing_to_restore), restore.statusText.getText().toString());
    }

    @Test
    public void restoreAcknowledgesAPaidPurchaseAndSendsItsReceipt() throws Exception {
        // An owned purchase of the yearly product for this app's package, not yet acknowledged and
        // signed "sig"; the restore must acknowledge it and send it on.
        BillingClient.ownedPurchases.add(new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"" + activity.getPackageName()
                + "\",\"productId\":\"" + AppServer.YEARLY + "\",\"purchaseState\":0,\"purchaseToken\":\"tok-1\","
                + "\"autoRenewing\":true,\"acknowledged\":false}", "sig"));
        RestoreProgressDialog restore = restoreFromSettings();
        assertTrue(BillingClient.ownedPurchases.get(0).isAcknowledged());
        // Kind 3 is the restore's receipt (kind 1 is the start's session check-in).
        ServerRecord.Receipt receipt = server.record().receipts.stream().filter(r -> "3".equals(r.kind)).findFirst().get();
        // The receipt is Base64; decoded, it carries the purchase's signature.
        assertTrue(new String(Base64.getDecoder().decode(receipt.receipt), StandardCharsets.UTF_8).contains("\"signature\":\"sig\""));
        // The server takes the receipt and grants nothing.
        assertEquals(1, UserSession.computeAction(UserSession.getCurrent()));
        // The server grants no access, so the dialog still reports nothing to restore although a
        // receipt was sent.
        assertEquals(activity.getString(R.string.nothing_to_restore), restore.statusText.getText().toString());
    }

    /**
     * The AccountFragment lives in the settings sheet's child fragment manager, not the
     * activity's, so it is looked up through the sheet.
     */
    private AccountFragment settings() {
        activity.findViewById(R.id.toolbar_account).performClick();
        idle();
        Fragment sheet = find("BOTTOM_SHEETS_SETTINGS_FRAGMENT_TAG");
        return (AccountFragment) sheet.getChildFragmentManager().findFragmentByTag("ACCOUNT_CONTAINER_FRAGMENT_TAG");
    }

    /**
     * Clicks the restore row, polls until the dialog has a result, then idles once more so the
     * status text shown from that result is in place before callers read it.
     */
    private RestoreProgressDialog restoreFromSettings() {
        settings().getView().findViewById(R.id.settings_restore).performClick();
        idle();
        RestoreProgressDialog restore = (RestoreProgressDialog) find("restore_progress_fragment");
        waitFor(() -> restore.result != null);
        idle();
        return restore;
    }

    private AlertDialog premiumAlert() {
        PremiumAlertFragment.showIfNeeded(activity, activity.getSupportFragmentManager(), module(2, "dog_thorax_rx"), "module list");
        idle();
        return (AlertDialog) ((PremiumAlertFragment) find("PContentAlertFragment")).getDialog();
    }

    /**
     * Builds the arguments showIfNeeded reads: the module id and code under the keys module_id and
     * module_code.
     */
    private static Bundle module(int id, String code) {
        Bundle bundle = new Bundle();
        bundle.putInt("module_id", id);
        bundle.putString("module_code", code);
        return bundle;
    }

    /**
     * Searches only the activity's fragment manager, so fragments nested inside the settings sheet
     * are not found here.
     */
    private Fragment find(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
