package com.bravolor.mainmodel.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** What MainActivity relies on from RevenueCat: the customer's entitlements, errors, the paywall and the premium dialogs. */
@RunWith(RobolectricTestRunner.class)
public class RevenueCatManagerTest {
    private final RevenueCatManager manager = RevenueCatManager.Companion.getInstance();
    private final List<PaywallResult> paywallResults = new ArrayList<>();
    private final List<Object> answers = new ArrayList<>();
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FirebaseAuth.getInstance().signInAnonymously();
        manager.init(activity, activity, FirebaseAuth.getInstance(), paywallResults::add);
    }

    @After
    public void tearDown() {
        Purchases.setErrorForTests(null);
    }

    private boolean hasActiveEntitlement() {
        List<CustomerInfo> infos = new ArrayList<>();
        manager.getCustomerInfo(info -> { infos.add(info); return null; }, error -> null);
        return !infos.get(0).getEntitlements().getActive().isEmpty();
    }

    @Test
    public void customerStaysFreeWhenThePaywallIsCancelled() {
        // No active entitlement is what MainActivity maps to the free type (Simple).
        assertFalse(hasActiveEntitlement());
        manager.getOfferings(offerings -> { manager.launchPaywall(offerings.get("default")); return null; }, error -> null);
        assertEquals(1, paywallResults.size());
        assertSame(PaywallResult.Cancelled.INSTANCE, paywallResults.get(0));
        manager.syncPurchases(info -> { answers.add(info.getEntitlements().getActive().isEmpty()); return null; });
        assertEquals(List.of(true), answers);
        assertFalse(hasActiveEntitlement());
    }

    @Test
    public void failedRequestsReachTheErrorCallback() {
        Purchases.setErrorForTests(new PurchasesError(PurchasesErrorCode.NetworkError, null));
        manager.getOfferings(offerings -> { answers.add(offerings); return null; }, error -> { answers.add(error.getCode()); return null; });
        manager.getCustomerInfo(info -> { answers.add(info); return null; }, error -> { answers.add(error.getCode()); return null; });
        manager.restorePurchases(info -> { answers.add(info); return null; }, error -> { answers.add(error.getCode()); return null; });
        assertEquals(List.of(PurchasesErrorCode.NetworkError, PurchasesErrorCode.NetworkError, PurchasesErrorCode.NetworkError), answers);
    }

    @Test
    public void proDialogOffersPlansOnlyWithAnOfferingAndRefreshes() {
        Offering offering = new Offering("default");
        RevenueCatDialogHelper.INSTANCE.showProMemberDialog(activity, offering,
                shown -> { answers.add(shown); return null; }, () -> { answers.add("refresh"); return null; });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(offering), answers);

        RevenueCatDialogHelper.INSTANCE.showLegacyProDialog(activity, null,
                shown -> { answers.add(shown); return null; }, () -> { answers.add("refresh"); return null; });
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(offering, "refresh"), answers);
    }
}
