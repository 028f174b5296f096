/*
 * Holds startup helpers for debugging and device checks. These cover privacy-status logging and
 * reset (delegated to PrivacyPolicyManager), a SharedPreferences flag for the splash ad, and a
 * device check that can close the app. performSecurityCheck runs the SIM check first and stops
 * there if it showed a dialog. Otherwise it reads developer options, USB debugging and debugger
 * state, and shows a non-cancelable dialog if any of them is on. Each dialog offers only two
 * choices: open system settings, or run exitApp, which finishes the task and kills the process.
 * The dialogs need a live Activity on the UI thread.
 */
package com.sydara.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Debug
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log

/**
 * 调试工具类
 * 提供开发和测试时的辅助功能
 */
object DebugUtils {

    private const val TAG = "DebugUtils"

    /**
     * 重置隐私政策状态（测试用）
     */
    fun resetPrivacyPolicyForTesting(context: Context) {
        // Only the log line is added on top of the PrivacyPolicyManager call.
        PrivacyPolicyManager.resetPrivacyPolicy(context)
        Log.d(TAG, "Privacy policy status reset for testing")
    }

    /**
     * 检查当前隐私政策状态
     */
    fun checkPrivacyPolicyStatus(context: Context) {
        // Both flags are read for logging only; nothing is returned.
        val isAgreed = PrivacyPolicyManager.isPrivacyAgreed(context)
        val isFirstLaunch = PrivacyPolicyManager.isFirstLaunch(context)

        Log.d(TAG, "Privacy Policy Status:")
        Log.d(TAG, "  - Is Agreed: $isAgreed")
        Log.d(TAG, "  - Is First Launch: $isFirstLaunch")
    }

    /**
     * 设置开屏广告开关（运行时动态控制）
     */
    fun setSplashAdEnabled(context: Context, enabled: Boolean) {
        // The debug_prefs file name and splash_ad_enabled key must match isSplashAdEnabledByPrefs.
        // apply() updates memory at once and writes to disk in the background.
        val prefs = context.getSharedPreferences("debug_prefs", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("splash_ad_enabled", enabled).apply()

        Log.d(TAG, "Splash ad enabled set to: $enabled (requires app restart)")
    }

    /**
     * 检查开屏广告是否启用（通过 SharedPreferences）
     */
    fun isSplashAdEnabledByPrefs(context: Context): Boolean {
        val prefs = context.getSharedPreferences("debug_prefs", Context.MODE_PRIVATE)
        // A missing key returns true, so a fresh install has splash ads on until
        // setSplashAdEnabled(false) is called.
        return prefs.getBoolean("splash_ad_enabled", true) // 默认启用
    }

    /**
     * 检查开发者选项是否已启用
     */
    fun isDeveloperOptionsEnabled(context: Context): Boolean {
        return try {
            // The default of 0 makes an absent setting count as off; only the exact value 1 counts
            // as on.
            Settings.Global.getInt(
                context.contentResolver,
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
                0
            ) == 1
        } catch (e: Settings.SettingNotFoundException) {
            Log.w(TAG, "Developer options setting not found")
            false
        } catch (e: Exception) {
            Log.e(TAG, "Error checking developer options: ${e.message}")
            false
        }
    }

    /**
     * 检查USB调试是否已启用
     */
    fun isUsbDebuggingEnabled(context: Context): Boolean {
        return try {
            // Uses the same 0/1 convention and default as the developer-options check.
            Settings.Global.getInt(
                context.contentResolver,
                Settings.Global.ADB_ENABLED,
                0
            ) == 1
        } catch (e: Settings.SettingNotFoundException) {
            Log.w(TAG, "USB debugging setting not found")
            false
        } catch (e: Exception) {
            Log.e(TAG, "Error checking USB debugging: ${e.message}")
            false
        }
    }

    /**
     * 检查是否连接或正在等待调试器
     */
    fun isDebuggingModeEnabled(): Boolean {
        return when {
            // isDebuggerConnected covers a debugger attached now; waitingForDebugger covers a
            // process paused before attach. Neither depends on BuildConfig.DEBUG.
            Debug.isDebuggerConnected() -> {
                Log.d(TAG, "Debugger is connected")
                true
            }
            Debug.waitingForDebugger() -> {
                Log.d(TAG, "Waiting for debugger")
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * 检查所有安全设置并显示相应的警告
     * @param activity 当前Activity
     * @return true 表示存在安全风险，false 表示安全
     */
    fun checkAndShowSecurityWarning(activity: Activity): Boolean {
        // All three checks run before any decision, so the log always shows every value.
        val developerEnabled = isDeveloperOptionsEnabled(activity)
        val usbDebuggingEnabled = isUsbDebuggingEnabled(activity)
        val debuggingModeEnabled = isDebuggingModeEnabled()

        Log.d(TAG, "=== Device Security Check ===")
        Log.d(TAG, "  - Developer Options: $developerEnabled")
        Log.d(TAG, "  - USB Debugging: $usbDebuggingEnabled")
        Log.d(TAG, "  - Debugger Connected: $debuggingModeEnabled")
        Log.d(TAG, "  - Build Config DEBUG: ${BuildConfig.DEBUG} (不影响检测)")

        // The result is true if any one check is true. For example, developer options on, USB off
        // and no debugger gives one reason and still shows the dialog.
        var hasSecurityRisk = false
        val warningReasons = mutableListOf<String>()

        // 检查各项设置
        if (developerEnabled) {
            hasSecurityRisk = true
            warningReasons.add("开发者选项已启用")
        }

        if (usbDebuggingEnabled) {
            hasSecurityRisk = true
            warningReasons.add("USB调试已启用")
        }

        if (debuggingModeEnabled) {
            hasSecurityRisk = true
            warningReasons.add("调试器已连接")
        }

        if (hasSecurityRisk) {
            // The reasons list goes only to the log. The dialog text is fixed and names developer
            // options no matter which check fired.
            Log.w(TAG, "⚠️ 检测到安全风险: ${warningReasons.joinToString(", ")}")
            showSecurityWarningDialog(activity)
        } else {
            Log.d(TAG, "✅ 设备安全检查通过")
        }

        // show() does not block, so this value is returned before the user taps a button.
        return hasSecurityRisk
    }

    /**
     * 检查SIM卡存在性并在缺失时提示
     * @return true 表示已提示并应退出或限制功能
     */
    private fun checkAndShowSimCardWarning(activity: Activity): Boolean {
        return try {
            // Returns true only when a dialog was shown. An exception counts as no SIM problem, so
            // startup goes on to the next check.
            val present = isSimCardPresent(activity)
            if (!present) {
                Log.w(TAG, "⚠️ 未检测到SIM卡")
                showNoSimCardDialog(activity)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "检查SIM卡状态时出错: ${e.message}")
            false
        }
    }

    /**
     * 判断设备是否检测到SIM卡
     */
    private fun isSimCardPresent(context: Context): Boolean {
        return try {
            // If the service is missing or is not a TelephonyManager, the return inside run exits
            // the whole function with true, so no warning appears.
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                ?: run {
                    Log.w(TAG, "TelephonyManager 不可用")
                    return true // 若不可用，避免误报，默认不触发提示
                }

            // 仅 PIN_REQUIRED/PUK_REQUIRED/NETWORK_LOCKED/READY 视为存在SIM卡
            val simState = tm.simState
            // Any other state, such as SIM_STATE_ABSENT or SIM_STATE_UNKNOWN, counts as no SIM and
            // leads to the dialog.
            simState == TelephonyManager.SIM_STATE_PIN_REQUIRED ||
                    simState == TelephonyManager.SIM_STATE_PUK_REQUIRED ||
                    simState == TelephonyManager.SIM_STATE_NETWORK_LOCKED ||
                    simState == TelephonyManager.SIM_STATE_READY
        } catch (e: Exception) {
            Log.e(TAG, "读取SIM状态失败: ${e.message}")
            true // 读取失败时不阻断用户
        }
    }

    /**
     * 显示SIM卡缺失提示对话框
     */
    private fun showNoSimCardDialog(activity: Activity) {
        try {
            val builder = AlertDialog.Builder(activity)
            // With setCancelable(false), back and outside taps do nothing, so the user must choose
            // exit or settings.
            builder.setTitle("温馨提醒")
                .setMessage("未检测到SIM卡，请插入SIM卡后重试。")
                .setCancelable(false)
                .setNegativeButton("知道了") { dialog, _ ->
                    dialog.dismiss()
                    exitApp(activity)
                }
                .setPositiveButton("去设置") { dialog, _ ->
                    dialog.dismiss()
                    // The settings path dismisses the dialog without exiting, so the app keeps
                    // running behind the settings screen.
                    openSimRelatedSettings(activity)
                }
                .create()
                .show()
        } catch (e: Exception) {
            Log.e(TAG, "显示SIM卡提示对话框失败: ${e.message}")
        }
    }

    /**
     * 打开与 SIM 卡相关的系统设置页（依次尝试，最后回退到主设置）
     */
    private fun openSimRelatedSettings(context: Context) {
        // The intents are tried in order and the first that starts without throwing wins. For
        // example, if wireless settings has no handler, the operator screen is tried next, then
        // main settings.
        val tryIntents = listOf(
            Intent(Settings.ACTION_WIRELESS_SETTINGS),
            Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS),
            Intent(Settings.ACTION_SETTINGS)
        )

        for (intent in tryIntents) {
            try {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                Log.d(TAG, "已打开设置页面: ${intent.action}")
                return
            } catch (_: Exception) {
                // 继续尝试下一个
            }
        }

        Log.e(TAG, "无法打开任何设置页面以处理SIM问题")
    }

    /**
     * 退出应用（尽可能彻底）
     */
    private fun exitApp(activity: Activity) {
        // Each step is wrapped separately so that a failure in one still lets the later, harsher
        // steps run. killProcess normally ends execution, leaving exitProcess as a last resort.
        try { activity.finishAffinity() } catch (_: Exception) {}
        try { activity.finishAndRemoveTask() } catch (_: Exception) {}
        try { android.os.Process.killProcess(android.os.Process.myPid()) } catch (_: Exception) {}
        try { kotlin.system.exitProcess(0) } catch (_: Exception) {}
    }

    /**
     * 显示安全警告对话框
     * @param activity 当前Activity
     */
    private fun showSecurityWarningDialog(activity: Activity) {
        try {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("温馨提醒")
                .setMessage("请在系统设置中关闭开发者选项")
                .setCancelable(false) // 不允许用户点击外部取消
                .setNegativeButton("知道了") { dialog, _ ->
                    dialog.dismiss()
                    // 退出应用（尽可能彻底关闭）
                    exitApp(activity)
                }
                .setPositiveButton("去设置") { dialog, _ ->
                    dialog.dismiss()
                    // As in the SIM dialog, choosing settings leaves the app open, and this method
                    // does not re-check when the user returns.
                    openDeveloperSettings(activity)
                }
                .create()
                .show()
        } catch (e: Exception) {
            Log.e(TAG, "显示安全警告对话框失败: ${e.message}")
        }
    }

    /**
     * 打开开发者设置页面
     * @param context 应用上下文
     */
    private fun openDeveloperSettings(context: Context) {
        try {
            // If the developer settings screen cannot start, the catch falls back to main
            // settings; a second failure is only logged.
            val intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            Log.d(TAG, "已打开开发者设置")
        } catch (e: Exception) {
            Log.e(TAG, "无法打开开发者设置: ${e.message}")
            // 尝试打开通用设置页面
            try {
                val fallbackIntent = Intent(Settings.ACTION_SETTINGS)
                fallbackIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(fallbackIntent)
                Log.d(TAG, "已打开通用设置作为备选")
            } catch (fallbackException: Exception) {
                Log.e(TAG, "无法打开任何设置页面: ${fallbackException.message}")
            }
        }
    }

    /**
     * 快速安全检查 - 在应用启动时调用
     * @param activity 当前Activity
     */
    fun performSecurityCheck(activity: Activity) {
        Log.d(TAG, "🔒 执行设备安全检查...")
        // 先进行SIM卡检查；若已提示并需退出，则不再继续其他检查
        if (checkAndShowSimCardWarning(activity)) {
            return
        }
        checkAndShowSecurityWarning(activity)
    }

    /**
     * 检查是否应该显示开屏广告（始终返回 true）
     */
    fun shouldShowSplashAd(): Boolean {
        // Reads neither AdConst.DISABLE_SPLASH_AD_FOR_TESTING nor the debug_prefs flag, so callers
        // must check those separately.
        return true
    }
}
