/*
 * Holds one manager for the whole process, reached through getInstance. init must come first: it
 * configures Purchases, which the other calls reach through Purchases.sharedInstance, and it
 * creates the paywall launcher that launchPaywall needs. Each query passes the caller's success
 * and error callbacks straight to the library's callback helpers.
 */
package com.bravolor.mainmodel.utilities

import android.content.Context
import androidx.activity.ComponentActivity
import com.bravolor.mainmodel.helper.Configuration
import com.google.firebase.auth.FirebaseAuth
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.getCustomerInfoWith
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.restorePurchasesWith
import com.revenuecat.purchases.syncPurchasesWith
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLauncher
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResultHandler

/**
 * The app's access to RevenueCat: sets Purchases up for the signed-in Firebase user, asks for the
 * customer's entitlements and the offerings, restores purchases and shows the paywall. Answers come
 * through the callbacks.
 */
class RevenueCatManager private constructor() {
    /**
     * Replaced on every init, so the paywall opens from the activity given last.
     */
    private var paywallLauncher: PaywallActivityLauncher? = null

    /**
     * Configures Purchases with the app's API key and the Firebase user's id, and registers the
     * paywall launcher on [activity], so it must run during onCreate. Paywall results go to [resultHandler].
     */
    fun init(activity: ComponentActivity, context: Context, auth: FirebaseAuth, resultHandler: PaywallResultHandler) {
        // With nobody signed in the uid is null, and Purchases then uses an anonymous id of its
        // own.
        val configuration = PurchasesConfiguration.Builder(context, Configuration.getRevenueCatApiKey(context))
            .appUserID(auth.currentUser?.uid)
            .build()
        Purchases.configure(configuration)
        paywallLauncher = PaywallActivityLauncher(activity, resultHandler)
    }

    fun restorePurchases(onSuccess: (CustomerInfo) -> Unit, onError: (PurchasesError) -> Unit) {
        // The library's *With helpers take the error callback first, hence onError before
        // onSuccess.
        Purchases.sharedInstance.restorePurchasesWith(onError, onSuccess)
    }

    /** Sends the store's purchases to RevenueCat; errors are not reported. */
    fun syncPurchases(onSuccess: (CustomerInfo) -> Unit) {
        Purchases.sharedInstance.syncPurchasesWith(onSuccess = onSuccess)
    }

    fun getCustomerInfo(onSuccess: (CustomerInfo) -> Unit, onError: (PurchasesError) -> Unit) {
        Purchases.sharedInstance.getCustomerInfoWith(onError, onSuccess)
    }

    fun setAttributes(attributes: Map<String, String>) {
        Purchases.sharedInstance.setAttributes(attributes)
    }

    fun getOfferings(onSuccess: (Offerings) -> Unit, onError: (PurchasesError) -> Unit) {
        Purchases.sharedInstance.getOfferingsWith(onError, onSuccess)
    }

    /** Shows the paywall of [offering]; throws IllegalStateException when init has not run. */
    fun launchPaywall(offering: Offering) {
        checkNotNull(paywallLauncher) { "RevenueCatManager.init has not run" }.launch(offering)
    }

    companion object {
        /**
         * Created when the companion is first used, so every getInstance returns this same object.
         */
        private val instance = RevenueCatManager()

        fun getInstance(): RevenueCatManager = instance
    }
}
