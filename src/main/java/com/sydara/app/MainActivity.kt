/*
 * Runs the device security check on this activity at creation, unless the testing switch in
 * AdConst turns it off.
 */
package com.sydara.app

import android.app.Activity
import android.os.Bundle

/**
 * 启动页：启动时执行设备安全检查，界面由 React Native 绘制
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!AdConst.DISABLE_SECURITY_CHECK_FOR_TESTING) {
            DebugUtils.performSecurityCheck(this)
        }
    }
}
