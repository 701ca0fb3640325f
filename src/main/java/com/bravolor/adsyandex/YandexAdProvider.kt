/*
 * Adapts the Yandex Mobile Ads SDK to the app's AdProvider contract for a sticky banner,
 * interstitials and rewarded ads. One of the initialize overloads must run first: it starts the
 * SDK on an IO coroutine, then on the UI thread creates both loaders and preloads one interstitial
 * and one rewarded ad. Loaded ads are cached in fields, and the show methods either use the cached
 * ad or load one and show it on success. A dismissal or show failure clears the cache and starts
 * the next load, and SDK events go to the inherited adListener and to each call's event object.
 */
package com.bravolor.adsyandex

import android.app.Activity
import android.util.Log
import android.view.View
import com.bravolor.mainmodel.ad.AdProvider
import com.bravolor.mainmodel.ad.InterstitialAdEvent
import com.bravolor.mainmodel.ad.RewardedAdEvent
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class YandexAdProvider(
    val activity: Activity,
    unitIdMap: Map<String, String>
) : AdProvider(unitIdMap) {

    /**
     * Returns whatever view was last stored by setBannerAdView, which is null until initBannerAd
     * runs and again after destroy.
     */
    override fun getBannerAdView(): View? {
        return _bannerAdView
    }

    fun setBannerAdView(_bannerAdView: View?) {
        this._bannerAdView = _bannerAdView
    }

    private var _bannerAdView: View? = null

    init {
        // Sets the key property from the companion value.
        key = Companion.key // "yandex"
    }

    /**
     * Rewarded ads are not required here: a provider with banner and interstitial ids but no
     * rewarded id still counts as available.
     */
    override fun isAvailable(): Boolean {
       return    bannerAdUnitId.isNotEmpty()  &&
                    interstitialAdUnitId.isNotEmpty()
    }

    override fun initialize() {

        // With no banner unit id set, this returns before the SDK, the loaders or the banner view
        // are set up.
        if (bannerAdUnitId =="") return

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The completion lambda only logs; the UI-thread block below is posted once this
                // call returns, not from that lambda.
                MobileAds.initialize(activity) {
                    Log.v(TAG, "YandexAds: Initialization Complete")
                }
            } catch (e: Exception) {
                Log.v(TAG, "YandexAds Init Error: ${e.message}")
            }

            // Loaders and the banner view are created with the activity on the main thread rather
            // than on the IO worker.
            activity.runOnUiThread {
                setupLoaders()
                initBannerAd()
            }
        }
    }

    /**
     * Same start-up as initialize(), but no banner view is made here (loadBannerAd creates it on
     * demand), and the callback runs on the UI thread after the loaders are set up. With an empty
     * banner id it returns without calling the callback.
     */
    override fun initialize(callback: () -> Unit) {

        Log.v(TAG, "Yandex Banner Ad Unit ID: %s" + bannerAdUnitId)
        Log.v(TAG, "Yandex Interstitial Ad Unit ID: %s" + interstitialAdUnitId)
        Log.v(TAG, "Yandex Rewarded Ad Unit ID: %s" + rewardedAdUnitId)

        if (bannerAdUnitId =="") return

        CoroutineScope(Dispatchers.IO).launch {
            try {
                MobileAds.initialize(activity) {
                    Log.v(TAG, "YandexAds: Initialization Complete")
                }
            } catch (e: Exception) {
                Log.v(TAG, "YandexAds Init Error: ${e.message}")
            }

            activity.runOnUiThread {
                setupLoaders()
                callback()
            }
        }


    }

    /**
     * The loaders must exist before any load call, because every load goes through
     * interstitialAdLoader?. or rewardedAdLoader?. and does nothing while they are null.
     */
    private fun setupLoaders() {
        interstitialAdLoader = InterstitialAdLoader(activity)
        rewardedAdLoader = RewardedAdLoader(activity)

        loadInterstitialAd()

        rewardedAdLoader?.loadAd(
            AdRequest.Builder(rewardedAdUnitId).build(),
            object : RewardedAdLoadListener {
                override fun onAdLoaded(rewarded: RewardedAd) {
                    Log.v(TAG, "Yandex Rewarded: Ad loaded.")
                    rewardedAd = rewarded
                }
                override fun onAdFailedToLoad(error: AdRequestError) {
                    Log.v(TAG, "Yandex Rewarded Error: ${error.description}")
                    rewardedAd = null
                    adListener.onAdLoadFailed(mapError(error.code))
                }
            }
        )
    }

    /**
     * Creates the banner view and its event listener but does not request an ad; loadBannerAd does
     * that. An existing view is kept, so repeated calls are no-ops.
     */
    override fun initBannerAd() {
        Log.v(TAG, "Yandex initBannerAd")
        if (getBannerAdView() != null) return
        Log.v(TAG, "Yandex initBannerAd 2")
        val bannerView = BannerAdView(activity)

        bannerView.setAdSize(getBannerSize())

        bannerView.setBannerAdEventListener(object : BannerAdEventListener {
            override fun onAdLoaded() {
                Log.v(TAG, "Yandex Banner: onAdLoaded")
                adListener.onAdLoaded()
            }

            override fun onAdFailedToLoad(error: AdRequestError) {
                Log.v(TAG, "Yandex Banner Error: ${error.description}")
                adListener.onAdLoadFailed(mapError(error.code))
            }

            override fun onAdClicked() {
                adListener.onAdClicked()
            }

            override fun onImpression(impressionData: ImpressionData?) {
            }
        })

        setBannerAdView(bannerView)
    }

    /**
     * Converts the screen width from pixels to density-independent units for the sticky size, e.g.
     * 1080 px at density 2.625 gives 411.43, rounded to 411.
     */
    private fun getBannerSize(): BannerAdSize {
        val displayMetrics = activity.resources.displayMetrics
        val width = (displayMetrics.widthPixels / displayMetrics.density).roundToInt()
        return BannerAdSize.stickySize(activity, width)
    }

    /**
     * Checks only the view's visibility, not whether an ad has loaded into it.
     */
    override fun bannerAdIsShown(): Boolean {
        return  getBannerAdView() != null &&
                (getBannerAdView()?.visibility  == android.view.View.VISIBLE)
    }

    override fun loadBannerAd() {
        Log.v(TAG, "Yandex loadBannerAd")

        // The view is created lazily here, which is the path used after initialize(callback).
        if (getBannerAdView()  == null)   initBannerAd()


        val adRequest = AdRequest.Builder(bannerAdUnitId).build()
        (getBannerAdView() as? BannerAdView)?.loadAd(adRequest)
    }

    override fun loadInterstitialAd() {
        Log.v(TAG, "Yandex Interstitial: Loading... interstitialAdUnitId: $interstitialAdUnitId")
        Log.v(TAG, "Yandex Interstitial: Loading... interstitialAd: $interstitialAd")
        // The null check keeps a loaded but unshown ad from being replaced; resetInterstitialAd
        // clears the field so this guard lets the next load through.
        if (interstitialAd == null && interstitialAdUnitId.isNotEmpty()) {
            val adRequest = AdRequest.Builder(interstitialAdUnitId).build()
            interstitialAdLoader?.loadAd(adRequest, object : InterstitialAdLoadListener {
                override fun onAdLoaded(interstitial: InterstitialAd) {
                    Log.v(TAG, "Yandex Interstitial: Ad loaded.")
                    interstitialAd = interstitial
                }
                override fun onAdFailedToLoad(error: AdRequestError) {
                    Log.v(TAG, "Yandex Interstitial Error: ${error.description}")
                    interstitialAd = null
                    adListener.onAdLoadFailed(mapError(error.code))
                }
            })
        }
    }

    override fun resetInterstitialAd() {
        // Detaching the listener first stops the discarded ad's later callbacks from firing the
        // previous event handlers.
        interstitialAd?.setAdEventListener(null)
        interstitialAd = null
        loadInterstitialAd()
    }

    /**
     * One-shot load used by showInterstitialAd when no ad is cached; after a failure it tells the
     * listener and then starts a plain background load, so a later show may find an ad ready.
     */
    private fun loadInterstitialAdWithListener(listener: InterstitialAdListener) {

        if (interstitialAd == null  && interstitialAdUnitId != "") {
            val adRequest = AdRequest.Builder(interstitialAdUnitId).build()
            interstitialAdLoader?.loadAd(adRequest, object : InterstitialAdLoadListener {
                override fun onAdLoaded(interstitial: InterstitialAd) {
                    Log.v(TAG, "Yandex Interstitial: Ad loaded.")
                    interstitialAd = interstitial
                    listener.onLoadSuccess()
                }

                override fun onAdFailedToLoad(error: AdRequestError) {
                    Log.v(TAG, "Yandex Interstitial Error: ${error.description}")
                    interstitialAd = null
                    listener.onError()
                    loadInterstitialAd()
                }
            })
        }
    }

    /**
     * Also reused as the load callback for rewarded ads.
     */
    interface InterstitialAdListener {
        fun onLoadSuccess()
        fun onError()
    }

    /**
     * Either shows the cached ad at once or loads one and shows it on success; a failed load
     * reaches the caller only through event.onError.
     */
    override fun showInterstitialAd(event: InterstitialAdEvent?) {

        if (interstitialAd != null) {

            Log.v(TAG, "Yandex interstitial: ad loaded. showing...")

            performShowInterstitial(event)

        } else {

            Log.v(TAG, "Yandex interstitial: ad not loaded. after loading will show...")

            loadInterstitialAdWithListener(object : InterstitialAdListener {
                override fun onLoadSuccess() {
                    performShowInterstitial(event)
                }

                override fun onError() {
                    event?.onError()
                }
            })
        }
    }

    private fun performShowInterstitial(event: InterstitialAdEvent?) {
        try {
            // The listener is attached before show so the shown, dismissed and failure callbacks
            // reach this call's event.
            interstitialAd?.setAdEventListener(object : InterstitialAdEventListener {

                override fun onAdShown() {
                    event?.onSuccess()
                }

                override fun onAdFailedToShow(error: AdError) {
                    Log.v(TAG, "Yandex showInterstitialAd error: ${error.description}")
                    event?.onError()
                    // The failed ad is cleared and the next one loaded, as after a dismissal.
                    resetInterstitialAd()
                }

                override fun onAdDismissed() {
                    event?.onDismiss()
                    // The caller's event hears of the dismissal first, then the shared adListener,
                    // then the cache is cleared and the next ad requested.
                    adListener.onAdClosed()

                    resetInterstitialAd()
                }

                override fun onAdClicked() {
                    adListener.onAdClicked()
                }

                override fun onAdImpression(impressionData: ImpressionData?) {}
            })
            interstitialAd?.show(activity)
        } catch (e: Exception) {
            // Exceptions from attaching the listener or showing are only logged; event gets no
            // callback in that case.
            Log.v(TAG, "Milo: Yandex showInterstitialAd exception: ${e.message}")
        }
    }

    /**
     * Unlike the interstitial path, this does not check for a cached ad, so a successful load
     * replaces rewardedAd. A null listener is used for background preloads, and failures here are
     * not reported to adListener.
     */
    fun loadRewardedAdWithListener(listener: InterstitialAdListener?)
    {
        if(rewardedAdLoader != null){
            val adRequest = AdRequest.Builder(rewardedAdUnitId).build()
            rewardedAdLoader?.loadAd(adRequest, object : RewardedAdLoadListener {
                override fun onAdLoaded(ad:RewardedAd) {
                    rewardedAd = ad
                    listener?.onLoadSuccess()
                }

                override fun onAdFailedToLoad(error: AdRequestError) {
                    rewardedAd = null
                    listener?.onError()
                }
            })
        }

    }

    /**
     * No success callback is sent for rewarded ads: onAdShown is empty, and the caller learns of
     * completion only through onRewarded.
     */
    override fun showRewardedAd(event: RewardedAdEvent?) {
        if (rewardedAd != null) {

            performShowRewarded(event)

        } else {

            loadRewardedAdWithListener(object : InterstitialAdListener {
                override fun onLoadSuccess() {
                    performShowRewarded(event)
                }

                override fun onError() {
                    event?.onError()
                }
            })
        }
    }

    private fun performShowRewarded(event: RewardedAdEvent?) {

        rewardedAd?.setAdEventListener(object : RewardedAdEventListener {
            override fun onAdShown() {}
            override fun onAdDismissed() {
                adListener.onAdClosed()
                // The shown ad is cleared and a fresh one preloaded so the next showRewardedAd can
                // play at once.
                rewardedAd = null
                loadRewardedAdWithListener(null)
            }
            override fun onAdClicked() {
                adListener.onAdClicked()
            }
            override fun onAdImpression(impressionData: ImpressionData?) {}
            override fun onRewarded(reward: Reward) { event?.onRewarded() }

            override fun onAdFailedToShow(error: AdError) {
                Log.v(TAG, "Yandex rewarded failed to show: ${error.description}")
                event?.onError()
                rewardedAd = null
                loadRewardedAdWithListener(null)
            }

        })
        rewardedAd?.show(activity)
    }

    /**
     * Dropping the loaders turns later load calls into no-ops through their ?. calls, and the ads'
     * listeners are detached so no late callback reaches adListener after onDestroy.
     */
    override fun destroy() {
        (getBannerAdView() as? BannerAdView)?.destroy()
        setBannerAdView(null)

        interstitialAdLoader = null
        interstitialAd?.setAdEventListener(null)
        interstitialAd = null

        rewardedAdLoader = null
        rewardedAd?.setAdEventListener(null)
        rewardedAd = null

        adListener.onDestroy()
    }

    // Maps Yandex error codes to the app's ad load error codes
    override fun mapError(code: Int): Int {
        // For example, Yandex code 3 becomes 2, and any code outside 1 to 4, such as 0 or 7,
        // becomes 10.
        return when(code) {
            1 -> 0
            2 -> 1
            3 -> 2
            4 -> 3
            else -> 10
        }
    }

    companion object {


        val key = "yandex"
    }

    /**
     * Public and writable, unlike the interstitial field, so code outside this class can read or
     * clear the cached rewarded ad.
     */
    var rewardedAd: RewardedAd? = null

    private var interstitialAd: InterstitialAd? = null
    private var interstitialAdLoader: InterstitialAdLoader? = null
    private var rewardedAdLoader: RewardedAdLoader? = null

    /**
     * Read once at construction from the inherited map; a missing key gives an empty string, which
     * the empty-id checks above treat as not configured. These are initialized after the init
     * block, so that block must not read them.
     */
    private var bannerAdUnitId: String = adUnitIdMap["yandex_banner_id"] ?: ""
    private var interstitialAdUnitId: String = adUnitIdMap["yandex_interstitial_id"] ?: ""
    private var rewardedAdUnitId: String = adUnitIdMap["yandex_rewarded_id"] ?: ""


}
