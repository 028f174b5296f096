// Stand-in for the AnyThink ad SDK's core types (an ad service, not rebuilt): plain values that the
// rewarded-video stand-in hands to the app. No network and no real ads, so an ad has no source.
package com.anythink.core.api

data class ATAdInfo(val placementId: String) {
    val networkPlacementId = ""
    val adsourceId = ""
    val ecpm = 0.0
    val country = ""
    val currency = ""
}

class ATAdStatusInfo(val isLoading: Boolean, val isReady: Boolean, private val topAdInfo: ATAdInfo?) {
    fun getATTopAdInfo() = topAdInfo
}

class ATNetworkConfirmInfo

class ATShowConfig private constructor(val scenarioId: String?, val showCustomExt: String?) {
    class Builder {
        private var scenarioId: String? = null
        private var showCustomExt: String? = null
        fun scenarioId(scenarioId: String) = apply { this.scenarioId = scenarioId }
        fun showCustomExt(showCustomExt: String) = apply { this.showCustomExt = showCustomExt }
        fun build() = ATShowConfig(scenarioId, showCustomExt)
    }
}

class AdError(val code: String, val desc: String) {
    val fullErrorInfo get() = "code[$code] desc[$desc]"
}
