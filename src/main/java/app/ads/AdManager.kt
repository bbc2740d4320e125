/*
 * Shows Google Mobile Ads of three kinds: a native ad appended to a RelativeLayout, a banner
 * placed in a LinearLayout, and an interstitial that is shown after a run of counted calls. The
 * banner and the interstitial live in this object's fields, so all callers share one of each.
 * Every load is skipped while checkSuccess() is true. Native and interstitial loads also wait for
 * SelectionState.INSTANCE.isAdsInitialized, which initializeMobileAds sets and which, within this
 * object, only loadBannerAd calls. showInterstitialIfReady counts its calls through AdCounter and
 * starts loadInterstitialAd once the count reaches 5, so that a later call can show the ad.
 */
package app.ads

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.common.fadeIn
import app.common.AppLogger
import app.common.DimensUtils
import app.media.SelectionState
import app.transfer.AppContext
import app.util.checkSuccess
import app.util.isLastReadSuccess
import app.util.isNetworkConnected
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.midatec.move_sdcard.R
import java.util.Date
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdError
import kotlinx.coroutines.Dispatchers
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

object AdManager {

    /**
     * Holds a banner only after it has loaded, so it can be moved into another container without a
     * new request. It is cleared when a load fails and by destroyBannerAd.
     */
    private var bannerAd: AdView? = null
    /**
     * The loaded interstitial waiting to be shown. It is set back to null when it is dismissed,
     * when it fails to show, or when a load fails.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * True while an interstitial request is in flight, so that a second request is not started.
     */
    private var interstitialLoading = false
    /**
     * Wall-clock milliseconds of the last successful interstitial load, compared against a
     * one-hour window of 1000 * 60 * 60 = 3,600,000 ms.
     */
    private var interstitialLoadTime: Long = 0

    /**
     * Failures are only logged, so layout stays unchanged and shows no placeholder.
     */
    suspend fun loadNativeAd(activity: AppContext, layout: RelativeLayout, width: Int) {
        // SelectionState.isAdsInitialized() turns true only after initializeMobileAds finishes,
        // so native ads are not requested before that.
        if (!activity.checkSuccess() && SelectionState.INSTANCE.isAdsInitialized) {
            val builder: AdLoader.Builder = AdLoader.Builder(
                activity, "YOUR_NATIVE_AD_UNIT_ID"
            )
            // Runs for each native ad that is delivered and appends a new view, so repeated calls
            // to loadNativeAd stack ads in layout rather than replacing the previous one.
            builder.forNativeAd { nativeAd: NativeAd ->
                populateNativeAdView(
                    activity,
                    layout,
                    width,
                    nativeAd
                )
            }
            val adLoader: AdLoader = builder.withAdListener(object :AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    AppLogger.log("Error : ${adError.message}")
                }
            }).build()

            adLoader.loadAd(AdRequest.Builder().build())
        }
    }

    private fun populateNativeAdView(activity: AppContext, layout: RelativeLayout, width: Int, nativeAd: NativeAd) {
        // Inflating with a null parent leaves layoutParams null until addView. The width can
        // therefore be set only after layout.addView.
        val adView = activity.layoutInflater.inflate(R.layout.native_ad_layout, null) as NativeAdView
        // The asset views are registered on the NativeAdView before setNativeAd, so the SDK knows
        // which views belong to the ad.
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        (adView.headlineView as TextView).text = nativeAd.headline

        // A missing body or call to action is made INVISIBLE so its space is kept and the template
        // keeps its shape. A missing icon is made GONE, which collapses its slot.
        if(nativeAd.body == null){
            adView.bodyView?.visibility = View.INVISIBLE
        } else {
            adView.bodyView?.visibility = View.VISIBLE
            (adView.bodyView as TextView?)?.text = nativeAd.body
        }

        if(nativeAd.callToAction == null){
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as TextView?)?.text = nativeAd.callToAction
        }

        if(nativeAd.icon == null){
            adView.iconView?.visibility = View.GONE
        } else {
            (adView.iconView as ImageView?)?.setImageDrawable(nativeAd.icon?.drawable)
            adView.iconView?.visibility = View.VISIBLE
        }

        // setNativeAd comes after all assets are bound, so it sees the finished views.
        adView.setNativeAd(nativeAd)
        layout.addView(adView)

        // The width is in pixels and replaces the default width that addView gave the ad.
        adView.layoutParams.width = width

    }


    /**
     * Runs MobileAds.initialize on the IO dispatcher so the calling thread is not blocked, and
     * sets the flag only after it returns. If the flag is already true, the function returns at
     * once.
     */
    private suspend fun initializeMobileAds(activity: AppContext) {
        if (!SelectionState.INSTANCE.isAdsInitialized) {
            return withContext(Dispatchers.IO) {
                AppLogger.log("MobileAds.initialize started")
                MobileAds.initialize(activity)
                AppLogger.log("MobileAds.initialize ended")
                SelectionState.INSTANCE.isAdsInitialized = true

            }
        }
    }

    /**
     * Height is set after addView, because the view has no layout params until it is added. 3 dp
     * becomes pixels for the device density.
     */
    private fun addSpacer(context: AppContext, containerLayout: LinearLayout) {
        val spacerView = View(context)
        containerLayout.addView(spacerView)
        val layoutParams = spacerView.layoutParams
        layoutParams.height = DimensUtils.dpToPx(3, context)
    }

    /**
     * Takes one of three paths: reuse the cached banner, do nothing, or create and load a new
     * banner behind a placeholder image.
     */
    suspend fun loadBannerAd(containerLayout: LinearLayout, context: AppContext, addSpacer: Boolean = false) {
        // The banner's old container is emptied completely, which also removes any spacer or other
        // views in it, and the banner's parent becomes null.
        bannerAd?.apply {
            (parent as LinearLayout?)?.apply {
                removeAllViews()
                AppLogger.log("banner ad removed from previous view")
            }
        }
        // Reuse the already loaded banner once it is detached from its previous container
        if (!context.checkSuccess() && bannerAd != null && bannerAd?.parent == null) {
            if (addSpacer) addSpacer(context, containerLayout)
            containerLayout.addView(bannerAd)
            return
        }
        // With no network, or with checkSuccess() true, nothing is added.
        if (context.checkSuccess() || !context.isNetworkConnected()) {
            return
        }
        val adView = AdView(context).apply {
            adUnitId = "YOUR_BANNER_AD_UNIT_ID"
            setAdSize(context.adSize)
        }

        containerLayout.addView(adView)
        // The container is sized to the ad height up front, so the placeholder takes the same
        // space as the banner will.
        containerLayout.layoutParams.height = context.adHeight

        // The gray background and the center-cropped banner image stand in until the ad responds.
        containerLayout.setBackgroundColor(Color.LTGRAY)
        val image = ImageView(context)
        containerLayout.addView(image, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        ))
        image.setImageResource(R.drawable.banner)
        image.scaleType = ImageView.ScaleType.CENTER_CROP

        // The banner is kept hidden until it loads, so only the placeholder shows.
        adView.visibility = View.GONE
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // Only a banner that has loaded is cached, so the reuse path never picks up a
                // failed one.
                bannerAd = adView
                containerLayout.removeView(image)
                adView.visibility = View.VISIBLE
                adView.fadeIn(300)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                bannerAd = null
                containerLayout.removeView(image)
                // On failure the whole container is hidden and its space collapses.
                containerLayout.visibility = View.GONE
            }


        }

        // Initialization is awaited before loadAd. It also sets the flag that the native and
        // interstitial loads check.
        initializeMobileAds(context)
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Releases the cached banner and forgets it, so the next loadBannerAd creates a new banner.
     */
    fun destroyBannerAd() {
        bannerAd?.apply {
            destroy()
            bannerAd = null
        }
        AppLogger.log("destroyBannerAd()")
    }

    /**
     * Returns to the caller at once. Example: with an ad loaded at t, a call at t+30 min does
     * nothing, and a call at t+61 min loads a replacement.
     */
    fun loadInterstitialAd(activity: AppContext) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // This guard prevents overlapping loads and replaces an unshown ad only once it is an
            // hour old, when showInterstitialIfReady no longer shows it.
            if (!activity.checkSuccess() && !interstitialLoading && (interstitialAd == null || Date().time - interstitialLoadTime >= 1000 * 60 * 60) && SelectionState.INSTANCE.isAdsInitialized) {
                // Set before the request so a call made before the callback sees the flag and
                // returns. Both callbacks clear it.
                interstitialLoading = true
                val adRequest: AdRequest = AdRequest.Builder().build()
                InterstitialAd.load(
                    activity.applicationContext,
                    "YOUR_INTERSTITIAL_AD_UNIT_ID",
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            interstitialAd = null
                            interstitialLoading = false
                        }

                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            AppLogger.log("Full ad loaded")
                            AdManager.interstitialAd = interstitialAd
                            interstitialLoading = false
                            interstitialLoadTime = Date().time
                        }
                    })
            }
        }
    }

    /**
     * Returns true only when it tried to show an ad. If isLastReadSuccess() is true, the counter
     * is left alone and the result is false.
     */
    fun showInterstitialIfReady(activity: AppContext, force: Boolean = false) : Boolean {
        if (!activity.isLastReadSuccess()) {
            AppLogger.log("activity.prefFullAdShowThreshold: ${AdCounter.getCount(activity)}")
            // Because && binds tighter than ||, force shows any loaded ad regardless of its age.
            // Without force, the counter must be at least 6 and the ad must be under an hour old.
            if (interstitialAd?.let { force } == true
                || interstitialAd?.let { AdCounter.getCount(activity)  >= 6 } == true && Date().time - interstitialLoadTime < 1000 * 60 * 60) {
                interstitialAd?.apply {
                    // Clearing the field on dismiss or on a failed show lets the next
                    // loadInterstitialAd pass its null check.
                    setFullScreenContentCallback(object : FullScreenContentCallback() {
                        override fun onAdShowedFullScreenContent() {}
                        override fun onAdDismissedFullScreenContent() {
                            interstitialAd = null
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            interstitialAd = null
                        }
                    })
                    show(activity)
                }
                // Trace after a show resets the count to 1: the next calls raise it to 2, 3, 4,
                // then 5, which starts a load. The fifth call makes it 6 (its load is blocked by
                // the guard), and the sixth can show.
                AdCounter.setCount(activity, 1)
                return true
            } else {
                AdCounter.setCount(activity, AdCounter.getCount(activity) + 1)
                if(AdCounter.getCount(activity)>= 5){
                    loadInterstitialAd(activity)
                }

            }
        }
        return false
    }

    /**
     * Removing every child also detaches a cached banner, which lets loadBannerAd reuse it
     * elsewhere.
     */
    fun clearLayout(containerLayout: LinearLayout) {
        containerLayout.removeAllViews()
    }

    fun onPause() {
    }


}
