// Stand-in for RevenueCat's com.revenuecat.purchases.PurchasesConfiguration (RevenueCat is not served here).
package com.revenuecat.purchases

import android.content.Context

/** The settings Purchases.configure takes. */
class PurchasesConfiguration private constructor(val apiKey: String, val appUserID: String?) {

    /**
     * Unlike RevenueCat's builder, this one keeps no context.
     */
    class Builder(context: Context, private val apiKey: String) {
        private var appUserID: String? = null

        fun appUserID(appUserID: String?): Builder = apply { this.appUserID = appUserID }

        fun build() = PurchasesConfiguration(apiKey, appUserID)
    }
}
