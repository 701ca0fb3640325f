// Stand-in for RevenueCat UI's com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResultHandler (RevenueCat is
// not served here).
package com.revenuecat.purchases.ui.revenuecatui.activity

import androidx.activity.result.ActivityResultCallback

/** Receives how a paywall ended. */
fun interface PaywallResultHandler : ActivityResultCallback<PaywallResult>
