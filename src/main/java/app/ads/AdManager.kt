package app.ads

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.common.AnimUtils
import app.common.AppLogger
import app.common.DimensUtils
import app.media.SelectionState
import app.transfer.AppContext
import app.util.BaseActivity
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
import M0.d_2
import M0.f_2
import M0.g_2
import M0.i_2
import M0.l_2
import M0.m_2
import T2.U_2
import Z0.a_2
import Z0.b_2

/**
 * This singleton state lives for the whole process, so one loaded banner and one interstitial are
 * shared by every screen.
 */
object AdManager {

    private var bannerAd: i_2? = null
    private var interstitialAd: a_2? = null
    private var interstitialLoading = false
    private var interstitialLoadTime: Long = 0

    suspend fun loadNativeAd(activity: BaseActivity, layout: RelativeLayout, width: Int) {
        // SelectionState.isSelecting() turns true only after initializeMobileAds finishes, so
        // native ads are not requested before that.
        if (!activity.checkSuccess() && SelectionState.isSelecting()) {
            val builder: f_2.a_2 = f_2.a_2(
                activity, "YOUR_NATIVE_AD_UNIT_ID"
            )
            builder.b { nativeAd: NativeAd ->
                populateNativeAdView(
                    activity,
                    layout,
                    width,
                    nativeAd
                )
            }
            val adLoader: f_2 = builder.c(object :d_2() {
                override fun f(adError: m_2) {
                    super.f(adError)
                    AppLogger.log("Error : ${adError.c()}")
                }
            }).a()

            adLoader.a(g_2.a_2().g())
        }
    }

    private fun populateNativeAdView(activity: BaseActivity, layout: RelativeLayout, width: Int, nativeAd: NativeAd) {
        // Inflating with a null parent leaves layoutParams null until addView. The width can
        // therefore be set only after line 163.
        val adView = activity.layoutInflater.inflate(R.layout.native_ad_layout, null) as NativeAdView
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        (adView.headlineView as TextView).text = nativeAd.c()

        if(nativeAd.a() == null){
            adView.bodyView?.visibility = View.INVISIBLE
        } else {
            adView.bodyView?.visibility = View.VISIBLE
            (adView.bodyView as TextView?)?.text = nativeAd.a()
        }

        if(nativeAd.b() == null){
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as TextView?)?.text = nativeAd.b()
        }

        if(nativeAd.d() == null){
            adView.iconView?.visibility = View.GONE
        } else {
            (adView.iconView as ImageView?)?.setImageDrawable(nativeAd.d()?.a())
            adView.iconView?.visibility = View.VISIBLE
        }

        adView.setNativeAd(nativeAd)
        layout.addView(adView)

        adView.layoutParams.width = width

    }


    private suspend fun initializeMobileAds(activity: BaseActivity) {
        // The flag set at the end makes initialization run at most once per process while it stays
        // true.
        if (!SelectionState.isSelecting()) {
            return withContext(U_2.b()) {
                AppLogger.log("MobileAds.initialize started")
                MobileAds.a(activity)
                AppLogger.log("MobileAds.initialize ended")
                SelectionState.setSelecting(true)

            }
        }
    }

    private fun addSpacer(context: AppContext, containerLayout: LinearLayout) {
        val spacerView = View(context)
        containerLayout.addView(spacerView)
        // layoutParams exists only after addView, so the spacer must be added before this line.
        val layoutParams = spacerView.layoutParams
        layoutParams.height = DimensUtils.dpToPx(3, context)
    }

    suspend fun loadBannerAd(containerLayout: LinearLayout, context: AppContext, addSpacer: Boolean = false) {
        // Detaching a cached banner clears every view of its old container, not just the banner.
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
        if (context.checkSuccess() || !context.isNetworkConnected()) {
            return
        }
        val adView = i_2(context).apply {
            adUnitId = "YOUR_BANNER_AD_UNIT_ID"
            setAdSize(context.adSize)
        }

        containerLayout.addView(adView)
        // containerLayout must already have layout params, or this line throws.
        containerLayout.layoutParams.height = context.adHeight

        // The placeholder image stays until the load succeeds or fails, and both callbacks remove
        // it.
        containerLayout.setBackgroundColor(Color.LTGRAY)
        val image = ImageView(context)
        containerLayout.addView(image, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        ))
        image.setImageResource(R.drawable.banner)
        image.scaleType = ImageView.ScaleType.CENTER_CROP

        adView.visibility = View.GONE
        adView.adListener = object : d_2() {
            override fun k() {
                super.k()
                // Only a successfully loaded banner is cached for reuse. On failure the whole
                // container is hidden.
                bannerAd = adView
                containerLayout.removeView(image)
                adView.visibility = View.VISIBLE
                AnimUtils.fadeIn(adView, 300)
            }

            override fun f(loadAdError: m_2) {
                super.f(loadAdError)
                bannerAd = null
                containerLayout.removeView(image)
                containerLayout.visibility = View.GONE
            }


        }

        // Initialization must finish before the first request.
        initializeMobileAds(context)
        adView.b(g_2.a_2().g())
    }

    fun destroyBannerAd2() {
        bannerAd?.apply {
            a()
            bannerAd = null
        }
        AppLogger.log("destroyBannerAd()")
    }

    fun loadInterstitialAd(activity: BaseActivity) {
        activity.lifecycleScope.launch(U_2.c()) {
            // This guard prevents overlapping loads and never replaces an ad that is still
            // unshown.
            if (!activity.checkSuccess() && !interstitialLoading && interstitialAd == null && SelectionState.isSelecting()!!) {
                interstitialLoading = true
                val adRequest: g_2 = g_2.a_2().g()
                a_2.b(
                    activity.applicationContext,
                    "YOUR_INTERSTITIAL_AD_UNIT_ID",
                    adRequest,
                    object : b_2() {
                        override fun a(adError: m_2) {
                            interstitialAd = null
                            interstitialLoading = false
                        }

                        override fun b(interstitialAd: Any?) {
                            AppLogger.log("Full ad loaded")
                            AdManager.interstitialAd = interstitialAd as a_2
                            interstitialLoading = false
                            // The load time feeds the one-hour freshness check in
                            // showInterstitialIfReady.
                            interstitialLoadTime = Date().time
                        }
                    })
            }
        }
    }

    fun showInterstitialIfReady(activity: BaseActivity, force: Boolean = false) : Boolean {
        if (!activity.isLastReadSuccess()) {
            AppLogger.log("activity.prefFullAdShowThreshold: ${AdCounter.getCount(activity)}")
            // && binds tighter than ||, so force shows any loaded ad. Otherwise the count must
            // reach 6 and the ad must be under 3,600,000 ms old.
            if (interstitialAd?.let { force } == true
                || interstitialAd?.let { AdCounter.getCount(activity)  >= 6 } == true && Date().time - interstitialLoadTime < 1000 * 60 * 60) {
                interstitialAd?.apply {
                    c(object : l_2() {
                        override fun e() {}
                        override fun b() {
                            // Dropping the reference after dismissal or failure lets the next load
                            // pass the null check.
                            interstitialAd = null
                        }

                        override fun c(adError: M0.b_2) {
                            interstitialAd = null
                        }
                    })
                    e(activity)
                }
                // The counter restarts at 1 after a show.
                AdCounter.setCount(activity, 1)
                return true
            } else {
                AdCounter.setCount(activity, AdCounter.getCount(activity) + 1)
                // Preloading starts at a count of 5, so an ad can be ready when the count reaches
                // 6 on the next call.
                if(AdCounter.getCount(activity)>= 5){
                    loadInterstitialAd(activity)
                }

            }
        }
        return false
    }

    fun clearLayout(containerLayout: LinearLayout) {
        containerLayout.removeAllViews()
    }

    fun onPause() {
    }


}
