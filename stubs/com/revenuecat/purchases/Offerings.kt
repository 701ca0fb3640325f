// Stand-in for RevenueCat's com.revenuecat.purchases.Offerings and Offering (RevenueCat is not served here).
package com.revenuecat.purchases

/** The offerings set up for the app, by id, and the current one. */
class Offerings(val current: Offering?, val all: Map<String, Offering>) {
    operator fun get(identifier: String): Offering? = all[identifier]
}

/** A set of products shown on a paywall. */
class Offering(val identifier: String)
