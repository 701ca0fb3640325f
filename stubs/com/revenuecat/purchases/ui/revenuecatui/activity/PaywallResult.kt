// Stand-in for RevenueCat UI's com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult (RevenueCat is not
// served here).
package com.revenuecat.purchases.ui.revenuecatui.activity

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError

/** How a paywall ended. */
sealed class PaywallResult {
    object Cancelled : PaywallResult()

    class Purchased(val customerInfo: CustomerInfo) : PaywallResult()

    class Error(val error: PurchasesError) : PaywallResult()

    class Restored(val customerInfo: CustomerInfo) : PaywallResult()
}
