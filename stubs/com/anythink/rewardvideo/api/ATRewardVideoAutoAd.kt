// Stand-in for the AnyThink ad SDK's auto-loading rewarded video (an ad service, not rebuilt): no
// network and no real ads. Each placement given to init or addPlacementId loads at once; show plays
// a loaded ad through the event listener and, as auto-loading does, loads the next one.
package com.anythink.rewardvideo.api

import android.app.Activity
import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATAdStatusInfo
import com.anythink.core.api.ATNetworkConfirmInfo
import com.anythink.core.api.ATShowConfig
import com.anythink.core.api.AdError

interface ATRewardVideoAutoLoadListener {
    fun onRewardVideoAutoLoaded(placementId: String)
    fun onRewardVideoAutoLoadFail(placementId: String, adError: AdError)
}

interface ATRewardVideoAutoEventListener {
    fun onRewardedVideoAdPlayStart(atAdInfo: ATAdInfo)
    fun onRewardedVideoAdPlayEnd(atAdInfo: ATAdInfo)
    fun onRewardedVideoAdPlayFailed(adError: AdError, atAdInfo: ATAdInfo)
    fun onReward(atAdInfo: ATAdInfo)
    fun onRewardFailed(atAdInfo: ATAdInfo)
    fun onRewardedVideoAdClosed(atAdInfo: ATAdInfo)
    fun onRewardedVideoAdPlayClicked(atAdInfo: ATAdInfo)
    fun onDeeplinkCallback(atAdInfo: ATAdInfo, isSuccess: Boolean)
    fun onDownloadConfirm(context: Context, atAdInfo: ATAdInfo, networkConfirmInfo: ATNetworkConfirmInfo)
    fun onRewardedVideoAdAgainPlayStart(atAdInfo: ATAdInfo)
    fun onRewardedVideoAdAgainPlayEnd(atAdInfo: ATAdInfo)
    fun onRewardedVideoAdAgainPlayFailed(adError: AdError, atAdInfo: ATAdInfo)
    fun onRewardedVideoAdAgainPlayClicked(atAdInfo: ATAdInfo)
    fun onAgainReward(atAdInfo: ATAdInfo)
    fun onAgainRewardFailed(atAdInfo: ATAdInfo)
}

object ATRewardVideoAutoAd {
    private var loadListener: ATRewardVideoAutoLoadListener? = null
    private val cache = HashMap<String, ATAdInfo>()

    /** What the app handed over, kept per placement so that the host side can see it. */
    @JvmField val localExtras = HashMap<String, Map<String, Any>>()
    @JvmField val scenarios = HashMap<String, String>()
    @JvmField var lastShowConfig: ATShowConfig? = null

    @JvmStatic fun init(context: Context, placementIds: Array<String>?, listener: ATRewardVideoAutoLoadListener) {
        loadListener = listener
        placementIds?.forEach(::addPlacementId)
    }

    @JvmStatic fun addPlacementId(placementId: String?) {
        if (placementId.isNullOrBlank()) {
            loadListener?.onRewardVideoAutoLoadFail(placementId.orEmpty(), AdError("2", "placement ID is blank"))
            return
        }
        cache[placementId] = ATAdInfo(placementId)
        loadListener?.onRewardVideoAutoLoaded(placementId)
    }

    @JvmStatic fun removePlacementId(placementId: String?) { cache.remove(placementId) }

    @JvmStatic fun setLocalExtra(placementId: String, localExtra: Map<String, Any>) { localExtras[placementId] = localExtra }

    @JvmStatic fun entryAdScenario(placementId: String, scenarioId: String) { scenarios[placementId] = scenarioId }

    @JvmStatic fun isAdReady(placementId: String) = placementId in cache

    /**
     * isLoading is fixed at false in this stub, because a placement is cached the moment it is
     * added, while the real SDK reports loading during a network fetch.
     */
    @JvmStatic fun checkAdStatus(placementId: String) = ATAdStatusInfo(false, isAdReady(placementId), cache[placementId])

    @JvmStatic fun checkValidAdCaches(placementId: String) = listOfNotNull(cache[placementId])

    @JvmStatic fun show(activity: Activity, placementId: String, listener: ATRewardVideoAutoEventListener) =
        show(activity, placementId, null, listener)

    /**
     * In this stub, start, end, reward and close all fire one after another before show returns,
     * and the reward is always granted; the real SDK plays the video on screen, so these callbacks
     * come later and the reward depends on the viewing.
     */
    @JvmStatic fun show(activity: Activity, placementId: String, showConfig: ATShowConfig?, listener: ATRewardVideoAutoEventListener) {
        lastShowConfig = showConfig
        val ad = cache.remove(placementId)
        if (ad == null) {
            listener.onRewardedVideoAdPlayFailed(AdError("4001", "no ad is ready for $placementId"), ATAdInfo(placementId))
            return
        }
        listener.onRewardedVideoAdPlayStart(ad)
        listener.onRewardedVideoAdPlayEnd(ad)
        listener.onReward(ad)
        listener.onRewardedVideoAdClosed(ad)
        addPlacementId(placementId)
    }
}
