/*
 * Runs the whole app once as a printed walkthrough with no assertions. It launches MainActivity,
 * installs two fake packages, and builds a ReactApplicationContext that holds that activity and a
 * printing event emitter. It then calls the modules from SydaraPackage as JS would, and finally
 * starts WXEntryActivity with a WeChat-style extra. Every result, callback and event is printed
 * after js has turned bridge maps and arrays into plain collections.
 */
package com.sydara.app

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.sydara.app.wxapi.WXEntryActivity
import com.wechatlib.WeChatLibModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The start: plays the hosts around the app. Android launches MainActivity, React Native and its JS
 * call the app's modules, and the WeChat app hands back a callback. Presses no button that exits.
 * Run it with: mvn -B -q test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {

    /**
     * The bridge types have no readable toString, so they are unwrapped before printing; nested
     * maps are unwrapped by toHashMap itself.
     */
    private fun js(value: Any?): Any? = when (value) {
        is WritableMap -> value.toHashMap()
        is WritableArray -> value.toArrayList()
        else -> value
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        println("== Android launches MainActivity")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Gives null when the security check showed nothing, which prints as "none".
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        println("security check dialog: " + (dialog?.let { shadowOf(it).message } ?: "none"))
        // The second package is flagged FLAG_SYSTEM, so getInstalledApps leaves it out, as
        // AppListModuleTest shows.
        for ((name, flags) in listOf("com.example.notes" to 0, "com.example.launcher" to ApplicationInfo.FLAG_SYSTEM)) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                versionName = "1.0"
                applicationInfo = ApplicationInfo().apply { packageName = name; this.flags = flags }
            })
        }

        println("== React Native loads the app's package; JS calls its modules")
        val context = ReactApplicationContext(app)
        // show plays only on a current activity, so the launched activity is resumed into the
        // context before any ad call.
        context.onHostResume(activity)
        context.jsEventEmitter = RCTDeviceEventEmitter { name, data -> println("event $name ${js(data)}") }
        // getValue throws if SydaraPackage stops providing a module under one of the names used
        // below.
        val modules = SydaraPackage().createNativeModules(context).associateBy { it.getName() }
        val ads = modules.getValue("ATRewardedVideoAutoRNSDK") as ATRewardedVideoAutoRNSDK
        val apps = modules.getValue("AppListModule") as AppListModule
        val promise = { call: String ->
            object : Promise {
                override fun resolve(value: Any?) = println("$call resolved ${js(value)}")
                override fun reject(code: String, message: String, throwable: Throwable) =
                    println("$call rejected $code $message")
            }
        }
        val callback = { call: String -> Callback { args -> println("$call callback ${args.map(::js)}") } }

        // init comes first, so reward_a and reward_b are loaded before they are queried and shown.
        ads.init(Arguments.createArray().apply { pushString("reward_a"); pushString("reward_b") })
        ads.isAdReady("reward_a", promise("isAdReady(reward_a)"))
        ads.checkAdStatus("reward_b", promise("checkAdStatus(reward_b)"))
        ads.show("reward_a", """{"scenarioId":"${AdConst.SCENARIO_ID.REWARD_VIDEO_SCENARIO}"}""")
        apps.getInstalledApps(callback("getInstalledApps"))
        apps.isAppInstalled("com.example.notes", callback("isAppInstalled(com.example.notes)"))
        // An unknown package answers through the callback with "App not found" and a null result.
        apps.getAppInfo("com.example.unknown", callback("getAppInfo(com.example.unknown)"))

        println("== WeChat returns to the app with its callback")
        // The extra only gives the intent content to deliver; the printout below lists its keys.
        val intent = Intent(app, WXEntryActivity::class.java).putExtra("_wxapi_command_type", 1)
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
        // last() throws if WXEntryActivity handed nothing to WeChatLibModule. The list is shared,
        // so the newest entry is the one read.
        val received = WeChatLibModule.receivedIntents.last()
        println("WeChatLibModule received extras ${received.extras?.keySet()?.toList()}; WXEntryActivity finishing: ${entry.isFinishing}")
    }
}
