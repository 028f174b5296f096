/*
 * Reads and clears the user's privacy answer in a private SharedPreferences file. isPrivacyAgreed
 * falls back to false while no answer is stored, so a fresh install and a reset both read as not
 * agreed and as first launch.
 */
package com.sydara.app

import android.content.Context

/**
 * 隐私政策状态管理
 * The user's answer is kept in SharedPreferences; no stored answer means first launch.
 */
object PrivacyPolicyManager {

    private const val PREFS_NAME = "privacy_prefs"
    private const val KEY_PRIVACY_AGREED = "privacy_agreed"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isPrivacyAgreed(context: Context): Boolean = prefs(context).getBoolean(KEY_PRIVACY_AGREED, false)

    fun isFirstLaunch(context: Context): Boolean = !prefs(context).contains(KEY_PRIVACY_AGREED)

    fun resetPrivacyPolicy(context: Context) {
        prefs(context).edit().remove(KEY_PRIVACY_AGREED).apply()
    }
}
