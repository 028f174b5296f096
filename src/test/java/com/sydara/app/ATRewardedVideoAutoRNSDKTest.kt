/*
 * Drives the rewarded-video bridge module through the stub ad SDK and checks the events it sends
 * to JS and the answers it gives through promises. Every test builds its own context and module
 * from SydaraPackage. The init block routes each emitted event into the events list as a name and
 * a plain map. ask turns a promise-taking call into a return value, so it sees only answers given
 * before the call returns.
 */
package com.sydara.app

import android.app.Activity
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ATRewardedVideoAutoRNSDKTest {

    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
    private val events = mutableListOf<Pair<String, Map<String, Any?>>>()
    private val module = SydaraPackage().createNativeModules(context)
        .first { it.getName() == "ATRewardedVideoAutoRNSDK" } as ATRewardedVideoAutoRNSDK

    init {
        // The cast to WritableMap expects every event to carry a map payload; a null or other
        // payload would throw here.
        context.jsEventEmitter = RCTDeviceEventEmitter { name, data -> events.add(name to (data as WritableMap).toHashMap()) }
    }

    private fun ids(vararg ids: String): WritableArray = Arguments.createArray().apply { ids.forEach(::pushString) }

    /**
     * A rejection stores the throwable instead of a value, so a rejected query fails the caller's
     * cast or equality check rather than passing silently.
     */
    private fun ask(query: (Promise) -> Unit): Any? {
        var answer: Any? = null
        query(object : Promise {
            override fun resolve(value: Any?) { answer = value }
            override fun reject(code: String, message: String, throwable: Throwable) { answer = throwable }
        })
        return answer
    }

    private fun names() = events.map { it.first }

    @Test
    fun initLoadsPlacementsAndReportsToJsOnce() {
        // The blank entry goes to the stub, which rejects it with AdError code "2". That is where
        // the "2" expected below comes from.
        module.init(ids("init_a", " "))
        assertEquals(listOf("ATRewardVideoAutoLoaded", "ATRewardVideoAutoLoadFail"), names())
        assertEquals("init_a", events[0].second["placementId"])
        assertEquals("2", events[1].second["errorCode"])

        // A second init is expected to be ignored: it emits no event, and init_b is never loaded.
        module.init(ids("init_b"))
        assertEquals(2, events.size)
        assertEquals(false, ask { module.isAdReady("init_b", it) })
    }

    @Test
    fun eventsAreDroppedWhileJsIsNotListening() {
        // With no emitter, hasActiveCatalystInstance is false. Events must then be dropped without
        // error, while the placement still loads in the SDK.
        context.jsEventEmitter = null
        module.init(ids("quiet"))
        assertTrue(events.isEmpty())
        assertEquals(true, ask { module.isAdReady("quiet", it) })
    }

    @Test
    fun placementsAreAddedAndRemovedAtRunTime() {
        // A null placement list must be accepted. Each id passed to addPlacementId then loads at
        // once and reports its own Loaded event, in the order given.
        module.init(null)
        module.addPlacementId(ids("added_a", "added_b"))
        assertEquals(listOf("added_a", "added_b"), events.map { it.second["placementId"] })
        module.removePlacementId(ids("added_a"))
        assertEquals(false, ask { module.isAdReady("added_a", it) })
        assertEquals(true, ask { module.isAdReady("added_b", it) })
    }

    @Test
    fun localExtraReachesTheSdkAsAMapAndMalformedJsonKeepsTheOldOne() {
        // Map equality compares values with equals, so the parsed amount must be the Int 5. A Long
        // 5 or a Double 5.0 would fail.
        module.setLocalExtra("extra", """{"user_id":"u1","amount":5}""")
        assertEquals(mapOf("user_id" to "u1", "amount" to 5), ATRewardVideoAutoAd.localExtras["extra"])
        // Malformed JSON must leave the earlier extra in place rather than clear it.
        module.setLocalExtra("extra", "{not json")
        assertEquals(mapOf("user_id" to "u1", "amount" to 5), ATRewardVideoAutoAd.localExtras["extra"])
    }

    @Test
    fun statusQueriesAnswerThroughPromises() {
        module.init(ids("status"))
        val loaded = (ask { module.checkAdStatus("status", it) } as WritableMap).toHashMap()
        assertEquals(true, loaded["isReady"])
        assertEquals(false, loaded["isLoading"])
        assertEquals("status", (loaded["atTopAdInfo"] as Map<*, *>)["placementId"])
        val caches = (ask { module.checkValidAdCaches("status", it) } as WritableArray).toArrayList()
        assertEquals("status", (caches.single() as Map<*, *>)["placementId"])

        // The stub returns no top ad for an unknown placement. The module is expected to omit the
        // atTopAdInfo key rather than put a null there.
        val unknown = (ask { module.checkAdStatus("unknown", it) } as WritableMap).toHashMap()
        assertEquals(false, unknown["isReady"])
        assertFalse(unknown.containsKey("atTopAdInfo"))
        assertEquals(0, (ask { module.checkValidAdCaches("unknown", it) } as WritableArray).size())
    }

    @Test
    fun showPlaysOnTheCurrentActivityWithItsConfig() {
        module.init(ids("show"))
        events.clear()
        // No activity has been resumed yet, so show must do nothing, not even report a play
        // failure.
        module.show("show", """{"scenarioId":"reward_scene","showCustomExt":"reward_custom"}""")
        assertTrue(events.isEmpty())

        context.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
        module.show("show", """{"scenarioId":"reward_scene","showCustomExt":"reward_custom"}""")
        // The order is the stub's play sequence, followed by the Loaded event from its automatic
        // reload after the close.
        assertEquals(listOf("ATRewardedVideoAdPlayStart", "ATRewardedVideoAdPlayEnd", "ATReward",
            "ATRewardedVideoAdClosed", "ATRewardVideoAutoLoaded"), names())
        // Index 2 is the ATReward event, whose ad info is nested under atAdInfo.
        assertEquals("show", (events[2].second["atAdInfo"] as Map<*, *>)["placementId"])
        assertEquals("reward_scene", ATRewardVideoAutoAd.lastShowConfig?.scenarioId)
        assertEquals("reward_custom", ATRewardVideoAutoAd.lastShowConfig?.showCustomExt)

        events.clear()
        // Broken config JSON still plays the ad, but it reaches the SDK with no ShowConfig, so
        // lastShowConfig is reset to null.
        module.show("show", "{broken")
        assertNull(ATRewardVideoAutoAd.lastShowConfig)
        assertEquals("ATRewardedVideoAdPlayStart", names().first())

        events.clear()
        // The stub fails at once for an id it never loaded. The module must report the placementId
        // at the top level of the event.
        module.show("never_loaded", null)
        assertEquals(listOf("ATRewardedVideoAdPlayFailed"), names())
        assertEquals("never_loaded", events[0].second["placementId"])
    }

    @Test
    fun scenarioEntryIsReportedToTheSdk() {
        module.entryAdScenario("scene", "reward_scene")
        assertEquals("reward_scene", ATRewardVideoAutoAd.scenarios["scene"])
    }
}
