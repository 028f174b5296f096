/*
 * Checks DebugUtils' device checks, its security dialog, its privacy log and its splash-ad switch
 * against Robolectric's global settings and shared preferences. Every setting starts off, so each
 * test first proves the negative case and then switches a setting on.
 */
package com.sydara.app

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DebugUtilsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun deviceChecksReadTheGlobalSettings() {
        // All three read false on a fresh Robolectric device, where neither setting has been
        // written.
        assertFalse(DebugUtils.isDeveloperOptionsEnabled(context))
        assertFalse(DebugUtils.isUsbDebuggingEnabled(context))
        assertFalse(DebugUtils.isDebuggingModeEnabled())

        // Only the value 1 counts as enabled, so 2 must still read false.
        Settings.Global.putInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 2)
        assertFalse(DebugUtils.isDeveloperOptionsEnabled(context))
        Settings.Global.putInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        Settings.Global.putInt(context.contentResolver, Settings.Global.ADB_ENABLED, 1)
        assertTrue(DebugUtils.isDeveloperOptionsEnabled(context))
        assertTrue(DebugUtils.isUsbDebuggingEnabled(context))
    }

    @Test
    fun securityWarningIsShownOnlyWhenThereIsARisk() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With no risk, the check returns false and shows no dialog at all.
        assertFalse(DebugUtils.checkAndShowSecurityWarning(activity))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        Settings.Global.putInt(context.contentResolver, Settings.Global.ADB_ENABLED, 1)
        // Turning on ADB alone is enough for the warning.
        assertTrue(DebugUtils.checkAndShowSecurityWarning(activity))
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun privacyStatusComesFromThePrivacyPolicyManager() {
        fun status(): List<String> {
            ShadowLog.clear()
            DebugUtils.checkPrivacyPolicyStatus(context)
            // Only debug lines under the DebugUtils tag count, trimmed so that indentation in the
            // log text does not matter.
            return ShadowLog.getLogsForTag("DebugUtils").filter { it.type == Log.DEBUG }.map { it.msg.trim() }
        }
        assertEquals(listOf("Privacy Policy Status:", "- Is Agreed: false", "- Is First Launch: true"), status())

        // Writes the same file and key that PrivacyPolicyManager reads. commit finishes the write
        // before the next status read.
        context.getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE).edit().putBoolean("privacy_agreed", true).commit()
        assertEquals(listOf("Privacy Policy Status:", "- Is Agreed: true", "- Is First Launch: false"), status())

        // After the reset the key is gone, so the status reads as a first launch again, not merely
        // as not agreed.
        DebugUtils.resetPrivacyPolicyForTesting(context)
        assertEquals(listOf("Privacy Policy Status:", "- Is Agreed: false", "- Is First Launch: true"), status())
    }

    @Test
    fun splashAdSwitchDefaultsToOnAndIsKept() {
        assertTrue(DebugUtils.isSplashAdEnabledByPrefs(context))
        DebugUtils.setSplashAdEnabled(context, false)
        assertFalse(DebugUtils.isSplashAdEnabledByPrefs(context))
        // shouldShowSplashAd is expected to stay true even though the stored switch is off.
        assertTrue(DebugUtils.shouldShowSplashAd())
    }
}
