/*
 * Hands React Native one new AppListModule and one new ATRewardedVideoAutoRNSDK per call, each
 * bound to the given context, so a second call builds separate instances.
 */
package com.sydara.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Registers the app's native modules with React Native; JS finds each by its getName().
 */
class SydaraPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(AppListModule(reactContext), ATRewardedVideoAutoRNSDK(reactContext))
}
