/*
 * Sealed, so a when over PremiumType can cover all four objects without an else branch.
 */
package com.bravolor.mainmodel.billing

/**
 * The user's plan: free, pro, legacy pro or ad-free. Each is a single object, compared by
 * reference.
 */
sealed class PremiumType {
    object Simple : PremiumType()
    object Pro : PremiumType()
    object LegacyPro : PremiumType()
    object FreeAds : PremiumType()
}
