// Stand-in for RevenueCat's com.revenuecat.purchases.PurchasesError and PurchasesErrorCode (RevenueCat is not served
// here).
package com.revenuecat.purchases

/** A failed request: its code and the code's description as message. */
class PurchasesError(val code: PurchasesErrorCode, val underlyingErrorMessage: String? = null) {
    val message: String get() = code.description

    override fun toString() = "PurchasesError(code=$code, underlyingErrorMessage=$underlyingErrorMessage, message='$message')"
}

/** Kinds of failure. */
enum class PurchasesErrorCode(val description: String) {
    /**
     * Only two codes here; RevenueCat's enum has many more.
     */
    UnknownError("Unknown error."),
    NetworkError("Error performing request."),
}
