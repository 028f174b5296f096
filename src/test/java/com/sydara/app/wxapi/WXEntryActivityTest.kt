/*
 * Starts WXEntryActivity with a WeChat-style extra. The test expects the same intent to reach
 * WeChatLibModule.handleIntent, seen as the stub's newest received intent, and the activity to
 * finish right away.
 */
package com.sydara.app.wxapi

import android.content.Intent
import com.wechatlib.WeChatLibModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {

    @Test
    fun weChatCallbackIsHandedToTheLibraryAndTheActivityCloses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WXEntryActivity::class.java)
            .putExtra("_wxapi_sendauth_resp_token", "code-123")
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
        // The extra must arrive unchanged, which shows the activity passes its own intent through.
        assertEquals("code-123", WeChatLibModule.receivedIntents.last().getStringExtra("_wxapi_sendauth_resp_token"))
        assertTrue(activity.isFinishing)
    }
}
