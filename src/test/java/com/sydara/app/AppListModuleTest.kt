/*
 * Checks the app-list bridge module against packages installed on Robolectric's package manager
 * before each test: one ordinary app and one flagged FLAG_SYSTEM, both at version 2.0. Results
 * come back through a Node-style callback as an error followed by a result, which call collects
 * synchronously. A callback invoked after the method returns would leave an empty list, and
 * destructuring it would then throw.
 */
package com.sydara.app

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppListModuleTest {

    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
    private val module = SydaraPackage().createNativeModules(context)
        .first { it.getName() == "AppListModule" } as AppListModule

    @Before
    fun installApps() {
        install("com.example.notes", 0)
        // A FLAG_SYSTEM package is what getInstalledApps must filter out and getAllInstalledApps
        // must mark as a system app.
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM)
    }

    private fun install(packageName: String, flags: Int) {
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            versionName = "2.0"
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; this.flags = flags }
        })
    }

    /** Calls [method] as JS does and returns its (error, result). */
    private fun call(method: (Callback) -> Unit): List<Any?> {
        var answer = listOf<Any?>()
        // The last invocation wins if the module calls back more than once.
        method { args -> answer = args.toList() }
        return answer
    }

    /**
     * Keys each entry by packageName with its isSystemApp flag. A duplicate package name would
     * keep only the last entry.
     */
    private fun packages(result: Any?) =
        (result as WritableArray).toArrayList().associate { (it as Map<*, *>)["packageName"] to it["isSystemApp"] }

    @Test
    fun installedAppsLeaveSystemAppsOut() {
        val (error, result) = call(module::getInstalledApps)
        assertNull(error)
        assertEquals(false, packages(result)["com.example.notes"])
        // Checks that the key is absent, not merely false, because a system app must not be listed
        // at all.
        assertEquals(false, packages(result).containsKey("com.example.system"))
    }

    @Test
    fun allInstalledAppsTellSystemAppsApart() {
        val apps = packages(call(module::getAllInstalledApps)[1])
        assertEquals(false, apps["com.example.notes"])
        assertEquals(true, apps["com.example.system"])
    }

    @Test
    fun isAppInstalledAnswersTrueOrFalse() {
        // Each answer is a null error followed by a boolean result, never an error for an unknown
        // package.
        assertEquals(listOf(null, true), call { module.isAppInstalled("com.example.notes", it) })
        assertEquals(listOf(null, false), call { module.isAppInstalled("com.example.missing", it) })
    }

    @Test
    fun appInfoOfAKnownAndAnUnknownApp() {
        val info = (call { module.getAppInfo("com.example.notes", it) }[1] as WritableMap).toHashMap()
        assertEquals("com.example.notes", info["packageName"])
        assertEquals("2.0", info["versionName"])
        // For an unknown app the error slot carries the message and the result is null, the
        // reverse of a success.
        assertEquals(listOf("App not found", null), call { module.getAppInfo("com.example.missing", it) })
    }
}
