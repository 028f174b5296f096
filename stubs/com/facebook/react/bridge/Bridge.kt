// Stand-in for React Native's Java bridge, the host that loads this app's native modules. The real
// bridge needs native libraries that cannot load on the JVM; this one keeps maps and arrays as plain
// collections, and lets the host hand the modules an activity and listen for their events. It holds
// only the members that the app and its host side call.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter

@Retention(AnnotationRetention.RUNTIME)
annotation class ReactMethod

interface NativeModule {
    fun getName(): String
}

fun interface Callback {
    fun invoke(vararg args: Any?)
}

interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, message: String, throwable: Throwable)
}

interface ReadableArray {
    fun size(): Int
    fun getString(index: Int): String?
}

class WritableArray : ReadableArray {
    private val values = ArrayList<Any?>()
    override fun size() = values.size
    override fun getString(index: Int) = values[index] as String?
    fun pushString(value: String?) { values.add(value) }
    fun pushMap(map: WritableMap?) { values.add(map) }
    fun toArrayList(): ArrayList<Any?> = ArrayList(values.map { if (it is WritableMap) it.toHashMap() else it })
}

class WritableMap {
    private val values = HashMap<String, Any?>()
    fun putString(key: String, value: String?) { values[key] = value }
    fun putInt(key: String, value: Int) { values[key] = value }
    fun putDouble(key: String, value: Double) { values[key] = value }
    fun putBoolean(key: String, value: Boolean) { values[key] = value }
    fun putMap(key: String, value: WritableMap?) { values[key] = value }
    fun toHashMap(): HashMap<String, Any?> = HashMap(values.mapValues { (_, v) -> if (v is WritableMap) v.toHashMap() else v })
}

object Arguments {
    @JvmStatic fun createMap() = WritableMap()
    @JvmStatic fun createArray() = WritableArray()
}

open class ReactContext(base: Context) : ContextWrapper(base) {
    var currentActivity: Activity? = null
        private set

    /** Set by the host while JS listens for device events; without it no JS instance is active. */
    var jsEventEmitter: RCTDeviceEventEmitter? = null

    fun onHostResume(activity: Activity?) { currentActivity = activity }
    /**
     * In React Native this reports whether the bridge instance exists. Here it is true only while
     * a host has set jsEventEmitter.
     */
    fun hasActiveCatalystInstance() = jsEventEmitter != null
    /**
     * React Native returns a proxy for any JavaScriptModule interface. This stub casts
     * jsEventEmitter, so asking for any interface other than RCTDeviceEventEmitter fails the cast.
     */
    fun <T> getJSModule(moduleInterface: Class<T>): T = moduleInterface.cast(jsEventEmitter)
}

class ReactApplicationContext(context: Context) : ReactContext(context)

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule {
    val currentActivity: Activity? get() = reactApplicationContext.currentActivity
}
