/*
 * Gates interstitial ads on a first-open timestamp and a remote-config delay, and builds the
 * active ad provider. initFirstOpenTime stores the timestamp once in private SharedPreferences,
 * and canShowInterstitial later measures the elapsed time against it. get gathers remote-config
 * and Configuration values into one string map. It then loads the ad builder class by name at
 * runtime and lets that builder pick the provider, returning null when any step fails.
 */
package com.bravolor.mainmodel.ad

import android.app.Activity
import android.content.Context
import androidx.core.content.edit
import com.bravolor.mainmodel.helper.Configuration
import com.bravolor.mainmodel.utilities.FirebaseRemoteConfigHelper
import timber.log.Timber

class AdManager {
    companion object {
        private const val PREFS_NAME = "amprefs"
        /**
         * Holds the epoch milliseconds of the first call to initFirstOpenTime.
         */
        private const val KEY_FOT = "f_o_time"

        fun initFirstOpenTime(context: Context) {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // The value is written only when absent, so repeated calls keep the earliest time.
            if (!prefs.contains(KEY_FOT)) {
                prefs.edit { putLong(KEY_FOT, System.currentTimeMillis()) }
            }
        }

        fun canShowInterstitial(context: Context): Boolean {
            Timber.v("admanager: checking...")
            val isEnabled = FirebaseRemoteConfigHelper.get(context).getBoolean("interstitial_showing_delay_enabled")
            val delayDays = FirebaseRemoteConfigHelper.get(context).getLong("interstitial_showing_delay_days")

            Timber.v("admanager: isEnabled $isEnabled")
            Timber.v("admanager: delay $delayDays")

            if (!isEnabled) {
                return true
            }

            if (delayDays <= 0L) {
                return true
            }

            // The delay is capped at ten days. A configured 15 becomes 10, giving 10 × 86,400,000
            // = 864,000,000 ms, while a configured 3 gives 259,200,000 ms.
            val limitedDelayDays = delayDays.coerceAtMost(10L)
            val delayMillis = limitedDelayDays * 24 * 60 * 60 * 1000

            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // If no timestamp was stored, the fallback is now, so elapsed time is about zero and
            // the check returns false for any positive delay. A device clock set back before the
            // stored time also gives a negative elapsed value and false.
            val installTime = prefs.getLong(KEY_FOT, System.currentTimeMillis())

            val currentTime = System.currentTimeMillis()
            val timeElapsed = currentTime - installTime

            return (timeElapsed) >= delayMillis
        }
    }

    fun get(context: Activity): AdProvider? {
        val configMap =
            mutableMapOf<String, String>().apply {
                put("ad_provider", FirebaseRemoteConfigHelper.get(context).getString("app_ad_provider"))
                put("alternative_ad_provider", FirebaseRemoteConfigHelper.get(context).getString("app_ad_provider_second"))
                put("admob_banner_id", Configuration.getAdUnitId(context))
                put("admob_interstitial_id", Configuration.getInterstitialAdUnitId(context))
                put("admob_rewarded_id", Configuration.getRewardedAdUnitId(context))
                put("yandex_banner_id", FirebaseRemoteConfigHelper.get(context).getString("yandex_banner_id"))
                put("yandex_interstitial_id", FirebaseRemoteConfigHelper.get(context).getString("yandex_interstitial_id"))
                put("yandex_rewarded_id", FirebaseRemoteConfigHelper.get(context).getString("yandex_rewarded_id"))
                put("appodeal_api_key", FirebaseRemoteConfigHelper.get(context).getString("appodeal_api_key"))
                put("app_sound_mute", FirebaseRemoteConfigHelper.get(context).getBoolean("ad_sound_mute").toString())
                put("meta_banner_id", FirebaseRemoteConfigHelper.get(context).getString("meta_banner_id"))
                put("meta_interstitial_id", FirebaseRemoteConfigHelper.get(context).getString("meta_interstitial_id"))
                put("meta_rewarded_id", FirebaseRemoteConfigHelper.get(context).getString("meta_rewarded_id"))
            }
        Timber.v("ad_provider: ${configMap["ad_provider"]}")
        try {
            // The builder is loaded by name. If that class is absent, the ClassNotFoundException
            // is caught below and get returns null.
            val adsBuilderClass = Class.forName("com.bravolor.adsgroup.AdsBuilder")

            // The loaded class needs a no-argument constructor and must extend AdsBuilderMaster;
            // otherwise the general catch turns the failure into null.
            val builder = adsBuilderClass.getDeclaredConstructor().newInstance() as AdsBuilderMaster

            // populate runs first because build only chooses among adProviders. The base populate
            // does nothing, so that list stays empty and build returns null.
            builder.populate(context, configMap)
            val provider = builder.build(configMap)
            Timber.v("ad_provider: AdManager.get:${provider?.key}")
            return provider
        } catch (e: ClassNotFoundException) {
            Timber.v("ad_provider: ClassNotFoundException!${e.message}")
            e.printStackTrace()
        } catch (e: Exception) {
            Timber.v("ad_provider: Exception${e.message}")
            e.printStackTrace()
        }
        return null
    }
}
