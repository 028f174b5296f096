/*
 * Groups advertising settings as compile-time constants: a placement ID for each ad type at the
 * top level, plus nested objects holding scenario IDs, show-time custom extension strings and load
 * timeouts. Two boolean testing switches are also defined here. Because every value is const, it
 * is inlined where it is used, so any change takes effect only after a rebuild.
 */
package com.sydara.app

/**
 * 广告常量配置类
 * 统一管理广告PlacementID、Scene ID和超时时间
 */
object AdConst {

    // 测试开关：设置为true时禁用开屏广告
    const val DISABLE_SPLASH_AD_FOR_TESTING = false

    // 测试开关：设置为true时禁用设备安全检查（开发者选项、USB调试等）
    // 这会让安全检查始终通过，避免弹出警告提示
    const val DISABLE_SECURITY_CHECK_FOR_TESTING = false

    /**
     * 广告类型对应的PlacementID
     */
    // 开屏广告 PlacementID
    const val SPLASH_PLACEMENT_ID = "YOUR_SPLASH_PLACEMENT_ID"

    // 激励视频广告 PlacementID  
    const val REWARD_VIDEO_PLACEMENT_ID = ""
    
    // 插屏广告 PlacementID
    const val INTERSTITIAL_PLACEMENT_ID = ""

    //横幅广告 PlacementID
    const val BANNER_PLACEMENT_ID = ""

    /**
     * 场景ID配置
     */
    object SCENARIO_ID {
        /**
         * There is one scenario string per ad type (splash, reward video, interstitial, banner),
         * matching the four placement IDs above.
         */
        const val SPLASH_AD_SCENARIO = "splash_scene"
        const val REWARD_VIDEO_SCENARIO = "reward_scene"
        const val INTERSTITIAL_SCENARIO = "interstitial_scene"
        const val BANNER_SCENARIO = "banner_scene"
    }

    /**
     * 广告展示自定义扩展字段
     */
    object SHOW_CUSTOM_EXT {
        /**
         * These four strings line up one-to-one with the scenario IDs. Each ends in _custom rather
         * than _scene.
         */
        const val SPLASH_AD_SHOW_CUSTOM_EXT = "splash_custom"
        const val REWARD_VIDEO_SHOW_CUSTOM_EXT = "reward_custom"
        const val INTERSTITIAL_SHOW_CUSTOM_EXT = "interstitial_custom"
        const val BANNER_SHOW_CUSTOM_EXT = "banner_custom"
    }

    /**
     * 广告超时时间配置 (毫秒)
     */
    object TIMEOUT {
        /**
         * Timeouts are Long milliseconds. Banner has no timeout entry, unlike the other three ad
         * types.
         */
        const val SPLASH_AD_TIMEOUT = 5000L          // 开屏广告：5秒
        const val REWARD_VIDEO_TIMEOUT = 10000L      // 激励视频广告：10秒
        const val INTERSTITIAL_TIMEOUT = 8000L       // 插屏广告：8秒
    }


}
