/*
 * Launches MainActivity on a Robolectric device and checks which security dialog appears and where
 * its settings button leads. shownDialog requires that exactly one dialog was shown. pressSettings
 * clicks the positive button, drains the main looper and returns the action of the next started
 * activity, or null if none was started.
 */
package com.sydara.app

import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun shownDialog(): AlertDialog {
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun pressSettings(dialog: AlertDialog): String? {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Work posted by the click runs only once the paused main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(context).nextStartedActivity?.action
    }

    @Test
    fun startWithReadySimAndNothingSwitchedOnShowsNoDialog() {
        start()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun developerOptionsShowTheWarningAndItsSettingsButtonOpensThem() {
        Settings.Global.putInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        start()
        val dialog = shownDialog()
        assertEquals("请在系统设置中关闭开发者选项", shadowOf(dialog).message)
        assertEquals("知道了", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, pressSettings(dialog))
    }

    @Test
    fun noSimShowsOnlyTheSimDialog() {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The SIM is absent and developer options are on together, so the single-dialog check
        // proves the SIM warning takes precedence over the developer-options one.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT)
        Settings.Global.putInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        start()
        val dialog = shownDialog()
        assertEquals("未检测到SIM卡，请插入SIM卡后重试。", shadowOf(dialog).message)
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, pressSettings(dialog))
    }
}
