/*
 * Wraps the Meta Audience Network SDK behind AdProvider for banner, interstitial and rewarded ads,
 * reading unit ids from the map once at construction. initialize sets up the SDK on an IO
 * coroutine and then returns to the UI thread, either to run the caller's callback or to build the
 * banner. The show methods load on demand if nothing is ready, retry one failed load, and then
 * show. Each load replaces the shared interstitialAd or rewardedAd field, and SDK callbacks
 * destroy and null those fields after dismissal or error. currentRewardedEvent carries the
 * rewarded caller's event across these asynchronous callbacks, and banner events go to the base
 * adListener.
 */
package com.bravolor.adsmeta

import android.app.Activity
import android.util.Log
import android.view.View

import com.bravolor.mainmodel.ad.AdProvider
import com.bravolor.mainmodel.ad.InterstitialAdEvent
import com.bravolor.mainmodel.ad.RewardedAdEvent
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSettings
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keeps one SDK object per ad format; context is used both to build those objects and to post work
 * to the UI thread.
 */
class MetaAdProvider(
    var context: Activity,
    unitIdMap: MutableMap<String, String>
) : AdProvider(unitIdMap) {

    /**
     * Created once by initBannerAd and kept until destroy; getBannerAdView returns null until
     * then.
     */
    private var adView: AdView? = null

    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedVideoAd? = null
    /**
     * Each showRewardedAd call overwrites it, so only the latest caller receives reward or error
     * callbacks; it is cleared after an error so that error is reported at most once.
     */
    private var currentRewardedEvent: RewardedAdEvent? = null

    /**
     * A missing key yields an empty string, e.g. a map without meta_banner_id leaves bannerAdId
     * empty and makes isAvailable return false.
     */
    var bannerAdId: String? = adUnitIdMap["meta_banner_id"] ?: ""
    var interstitialAdId: String? = adUnitIdMap["meta_interstitial_id"] ?: ""
    var rewardedAdId: String? = adUnitIdMap["meta_rewarded_id"] ?: ""
    /**
     * True only when the map value is exactly the text true; a missing key or any other text gives
     * false.
     */
    var muteSound = adUnitIdMap["app_sound_mute"] == "true"

    init {
        key = "meta"

        Log.v(TAG, "ad_provider: key: $key")
        Log.v(TAG, "META MUTE SOUND %s$muteSound")
    }

    override fun getBannerAdView(): View? {
        return adView
    }

    /**
     * Requires non-empty banner and interstitial ids; the rewarded id is not checked.
     */
    override fun isAvailable(): Boolean {
            return !(bannerAdId.isNullOrEmpty() || interstitialAdId.isNullOrEmpty())
        }

    override fun initialize(callback: () -> Unit) {

        // Setup runs off the main thread; the catch lets execution continue, so the callback is
        // posted to the UI thread whether setup succeeded or threw.
        CoroutineScope(Dispatchers.IO).launch {
            try {

                //- test device id
                AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_1")
                AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_2")
                AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_3")

                // The isInitialized check makes repeated initialize calls skip a second SDK
                // initialization.
                if (!AudienceNetworkAds.isInitialized(context)) {
                    AudienceNetworkAds.initialize(context)
                }
            } catch (e: Exception) {
            }

            context.runOnUiThread {
                callback()
            }
        }

    }


    /**
     * Same setup without test devices; instead of a callback it builds the banner through
     * runOnUiThread, so the AdView is created on the UI thread.
     */
    override fun initialize() {

        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (!AudienceNetworkAds.isInitialized(context)) {
                    AudienceNetworkAds.initialize(context)
                }
            } catch (e: Exception) {
            }



            context.runOnUiThread {
                initBannerAd()
            }
        }

    }

    /**
     * Releases each SDK object that exists, then forwards onDestroy to the base listener.
     */
    override fun destroy() {
        adView?.destroy()
        interstitialAd?.destroy()
        rewardedAd?.destroy()
        adListener.onDestroy()
    }

    override fun initBannerAd() {
        Log.v(TAG, "initBannerAd Meta")

        // The null guard means only the first call creates and loads a view; later calls only log,
        // and loadBannerAd reloads the existing one.
        if (adView == null) {
            Log.v(TAG, "initBannerAd Meta 2")
            try {
                adView = AdView(context, bannerAdId ?: "", AdSize.BANNER_HEIGHT_50)


                // Forwards banner outcomes to the base adListener, translating the SDK error code
                // through mapError; clicks are forwarded but impressions are not.
                val bannerLoadListener: AdListener = object : AdListener {
                    // Implement the required callback methods

                    override fun onError(ad: Ad?, adError: AdError) {
                        Log.v(
                            TAG,
                            "Meta aderror: ${adError.errorMessage} : ${adError.errorCode}"
                        )
                        adListener.onAdLoadFailed(mapError(adError.errorCode))
                    }

                    override fun onAdLoaded(ad: Ad?) {
                        Log.v(TAG, "Meta onAdLoaded")
                        adListener.onAdLoaded()
                    }

                    override fun onAdClicked(ad: Ad?) {

                        adListener.onAdClicked()
                    }

                    override fun onLoggingImpression(ad: Ad?) {
                        // Ad impression logged callback
                    }
                }


                // The config carries bannerLoadListener, so results of this first load reach the
                // base listener.
                adView?.let { adView ->
                    val config = adView.buildLoadAdConfig()
                        ?.withAdListener(bannerLoadListener)
                        ?.build()
                    adView.loadAd(config)
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun bannerAdIsShown(): Boolean {
        // False while no banner exists, since a null visibility never equals VISIBLE.
        return adView?.visibility == View.VISIBLE
    }

    override fun loadBannerAd() {
        Log.v(TAG, "loadBannerAd Meta")

        try {
            // Does nothing until initBannerAd has created the view.
            adView?.loadAd()
        } catch (e: Exception) {
        }
    }

    /**
     * Shows at once if an interstitial is ready; otherwise up to two loads are attempted before
     * event.onError is called.
     */
    override fun showInterstitialAd(event: InterstitialAdEvent?) {


        // Second-attempt listener: a failure here is final and goes to event.onError.
        val retryLoadListener = object : CustomInterstitialAdListener {
            override fun onLoadSuccess() {
                showInterstitialAd()
                event?.onSuccess()
            }

            override fun onError() {
                event?.onError()
            }

            override fun onAdDismissedFullScreenContent() {
                event?.onDismiss()
            }

            override fun onShowSuccess() {

            }
        }

        // On a first interstitial load failure this retries exactly once with retryLoadListener,
        // whose onError reports a second failure to the event.
        val firstLoadListener = object : CustomInterstitialAdListener {
            override fun onLoadSuccess() {
                showInterstitialAd()
                event?.onSuccess()
            }

            override fun onError() {
                loadInterstitialAd(retryLoadListener)
            }

            override fun onAdDismissedFullScreenContent() {
                event?.onDismiss()
            }

            override fun onShowSuccess() {

            }
        }

        // In this branch the ad keeps the listener of whichever load created it, so this call's
        // event gets onSuccess but its onDismiss is not attached to that ad.
        if (interstitialAd?.isAdLoaded == true) {

            event?.onSuccess()
            Log.v(TAG, "interstitial: ad loaded. showing...")
            showInterstitialAd()
        } else {
            Log.v(TAG, "interstitial: ad not loaded. after loading will show...")
            loadInterstitialAd(firstLoadListener)
        }
    }

    private fun showInterstitialAd() {
        try {
            // isAdInvalidated skips an ad the SDK has marked as no longer showable; an absent or
            // unready ad is skipped without notifying anyone.
            if (interstitialAd?.isAdLoaded == true && interstitialAd?.isAdInvalidated == false) {
                interstitialAd?.show()
            }
        } catch (e: Exception) {
            Log.v(TAG, "Robin: showInterstitialAd Meta: ${e.message}")
        }
    }

    /**
     * Preloads with a null listener, so the only trace of the outcome is whether interstitialAd
     * ends up loaded or reset to null.
     */
    override fun loadInterstitialAd() {
        if (interstitialAd?.isAdLoaded == true) {
            Log.v(TAG, "interstitial: Ad already loaded. waiting to show")
        } else {
            Log.v(TAG, "interstitial: Ad not loaded. loading...")
            loadInterstitialAd(null)
        }
    }

    override fun resetInterstitialAd() {
        interstitialAd?.destroy()
        interstitialAd = null
    }

    /**
     * listener may be null when preloading, which is why every callback below uses a safe call.
     */
    fun loadInterstitialAd(listener: CustomInterstitialAdListener?) {

        // Each call destroys the previous instance and builds a new one, so the callbacks below
        // belong to the newest load.
        interstitialAd?.destroy()
        interstitialAd = InterstitialAd(context, interstitialAdId ?: "")

        interstitialAd?.let { ad ->

            val adLoadListener = object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad?) {

                    listener?.onShowSuccess()
                }

                // Dropping the used ad makes the next showInterstitialAd take the load path
                // instead of reusing it.
                override fun onInterstitialDismissed(ad: Ad?) {

                    interstitialAd?.destroy()
                    interstitialAd = null

                    // Notify the user that the ad has been dismissed
                    listener?.onAdDismissedFullScreenContent()
                }

                // Destroying and clearing the instance makes later isAdLoaded checks treat it as
                // absent, so the next call builds a fresh one.
                override fun onError(ad: Ad?, adError: AdError) {

                    interstitialAd?.destroy()
                    interstitialAd = null
                    listener?.onError()

                }

                // In the show flows this listener calls show right away, so a successful load is
                // displayed immediately.
                override fun onAdLoaded(ad: Ad?) {

                    listener?.onLoadSuccess()
                }

                override fun onAdClicked(ad: Ad?) {
                }

                override fun onLoggingImpression(ad: Ad?) {
                    // Ad impression logged callback
                }
            }

            val config = ad.buildLoadAdConfig()
                ?.withAdListener(adLoadListener)
                ?.build()

            ad.loadAd(config)
        }
    }

    /**
     * Stored first because showRewardedAd and the SDK callbacks read the event from the field, not
     * from this parameter.
     */
    override fun showRewardedAd(event: RewardedAdEvent?) {
        currentRewardedEvent = event
        val retryLoadListener = object : CustomInterstitialAdListener {
            override fun onLoadSuccess() {
                showRewardedAd()
            }

            override fun onError() {
                currentRewardedEvent?.onError()
                currentRewardedEvent = null
            }

            override fun onAdDismissedFullScreenContent() {

            }

            override fun onShowSuccess() {

            }
        }

        // A first-attempt failure triggers exactly one retry with retryLoadListener; a successful
        // load on either attempt goes to showRewardedAd, which reports its own failures.
        val firstLoadListener = object : CustomInterstitialAdListener {
            override fun onLoadSuccess() {
                showRewardedAd()
            }

            override fun onError() {
                loadRewardedAd(retryLoadListener)
            }

            override fun onAdDismissedFullScreenContent() {

            }

            override fun onShowSuccess() {

            }
        }

        if (rewardedAd?.isAdLoaded == true) {
            showRewardedAd()
        } else {
            loadRewardedAd(firstLoadListener)
        }
    }

    /**
     * Every path that cannot show reports onError once and clears the event, e.g. an ad that
     * loaded but was then invalidated.
     */
    private fun showRewardedAd() {
        try {
            // Note: You must call RewardedVideoAd.loadAd(...) before you call show.
            if (rewardedAd?.isAdLoaded == true && rewardedAd?.isAdInvalidated == false) {
                rewardedAd?.show()
            } else {
                currentRewardedEvent?.onError()
                currentRewardedEvent = null
            }
        } catch (e: Exception) {
            currentRewardedEvent?.onError()
            currentRewardedEvent = null
        }
    }

    /**
     * Like loadInterstitialAd, each call destroys the previous instance, so the callbacks below
     * belong to the newest load.
     */
    private fun loadRewardedAd(
        listener: CustomInterstitialAdListener
    ) {
        rewardedAd?.destroy()
        rewardedAd = RewardedVideoAd(context, rewardedAdId ?: "")

        rewardedAd?.let { ad ->

            val rewardedLoadListener: RewardedVideoAdListener = object : RewardedVideoAdListener {
                override fun onError(ad: Ad?, adError: AdError) {
                    Log.v(TAG, "rewarded error: ${adError.errorMessage}")

                    rewardedAd?.destroy()
                    rewardedAd = null
                    listener.onError()
                }

                override fun onAdLoaded(ad: Ad?) {
                    Log.v(TAG, "Rewarded Ad was loaded.")
                    listener.onLoadSuccess()
                }

                override fun onAdClicked(ad: Ad?) {

                }

                // An impression is reported as onShowSuccess; both show listeners leave that
                // callback empty.
                override fun onLoggingImpression(ad: Ad?) {
                    listener.onShowSuccess()
                }

                // Destroying and nulling the closed ad makes the next showRewardedAd load a fresh
                // one; currentRewardedEvent stays set.
                override fun onRewardedVideoClosed() {

                    Log.v(TAG, "rewarded: Ad was dismissed.")
                    rewardedAd?.destroy()
                    rewardedAd = null
                }

                // The reward goes to the stored event rather than to listener, so it reaches
                // whichever caller last called showRewardedAd.
                override fun onRewardedVideoCompleted() {
                    Log.v(TAG, "rewarded: Ad was completed/rewarded.")
                    currentRewardedEvent?.onRewarded()
                }
            }

            val config = ad.buildLoadAdConfig()
                ?.withAdListener(rewardedLoadListener)
                ?.build()
            ad.loadAd(config)
        }
    }

    /**
     * Translates SDK error codes into the base class's codes, e.g. a no-fill error becomes 3 and
     * any code not listed becomes 10.
     */
    override fun mapError(code: Int) =
        when (code) {
            AdError.NO_FILL_ERROR_CODE -> 3
            AdError.NETWORK_ERROR_CODE -> 2
            AdError.INTERNAL_ERROR_CODE -> 0
            else -> 10
        }

    /**
     * Callbacks from the load methods to the show flows, shared by the interstitial and rewarded
     * paths.
     */
    interface CustomInterstitialAdListener {

        fun onLoadSuccess()

        fun onError()

        fun onAdDismissedFullScreenContent()

        fun onShowSuccess()
    }
}
