// Stand-in for React Native's DeviceEventManagerModule: only the JS-side emitter that native
// modules send their events through; the host implements it to listen.
package com.facebook.react.modules.core

class DeviceEventManagerModule {
    /**
     * In React Native this extends JavaScriptModule and JS implements it. Here the host supplies
     * it as a lambda.
     */
    fun interface RCTDeviceEventEmitter {
        fun emit(eventName: String, data: Any?)
    }
}
