/*
 * Exposes the device's installed packages to React Native JavaScript through four callback
 * methods. Each method reads from the PackageManager and builds a map per package with the same
 * seven keys. It answers in (error, result) form: (null, value) on success, or (message, null) on
 * failure. getInstalledApps drops packages flagged FLAG_SYSTEM, while getAllInstalledApps keeps
 * them and reports the flag. The last two methods each look up a single package by name. No state
 * is kept between calls.
 */
package com.sydara.app

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class AppListModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * JavaScript finds the module by this string, so it must match the name used on that side.
     */
    override fun getName(): String {
        return "AppListModule"
    }

    @ReactMethod
    fun getInstalledApps(callback: Callback) {
        try {
            val packageManager = reactApplicationContext.packageManager
            val packages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
            
            val appList = Arguments.createArray()
            
            for (packageInfo in packages) {
                // 过滤掉系统应用，只保留用户安装的应用
                val isSystemApp = packageInfo.applicationInfo?.flags?.and(ApplicationInfo.FLAG_SYSTEM) != 0
                // When applicationInfo is null, the safe-call chain yields null, and null != 0 is
                // true, so such a package is treated as system and skipped. Otherwise, any flags
                // value with the FLAG_SYSTEM bit set gives a nonzero result and is skipped.
                if (!isSystemApp) {
                    val appInfo = Arguments.createMap()
                    
                    appInfo.putString("packageName", packageInfo.packageName)
                    // loadLabel gives the user-visible name; a null applicationInfo falls back to
                    // "Unknown".
                    appInfo.putString("appName", packageInfo.applicationInfo?.loadLabel(packageManager)?.toString() ?: "Unknown")
                    appInfo.putString("versionName", packageInfo.versionName ?: "Unknown")
                    appInfo.putInt("versionCode", packageInfo.versionCode)
                    // Install and update times are Long epoch milliseconds. The bridge map has no
                    // long type, so they are sent as doubles, which hold whole numbers exactly up
                    // to 2^53.
                    appInfo.putDouble("firstInstallTime", packageInfo.firstInstallTime.toDouble())
                    appInfo.putDouble("lastUpdateTime", packageInfo.lastUpdateTime.toDouble())
                    // This is always false, because only non-system packages reach this branch.
                    appInfo.putBoolean("isSystemApp", false)
                    
                    appList.pushMap(appInfo)
                }
            }
            
            // A React Native Callback may be invoked only once, so each path calls it exactly one
            // time.
            callback.invoke(null, appList)
        } catch (e: Exception) {
            // Any exception, for example from reading the package list, is returned as its message
            // with a null result. The message itself may be null.
            callback.invoke(e.message, null)
        }
    }

    @ReactMethod
    fun getAllInstalledApps(callback: Callback) {
        try {
            val packageManager = reactApplicationContext.packageManager
            val packages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
            
            val appList = Arguments.createArray()
            
            for (packageInfo in packages) {
                val appInfo = Arguments.createMap()
                
                appInfo.putString("packageName", packageInfo.packageName)
                appInfo.putString("appName", packageInfo.applicationInfo?.loadLabel(packageManager)?.toString() ?: "Unknown")
                appInfo.putString("versionName", packageInfo.versionName ?: "Unknown")
                appInfo.putInt("versionCode", packageInfo.versionCode)
                appInfo.putDouble("firstInstallTime", packageInfo.firstInstallTime.toDouble())
                appInfo.putDouble("lastUpdateTime", packageInfo.lastUpdateTime.toDouble())
                // Here a null applicationInfo becomes 0 through ?:, so the package reports false.
                // getInstalledApps treats that same case as system instead.
                appInfo.putBoolean("isSystemApp", (packageInfo.applicationInfo?.flags?.and(ApplicationInfo.FLAG_SYSTEM) ?: 0) != 0)
                
                appList.pushMap(appInfo)
            }
            
            callback.invoke(null, appList)
        } catch (e: Exception) {
            callback.invoke(e.message, null)
        }
    }

    @ReactMethod
    fun isAppInstalled(packageName: String, callback: Callback) {
        try {
            val packageManager = reactApplicationContext.packageManager
            val isInstalled = try {
                // Only whether this call throws matters; the returned PackageInfo is discarded. On
                // Android 11 and later, a package hidden by package-visibility rules also throws
                // and is reported as false.
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                // A missing package is a normal false result, not an error.
                false
            }
            
            callback.invoke(null, isInstalled)
        } catch (e: Exception) {
            callback.invoke(e.message, null)
        }
    }

    @ReactMethod
    fun getAppInfo(packageName: String, callback: Callback) {
        try {
            val packageManager = reactApplicationContext.packageManager
            val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            
            val appInfo = Arguments.createMap()
            appInfo.putString("packageName", packageInfo.packageName)
            appInfo.putString("appName", packageInfo.applicationInfo?.loadLabel(packageManager)?.toString() ?: "Unknown")
            appInfo.putString("versionName", packageInfo.versionName ?: "Unknown")
            appInfo.putInt("versionCode", packageInfo.versionCode)
            appInfo.putDouble("firstInstallTime", packageInfo.firstInstallTime.toDouble())
            appInfo.putDouble("lastUpdateTime", packageInfo.lastUpdateTime.toDouble())
            appInfo.putBoolean("isSystemApp", (packageInfo.applicationInfo?.flags?.and(ApplicationInfo.FLAG_SYSTEM) ?: 0) != 0)
            
            callback.invoke(null, appInfo)
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package returns the fixed text "App not found" instead of the exception
            // message. This catch has to come before the general Exception catch to be reached.
            callback.invoke("App not found", null)
        } catch (e: Exception) {
            callback.invoke(e.message, null)
        }
    }
}
