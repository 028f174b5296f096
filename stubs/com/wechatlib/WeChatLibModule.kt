// Stand-in for the WeChat sign-in library's module (a sign-in service, not rebuilt): it keeps the
// callback intents handed to it, so the host side can see what arrived.
package com.wechatlib

import android.content.Intent

object WeChatLibModule {
    @JvmField val receivedIntents = mutableListOf<Intent>()

    @JvmStatic fun handleIntent(intent: Intent) { receivedIntents.add(intent) }
}
