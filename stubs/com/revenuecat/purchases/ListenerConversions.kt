// Stand-in for RevenueCat's callback functions in com.revenuecat.purchases (ListenerConversions; RevenueCat is not
// served here).
package com.revenuecat.purchases

/** Answers with Purchases.errorForTests when a test set one, else with the answer given. */
private fun <T> answer(onError: (PurchasesError) -> Unit, onSuccess: (T) -> Unit, value: () -> T) {
    val error = Purchases.errorForTests
    // Both callbacks run before return here; the real SDK answers later on the main thread.
    if (error != null) onError(error) else onSuccess(value())
}

fun Purchases.getCustomerInfoWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (CustomerInfo) -> Unit) =
    answer(onError, onSuccess) { customerInfo() }

fun Purchases.syncPurchasesWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (CustomerInfo) -> Unit) =
    answer(onError, onSuccess) { customerInfo() }

/** Finds no purchase to restore: answers the customer as they are. */
fun Purchases.restorePurchasesWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (CustomerInfo) -> Unit) =
    answer(onError, onSuccess) { customerInfo() }

/** Answers the offerings the app asks for: `default` (the current one) and `legacy_offer`. */
fun Purchases.getOfferingsWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (Offerings) -> Unit) =
    answer(onError, onSuccess) {
        val default = Offering("default")
        Offerings(default, listOf(default, Offering("legacy_offer")).associateBy { it.identifier })
    }
