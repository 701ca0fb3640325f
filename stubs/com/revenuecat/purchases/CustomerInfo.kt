// Stand-in for RevenueCat's com.revenuecat.purchases.CustomerInfo, EntitlementInfos and EntitlementInfo (RevenueCat
// is not served here).
package com.revenuecat.purchases

/** What the store knows of the customer: their entitlements. */
class CustomerInfo(val entitlements: EntitlementInfos)

/** Entitlements by id: all of them and the active ones. */
class EntitlementInfos(val all: Map<String, EntitlementInfo>) {
    val active: Map<String, EntitlementInfo> get() = all.filterValues { it.isActive }
}

/** One entitlement (access bought), such as `pro`. */
class EntitlementInfo(val identifier: String, val isActive: Boolean) {
    override fun toString() = "EntitlementInfo($identifier, active=$isActive)"
}
