package com.sydara.app.wxapi

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.wechatlib.WeChatLibModule

/**
 * This activity receives the WeChat callback and forwards the intent to
 * WeChatLibModule, then closes itself.
 */
class WXEntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("WXEntryActivity", "onCreate called with intent: $intent")
        // Only the keys are logged; the values may carry auth codes.
        Log.d("WXEntryActivity", "Intent extras: ${intent.extras?.keySet()}")
        // Forwarded before finish(), while this activity's intent is still current.
        WeChatLibModule.handleIntent(intent)
        Log.d("WXEntryActivity", "handleIntent completed")
        // Closes right after forwarding, so this relay screen never stays on the back stack.
        finish()
    }
}
