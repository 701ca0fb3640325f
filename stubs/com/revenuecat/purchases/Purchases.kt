// Stand-in for RevenueCat's com.revenuecat.purchases.Purchases (RevenueCat is not served here).
package com.revenuecat.purchases

/**
 * The billing client. There is no store here, so it answers unpaid: no active entitlement, nothing to
 * restore. Its answers come through the `...With` functions (ListenerConversions.kt), at once.
 */
class Purchases private constructor() {

    /** Attributes sent along with the customer; the stand-in has nowhere to send them. */
    fun setAttributes(attributes: Map<String, String?>) {
    }

    /** The customer as the store would answer: the test's entitlements, else none. */
    internal fun customerInfo() =
        CustomerInfo(EntitlementInfos(activeEntitlementsForTests.associateWith { EntitlementInfo(it, true) }))

    companion object {
        private var instance: Purchases? = null

        /** Sets up the shared instance; the API key and user id go to no store here. */
        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases = Purchases().also { instance = it }

        @JvmStatic
        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException("Purchases is not configured")

        /** For tests only: ids of the entitlements reported active. Empty (unpaid) unless a test sets it. */
        @JvmStatic
        var activeEntitlementsForTests: Set<String> = emptySet()

        /** For tests only: when set, every request fails with this error. Null unless a test sets it. */
        @JvmStatic
        var errorForTests: PurchasesError? = null
    }
}
