/*
 * Replaces AdsBuilderMaster's provider list on every populate call; Meta is given its own mutable
 * copy of the configs, while Yandex receives the caller's map itself.
 */
package com.bravolor.adsgroup

import android.app.Activity
import com.bravolor.adsmeta.MetaAdProvider
import com.bravolor.adsyandex.YandexAdProvider
import com.bravolor.mainmodel.ad.AdsBuilderMaster
import com.bravolor.mainmodel.ad.Item

/**
 * The ad providers this app ships, loaded by name in AdManager: Meta (the default) and Yandex,
 * each given the config map with its unit ids.
 */
class AdsBuilder : AdsBuilderMaster() {
    override fun populate(activity: Activity, configs: Map<String, String>) {
        adProviders = listOf(
            Item(MetaAdProvider(activity, configs.toMutableMap()), default = true),
            Item(YandexAdProvider(activity, configs)),
        )
    }
}
