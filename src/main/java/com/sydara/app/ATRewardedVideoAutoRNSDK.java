/*
 * Bridges a rewarded-video auto-loading ad API to React Native: JavaScript calls the @ReactMethod
 * entry points, which pass placement IDs, JSON extras and show options to the static
 * ATRewardVideoAutoAd calls. Loading and playback results come back on two listener fields, and
 * each callback turns them into a WritableMap emitted as a device event under a fixed name. init
 * must run once before the other calls. It hands the SDK the load listener, while each show call
 * passes the shared event listener. Query methods (isAdReady, checkAdStatus, checkValidAdCaches)
 * answer through a Promise instead of events.
 */
package com.sydara.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.ATShowConfig;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener;
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ATRewardedVideoAutoRNSDK extends ReactContextBaseJavaModule {

  private static final String TAG = "ATRewardedVideoAutoRNSDK";

  private ReactApplicationContext mReactContext;
  /**
   * Set only after ATRewardVideoAutoAd.init returns without throwing, so a failed init leaves it
   * false and a later init call can retry; once true, every further init call is ignored.
   */
  private boolean mIsInitialized = false;

  /**
   * Event names emitted to JavaScript through sendEvent; the JS side must subscribe with these
   * exact strings, so renaming one silently breaks its listeners.
   */
  private static final String ON_REWARD_VIDEO_AUTO_LOADED= "ATRewardVideoAutoLoaded";
  private static final String ON_REWARD_VIDEO_AUTO_LOAD_FAIL = "ATRewardVideoAutoLoadFail";

  private static final String ON_REWARDED_VIDEO_AD_PLAY_START = "ATRewardedVideoAdPlayStart";
  private static final String ON_REWARDED_VIDEO_AD_PLAY_END = "ATRewardedVideoAdPlayEnd";
  private static final String ON_REWARDED_VIDEO_AD_PLAY_FAILED = "ATRewardedVideoAdPlayFailed";
  private static final String ON_REWARD = "ATReward";
  private static final String ON_REWARD_FAILED = "ATRewardFailed";
  private static final String ON_REWARDED_VIDEO_AD_CLOSED = "ATRewardedVideoAdClosed";
  private static final String ON_REWARDED_VIDEO_AD_PLAY_CLICKED = "ATRewardedVideoAdPlayClicked";
  private static final String ON_DEEPLINK_CALLBACK = "ATDeeplinkCallback";
  private static final String ON_DOWNLOAD_CONFIRM = "ATDownloadConfirm";

  /**
   * Names for the "again" callbacks, which mirror the first-play events one for one and carry the
   * same payload shape.
   */
  private static final String ON_REWARDED_VIDEO_AD_AGAIN_PLAY_START = "ATRewardedVideoAdAgainPlayStart";
  private static final String ON_REWARDED_VIDEO_AD_AGAIN_PLAY_END = "ATRewardedVideoAdAgainPlayEnd";
  private static final String ON_REWARDED_VIDEO_AD_AGAIN_PLAY_FAILED = "ATRewardedVideoAdAgainPlayFailed";
  private static final String ON_REWARDED_VIDEO_AD_AGAIN_PLAY_CLICKED = "ATRewardedVideoAdAgainPlayClicked";
  private static final String ON_AGAIN_REWARD = "ATAgainReward";
  private static final String ON_AGAIN_REWARD_FAILED = "ATAgainRewardFailed";

  public ATRewardedVideoAutoRNSDK(ReactApplicationContext reactContext) {
    super(reactContext);
    mReactContext = reactContext;
  }

  /**
   * JavaScript finds this module under the returned name, so it must match the name used on the JS
   * side.
   */
  @NonNull
  @Override
  public String getName() {
    return "ATRewardedVideoAutoRNSDK";
  }

  @ReactMethod
  public void init(ReadableArray placementIds) {
    try {
      // Guard against a second init, which would otherwise hand the SDK the same listener and
      // placement list again.
      if (mIsInitialized) {
        Log.w(TAG, "ATRewardVideoAutoAd already initialized");
        return;
      }

      // Prefer the foreground activity but fall back to the application context when none is
      // attached, for example if init runs before an activity is resumed.
      Context context = getCurrentActivity();
      if (context == null) {
        context = mReactContext;
      }

      // Stays null when the array is null or empty, so the SDK is initialized with no placements
      // and they can be supplied later through addPlacementId.
      String[] ids = null;
      if (placementIds != null && placementIds.size() > 0) {
        ids = new String[placementIds.size()];
        for (int i = 0; i < placementIds.size(); i++) {
          ids[i] = placementIds.getString(i);
        }
      }

      // The load listener passed here is the only path through which load results reach
      // JavaScript, as ATRewardVideoAutoLoaded or ATRewardVideoAutoLoadFail events.
      ATRewardVideoAutoAd.init(context, ids, autoLoadListener);
      mIsInitialized = true;
      Log.i(TAG, "ATRewardVideoAutoAd initialized successfully");
    } catch (Exception e) {
      Log.e(TAG, "Failed to initialize ATRewardVideoAutoAd", e);
    }
  }

  @ReactMethod
  public void setLocalExtra(String placementId, String localExtraJson) {
    try {
      JSONObject jsonObject = new JSONObject(localExtraJson);
      Map<String, Object> localExtra = new HashMap<>();
      Iterator<String> keys = jsonObject.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        // For example {"userId":"u1","level":3} becomes a map with "u1" under userId and the
        // Integer 3 under level.
        localExtra.put(key, jsonObject.get(key));
      }
      ATRewardVideoAutoAd.setLocalExtra(placementId, localExtra);
      Log.i(TAG, "Set local extra for placement: " + placementId);
    } catch (JSONException e) {
      // On a parse failure nothing is passed to the SDK, so any extras set earlier for the
      // placement stay as they were.
      Log.e(TAG, "Failed to parse local extra JSON", e);
    }
  }

  @ReactMethod
  public void addPlacementId(ReadableArray placementIds) {
    try {
      if (placementIds != null && placementIds.size() > 0) {
        // IDs are forwarded one at a time; if one call throws, the loop stops there and the IDs
        // already added stay added.
        for (int i = 0; i < placementIds.size(); i++) {
          String placementId = placementIds.getString(i);
          ATRewardVideoAutoAd.addPlacementId(placementId);
          Log.i(TAG, "Added placement ID: " + placementId);
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "Failed to add placement IDs", e);
    }
  }

  @ReactMethod
  public void removePlacementId(ReadableArray placementIds) {
    try {
      if (placementIds != null && placementIds.size() > 0) {
        // Same one-by-one handling as addPlacementId: an exception partway through leaves the
        // earlier IDs removed and the rest untouched.
        for (int i = 0; i < placementIds.size(); i++) {
          String placementId = placementIds.getString(i);
          ATRewardVideoAutoAd.removePlacementId(placementId);
          Log.i(TAG, "Removed placement ID: " + placementId);
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "Failed to remove placement IDs", e);
    }
  }

  @ReactMethod
  public void isAdReady(String placementId, Promise promise) {
    try {
      boolean isReady = ATRewardVideoAutoAd.isAdReady(placementId);
      // Resolves with a plain JS boolean; the promise is rejected only when the SDK call throws.
      promise.resolve(isReady);
    } catch (Exception e) {
      Log.e(TAG, "Failed to check ad ready status", e);
      promise.reject("ERROR", "Failed to check ad ready status", e);
    }
  }

  @ReactMethod
  public void show(String placementId, String showConfigJson) {
    try {
      Activity activity = getCurrentActivity();
      // Without an activity the ad cannot be shown; this returns without emitting any event, so
      // JavaScript gets no failure callback for this case.
      if (activity == null) {
        Log.e(TAG, "Current activity is null, cannot show ad");
        return;
      }

      ATShowConfig showConfig = null;
      // A null or empty string skips parsing. A malformed string makes parseShowConfig return
      // null, so in either case the show overload without a config is used.
      if (showConfigJson != null && !showConfigJson.isEmpty()) {
        showConfig = parseShowConfig(showConfigJson);
      }

      if (showConfig != null) {
        // Every show call shares the single autoEventListener, so playback events for all
        // placements arrive through the same handlers and are told apart by their placementId
        // field.
        ATRewardVideoAutoAd.show(activity, placementId, showConfig, autoEventListener);
      } else {
        ATRewardVideoAutoAd.show(activity, placementId, autoEventListener);
      }
      Log.i(TAG, "Showing ad for placement: " + placementId);
    } catch (Exception e) {
      Log.e(TAG, "Failed to show ad", e);
    }
  }

  @ReactMethod
  public void entryAdScenario(String placementId, String scenarioId) {
    try {
      // Reports that the user entered the given scenario for this placement, then logs it; errors
      // are only logged and nothing goes back to JavaScript.
      ATRewardVideoAutoAd.entryAdScenario(placementId, scenarioId);
      Log.i(TAG, "Entry ad scenario: " + placementId + ", scenario: " + scenarioId);
    } catch (Exception e) {
      Log.e(TAG, "Failed to entry ad scenario", e);
    }
  }

  @ReactMethod
  public void checkAdStatus(String placementId, Promise promise) {
    try {
      ATAdStatusInfo adStatusInfo = ATRewardVideoAutoAd.checkAdStatus(placementId);
      // Resolves to an object such as {isLoading:false, isReady:true, atTopAdInfo:{...}}, where
      // atTopAdInfo is left out entirely when the SDK has no top ad info.
      WritableMap map = Arguments.createMap();
      map.putBoolean("isLoading", adStatusInfo.isLoading());
      map.putBoolean("isReady", adStatusInfo.isReady());
      ATAdInfo atAdInfo = adStatusInfo.getATTopAdInfo();
      if (atAdInfo != null) {
        map.putMap("atTopAdInfo", convertAdInfoToMap(atAdInfo));
      }
      promise.resolve(map);
    } catch (Exception e) {
      Log.e(TAG, "Failed to check ad status", e);
      promise.reject("ERROR", "Failed to check ad status", e);
    }
  }

  @ReactMethod
  public void checkValidAdCaches(String placementId, Promise promise) {
    try {
      // Each cached ad becomes one map in the resolved array, in the list's order; a null list
      // resolves to an empty array rather than null.
      List<ATAdInfo> adInfoList = ATRewardVideoAutoAd.checkValidAdCaches(placementId);
      WritableArray array = Arguments.createArray();
      if (adInfoList != null) {
        for (ATAdInfo adInfo : adInfoList) {
          array.pushMap(convertAdInfoToMap(adInfo));
        }
      }
      promise.resolve(array);
    } catch (Exception e) {
      Log.e(TAG, "Failed to check valid ad caches", e);
      promise.reject("ERROR", "Failed to check valid ad caches", e);
    }
  }

  /**
   * Field initializers run before the constructor body, so this listener already exists when init
   * passes it to the SDK.
   */
  private final ATRewardVideoAutoLoadListener autoLoadListener = new ATRewardVideoAutoLoadListener() {
    @Override
    public void onRewardVideoAutoLoaded(String placementId) {
      Log.i(TAG, "onRewardVideoAutoLoaded: " + placementId);
      WritableMap map = Arguments.createMap();
      map.putString("placementId", placementId);
      sendEvent(ON_REWARD_VIDEO_AUTO_LOADED, map);
    }

    @Override
    public void onRewardVideoAutoLoadFail(String placementId, AdError adError) {
      // The full error info goes only to the log; JavaScript receives just the description and
      // code.
      Log.e(TAG, "onRewardVideoAutoLoadFail: " + placementId + ", error: " + adError.getFullErrorInfo());
      WritableMap map = Arguments.createMap();
      map.putString("placementId", placementId);
      map.putString("errorMsg", adError.getDesc());
      map.putString("errorCode", adError.getCode());
      sendEvent(ON_REWARD_VIDEO_AUTO_LOAD_FAIL, map);
    }
  };

  /**
   * Each handler sends the placementId at top level plus the converted atAdInfo map, so JS
   * handlers can filter by placement without opening the nested object.
   */
  private final ATRewardVideoAutoEventListener autoEventListener = new ATRewardVideoAutoEventListener() {
    @Override
    public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
      Log.i(TAG, "onRewardedVideoAdPlayStart: " + atAdInfo.toString());
      WritableMap map = Arguments.createMap();
      map.putString("placementId", atAdInfo.getPlacementId());
      map.putMap("atAdInfo", convertAdInfoToMap(atAdInfo));
      sendEvent(ON_REWARDED_VIDEO_AD_PLAY_START, map);
    }

    @Override
    public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
      Log.i(TAG, "onRewardedVideoAdPlayEnd: " + atAdInfo.toString());
      WritableMap map = Arguments.createMap();
      map.putString("placementId", atAdInfo.getPlacementId());
      map.putMap("atAdInfo", convertAdInfoToMap(atAdInfo));
      sendEvent(ON_REWARDED_VIDEO_AD_PLAY_END, map);
    }

    // Failure payloads add errorMsg and errorCode next to the ad info, matching the shape of the
    // load-failure event.
    @Override
    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
      Log.e(TAG, "onRewardedVideoAdPlayFailed: " + adError.getFullErrorInfo());
      WritableMap map = Arguments.createMap();
      map.putString("placementId", atAdInfo.getPlacementId());
      map.putString("errorMsg", adError.getDesc());
      map.putString("errorCode", adError.getCode());
      map.putMap("atAdInfo", convertAdInfoToMap(atAdInfo));
      sendEvent(ON_REWARDED_VIDEO_AD_PLAY_FAILED, map);
    }

    @Override
    public void onReward(ATAdInfo atAdInfo) {
      Log.i(TAG, "onReward: " + atAdInfo.toString());
      WritableMap map = Arguments.createMap();
      map.putString("placementId", atAdInfo.getPlacementId());
      map.putMap("atAdInfo", convertAdInfoToMap(atAdInfo));
      sendEvent(ON_REWARD, map);
    }

    @Override
    public void onRewardFailed(ATAdInfo atAdInfo) {
      Log.e(TAG, "onRewardFailed: " + atAdInfo.toString());
      WritableMap map = Arguments.createMap();
      map.putString("placementId", atAdInfo.getPlacementId());
      map.putMap("atAdInfo", convertAdInfoToMap(atAdInfo));
      sendEvent(ON_REWARD_FAILED, map);
    }

    @Override
    public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
      Log.i(TAG, "onRewardedVideoAdClosed: " + atAdInfo.toString());
      WritableMap map = Arguments.createMap();
      map.putString("placementId", atAdInfo.getPlacementId());
      map.putMap("atAdInfo", convertAdInfoToMap(atAdInfo));
      sendEvent(ON_REWARDED_VIDEO_AD_CLOSED, map);
    }

    @Override
    public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
      Log.i(TAG, "onRewardedVideoAdPlayClicked: " + atAdInfo.toString());
      WritableMap map = Arguments.createMap();
      map.putString("placementId", atAdInfo.getPlacementId());
      map.putMap("atAdInfo", convertAdInfoToMap(atAdInfo));
      sendEvent(ON_REWARDED_VIDEO_AD_PLAY_CLICKED, map);
    }

    // The isSuccess flag is forwarded as a boolean so JavaScript can tell whether the deeplink
    // opened.
    @Override
    public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isSuccess) {
      Log.i(TAG, "onDeeplinkCallback: " + atAdInfo.toString() + ", isSuccess: " + isSuccess);
      WritableMap map = Arguments.createMap();
      map.putString("placementId", atAdInfo.getPlacementId());
      map.putBoolean("isSuccess", isSuccess);
      map.putMap("atAdInfo", convertAdInfoToMap(atAdInfo));
      sendEvent(ON_DEEPLINK_CALLBACK, map);
    }

    // Only the ad info is forwarded; the context and network confirm info are not passed to
    // JavaScript, so the JS side cannot act on the confirmation details through this event.
    @Override
    public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo networkConfirmInfo) {
      Log.i(TAG, "onDownloadConfirm: " + atAdInfo.toString());
      WritableMap map = Arguments.createMap();
      map.putString("placementId", atAdInfo.getPlacementId());
      map.putMap("atAdInfo", convertAdInfoToMap(atAdInfo));
      sendEvent(ON_DOWNLOAD_CONFIRM, map);
    }

    // The handlers below cover a repeat play of the same ad and reuse the payload layout of the
    // matching first-play handlers.
    @Override
    public void onRewardedVideoAdAgainPlayStart(ATAdInfo atAdInfo) {
      Log.i(TAG, "onRewardedVideoAdAgainPlayStart: " + atAdInfo.toString());
      WritableMap map = Arguments.createMap();
      map.putString("placementId", atAdInfo.getPlacementId());
      map.putMap("atAdInfo", convertAdInfoToMap(atAdInfo));
      sendEvent(ON_REWARDED_VIDEO_AD_AGAIN_PLAY_START, map);
    }

    @Override
    public void onRewardedVideoAdAgainPlayEnd(ATAdInfo atAdInfo) {
      Log.i(TAG, "onRewardedVideoAdAgainPlayEnd: " + atAdInfo.toString());
      WritableMap map = Arguments.createMap();
      map.putString("placementId", atAdInfo.getPlacementId());
      map.putMap("atAdInfo", convertAdInfoToMap(atAdInfo));
      sendEvent(ON_REWARDED_VIDEO_AD_AGAIN_PLAY_END, map);
    }

    @Override
    public void onRewardedVideoAdAgainPlayFailed(AdError adError, ATAdInfo atAdInfo) {
      Log.e(TAG, "onRewardedVideoAdAgainPlayFailed: " + adError.getFullErrorInfo());
      WritableMap map = Arguments.createMap();
      map.putString("placementId", atAdInfo.getPlacementId());
      map.putString("errorMsg", adError.getDesc());
      map.putString("errorCode", adError.getCode());
      map.putMap("atAdInfo", convertAdInfoToMap(atAdInfo));
      sendEvent(ON_REWARDED_VIDEO_AD_AGAIN_PLAY_FAILED, map);
    }

    @Override
    public void onRewardedVideoAdAgainPlayClicked(ATAdInfo atAdInfo) {
      Log.i(TAG, "onRewardedVideoAdAgainPlayClicked: " + atAdInfo.toString());
      WritableMap map = Arguments.createMap();
      map.putString("placementId", atAdInfo.getPlacementId());
      map.putMap("atAdInfo", convertAdInfoToMap(atAdInfo));
      sendEvent(ON_REWARDED_VIDEO_AD_AGAIN_PLAY_CLICKED, map);
    }

    @Override
    public void onAgainReward(ATAdInfo atAdInfo) {
      Log.i(TAG, "onAgainReward: " + atAdInfo.toString());
      WritableMap map = Arguments.createMap();
      map.putString("placementId", atAdInfo.getPlacementId());
      map.putMap("atAdInfo", convertAdInfoToMap(atAdInfo));
      sendEvent(ON_AGAIN_REWARD, map);
    }

    @Override
    public void onAgainRewardFailed(ATAdInfo atAdInfo) {
      Log.e(TAG, "onAgainRewardFailed: " + atAdInfo.toString());
      WritableMap map = Arguments.createMap();
      map.putString("placementId", atAdInfo.getPlacementId());
      map.putMap("atAdInfo", convertAdInfoToMap(atAdInfo));
      sendEvent(ON_AGAIN_REWARD_FAILED, map);
    }
  };

  /**
   * Builds a show config from the JSON keys scenarioId and showCustomExt; an absent key leaves
   * that builder setting at its default. For example {"scenarioId":"s1"} sets only the scenario.
   */
  private ATShowConfig parseShowConfig(String showConfigJson) {
    try {
      JSONObject configJson = new JSONObject(showConfigJson);
      ATShowConfig.Builder builder = new ATShowConfig.Builder();
      if (configJson.has("scenarioId")) {
        builder.scenarioId(configJson.getString("scenarioId"));
      }
      if (configJson.has("showCustomExt")) {
        builder.showCustomExt(configJson.getString("showCustomExt"));
      }
      return builder.build();
    } catch (JSONException e) {
      Log.e(TAG, "Failed to parse show config", e);
      return null;
    }
  }

  @NonNull
  private WritableMap convertAdInfoToMap(@NonNull ATAdInfo atAdInfo) {
    WritableMap map = Arguments.createMap();
    map.putString("placementId", atAdInfo.getPlacementId());
    map.putString("networkPlacementId", atAdInfo.getNetworkPlacementId());
    map.putString("adsourceId", atAdInfo.getAdsourceId());
    map.putDouble("ecpm", atAdInfo.getEcpm());
    map.putString("country", atAdInfo.getCountry());
    map.putString("currency", atAdInfo.getCurrency());
    return map;
  }

  private void sendEvent(String eventName, WritableMap params) {
    // Events raised while no active React instance exists, such as during a reload, are dropped
    // rather than queued, so JavaScript never sees them.
    if (mReactContext.hasActiveCatalystInstance()) {
      mReactContext
        .getJSModule(com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
    }
  }
}
