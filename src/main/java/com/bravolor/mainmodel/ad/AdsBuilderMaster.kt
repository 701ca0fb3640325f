/*
 * Chooses one AdProvider from adProviders in a fixed priority. It first tries the provider whose
 * key matches configs["ad_provider"], then the one matching "alternative_ad_provider", then the
 * first Item flagged default. Each is taken only if isAvailable() returns true, and null is
 * returned when none qualifies.
 */
package com.bravolor.mainmodel.ad

import android.app.Activity
import java.util.Collections

open class AdsBuilderMaster {
    open var adProviders: List<Item> = Collections.emptyList()

    open fun populate(
        activity: Activity,
        configs: Map<String, String>,
    ) {}

    fun build(configs: Map<String, String>): AdProvider? {
        val targetAdProviderKey = configs["ad_provider"] ?: ""
        val secondAdProviderKey = configs["alternative_ad_provider"] ?: ""

        val targetAdProviderItem =
            this.adProviders.firstOrNull { it.adProvider.key == targetAdProviderKey }
        val secondTargetAdProviderItem =
            this.adProviders.firstOrNull { it.adProvider.key == secondAdProviderKey }
        val defaultAdProviderItem = this.adProviders.firstOrNull { it.default == true }

        // For example, if the primary is present but unavailable and the alternative is missing,
        // selection falls through to the default Item. With duplicate keys, only the first match
        // is ever tried.
        if (targetAdProviderItem?.adProvider?.isAvailable() == true) {
            return targetAdProviderItem.adProvider
        }
        if (secondTargetAdProviderItem?.adProvider?.isAvailable() == true) {
            return secondTargetAdProviderItem.adProvider
        }
        if (defaultAdProviderItem?.adProvider?.isAvailable() == true) {
            return defaultAdProviderItem.adProvider
        }

        return null
    }
}
