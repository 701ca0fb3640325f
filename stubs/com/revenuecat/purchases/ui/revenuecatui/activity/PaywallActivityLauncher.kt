// Stand-in for RevenueCat UI's com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLauncher (RevenueCat
// is not served here).
package com.revenuecat.purchases.ui.revenuecatui.activity

import androidx.activity.ComponentActivity
import com.revenuecat.purchases.Offering

/** Shows a paywall. There is no store here: launching it shows nothing and ends Cancelled at once. */
class PaywallActivityLauncher(
    @Suppress("UNUSED_PARAMETER") activity: ComponentActivity,
    private val resultHandler: PaywallResultHandler,
) {

    fun launch(offering: Offering? = null) {
        // Handler runs inside this call; RevenueCat reports after its paywall activity closes.
        resultHandler.onActivityResult(resultForTests)
    }

    companion object {
        /** For tests only: how every paywall ends. Cancelled unless a test sets it. */
        @JvmStatic
        var resultForTests: PaywallResult = PaywallResult.Cancelled
    }
}
