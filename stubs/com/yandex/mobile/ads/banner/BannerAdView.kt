// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.banner.BannerAdView (the SDK is not served here).
package com.yandex.mobile.ads.banner

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import com.yandex.mobile.ads.common.AdRequest

/** A banner: a plain grey placeholder of the banner's height that reports loaded on each load. */
class BannerAdView(context: Context) : View(context) {
    private var listener: BannerAdEventListener? = null

    init {
        setBackgroundColor(Color.LTGRAY)
    }

    fun setAdSize(size: BannerAdSize) {
        minimumHeight = (size.height * resources.displayMetrics.density).toInt()
    }

    /** As tall as the banner, whatever room the parent offers. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(minimumHeight, heightMeasureSpec))
    }

    fun setBannerAdEventListener(listener: BannerAdEventListener?) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        // Ignores the request and always reports loaded; the SDK fetches an ad and may report
        // onAdFailedToLoad.
        Handler(Looper.getMainLooper()).post { listener?.onAdLoaded() }
    }

    fun destroy() {
        listener = null
    }
}
