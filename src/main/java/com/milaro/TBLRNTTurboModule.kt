/*
 * Bridges a React Native turbo module to a native content SDK, keeping the pages it creates in
 * pagesMap under the id each page reports. JavaScript calls init, then getClassicPage(pageUrl,
 * pageType) to create a page and get its id, then build to create a unit on that page, whose id
 * comes back through the promise. Later page and unit calls pass those ids back and resolve them
 * through the private lookups at the bottom. An unknown id is logged and the call is skipped,
 * except in build, which rejects its promise. Build, reset, refresh, fetch, clear and update are
 * posted to the main looper, while setters run on the calling thread.
 */
package com.milaro

import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.cyratra.android.FetchPolicy
import com.cyratra.android.TBLPublisherInfo
import com.cyratra.android.listeners.TBLClassicListener
import com.cyratra.android.Taboola
import com.milaro.utils.TBLRNTLoggerWrapper
import com.milaro.utils.TBLRNTUtils

/**
 * pagesMap comes from the constructor's caller, which keeps its own reference to it. This module
 * adds entries in getClassicPage(pageUrl, pageType) and removes them in removePage.
 */
@ReactModule(name = TBLRNTTurboModule.TAG)
class TBLRNTTurboModule(
    reactContext: ReactApplicationContext,
    private val pagesMap: MutableMap<String, TBLRNTClassicPage>
) : NativeTBLRNTTurboModuleSpec(reactContext) {

  companion object {
    const val TAG = "TBLRNTTurboModule"
  }

  /**
   * Wraps the name in TBLPublisherInfo for the SDK's static init. The success log after it runs
   * only if that call returns without throwing.
   */
  override fun init(publisherName: String) {
    TBLRNTLoggerWrapper.d(TAG, "init called with publisherName: $publisherName")
    Taboola.init(TBLPublisherInfo(publisherName))
    TBLRNTLoggerWrapper.d(TAG, "Taboola initialized successfully")
  }

  override fun setGlobalExtraProperties(extraProperties: ReadableMap) {
    TBLRNTLoggerWrapper.d(TAG, "setGlobalExtraProperties called with: $extraProperties")
    // The JavaScript map is converted to a HashMap through TBLRNTUtils before the SDK receives it.
    Taboola.setGlobalExtraProperties(TBLRNTUtils.readableMapToHashMap(extraProperties))
  }

  override fun setPageExtraProperties(pageId: String, extraProperties: ReadableMap) {
    TBLRNTLoggerWrapper.d(TAG, "setPageExtraProperties called for pageId: $pageId, extraProperties: $extraProperties")
    // Kotlin resolves this one-argument call to the private lookup, not to the two-argument
    // overload that creates pages. An unknown pageId leaves page null, so nothing is set.
    val page = getClassicPage(pageId)
    page?.setPageExtraProperties(TBLRNTUtils.readableMapToHashMap(extraProperties))
  }

  override fun setLogLevel(logLevel: Double) {
    TBLRNTLoggerWrapper.d(TAG, "setLogLevel called with logLevel: $logLevel")
    // JavaScript numbers arrive as Double and toInt truncates them. For example, 3.7 becomes 3 and
    // is accepted, while 1.9 becomes 1 and 7.0 becomes 7, and both of those are only logged as
    // errors.
    if (logLevel.toInt() in 2..6) {
      Taboola.setLogLevel(logLevel.toInt())
      TBLRNTLoggerWrapper.d(TAG, "Log level set to: ${logLevel.toInt()}")
    } else {
      TBLRNTLoggerWrapper.e(TAG, "setLogLevel Invalid log level: $logLevel and ignored")
    }
  }

  /**
   * Creates a new page on every call, even when pageUrl and pageType repeat, and stores it under
   * the id the page reports. If two pages report the same id, the later one replaces the earlier
   * in the map.
   */
  override fun getClassicPage(pageUrl: String, pageType: String): String {
    TBLRNTLoggerWrapper.d(TAG, "getClassicPage called with pageUrl: $pageUrl, pageType: $pageType")
    val page = TBLRNTClassicPage(pageUrl, pageType)
    val id = page.pageId
    pagesMap[id] = page
    TBLRNTLoggerWrapper.d(TAG, "ClassicPage created with pageId: $id, total pages count: ${pagesMap.size}")
    return id
  }

  /**
   * Resolves the promise with the new unit's hashCodeString, or rejects it with code "Page not
   * found" when pageId has no entry. The map is read inside the posted block, so a page removed
   * before the block runs is reported as missing.
   */
  override fun build(
    pageId: String,
    placement: String,
    mode: String,
    placementType: Double,
    promise: Promise
  ) {
    TBLRNTLoggerWrapper.d(TAG, "build called for pageId: $pageId, placement: $placement, mode: $mode, placementType: $placementType")
    // Context.mainLooper is the main thread's looper, the same one the other methods reach through
    // Looper.getMainLooper().
    Handler(reactApplicationContext.mainLooper).post {
      val page = pagesMap[pageId]
      if (page == null) {
        TBLRNTLoggerWrapper.e(TAG, "build failed: Page with ID $pageId not found")
        promise.reject("Page not found", "Page with ID $pageId not found")
        return@post
      }
      // Declared before the listener so its callbacks can read the unit once page.build returns
      // it. Any callback that fires before the assignment sees null, so it sends a null unitId.
      var tblRntClassicUnit: TBLRNTClassicUnit? = null
      tblRntClassicUnit = page.build(reactApplicationContext,
        placement,
        mode,
        placementType.toInt(),
        object : TBLClassicListener() {
          // Each callback builds its own map and tags it with the unit's hashCodeString, the same
          // string build resolves to JavaScript, so listeners can match events to units.
          override fun onAdReceiveSuccess() {
            TBLRNTLoggerWrapper.d(TAG, "onAdReceiveSuccess event - unitId: ${tblRntClassicUnit?.hashCodeString}, placement: $placement")
            val eventMap: WritableMap = Arguments.createMap()
            eventMap.putString("placement", placement)
            eventMap.putString("unitId", tblRntClassicUnit?.hashCodeString)
            emitOnAdReceiveSuccess(eventMap)
          }

          override fun onItemClick(
            placementName: String,
            itemId: String,
            clickUrl: String,
            isOrganic: Boolean,
            customData: String
          ): Boolean {
            TBLRNTLoggerWrapper.d(TAG, "onItemClick event - unitId: ${tblRntClassicUnit?.hashCodeString}, itemId: $itemId, isOrganic: $isOrganic")
            val eventMap: WritableMap = Arguments.createMap()
            // Uses the placementName given to this callback, not the placement argument passed to
            // build.
            eventMap.putString("placement", placementName)
            eventMap.putString("unitId", tblRntClassicUnit?.hashCodeString)
            eventMap.putString("itemId", itemId)
            eventMap.putString("clickUrl", clickUrl)
            eventMap.putBoolean("isOrganic", isOrganic)
            eventMap.putString("customData", customData)
            emitOnItemClick(eventMap)
            // Returns the unit's shouldHandleOrganicClicks setting to the SDK listener, and true
            // when the unit is not yet assigned.
            return tblRntClassicUnit?.shouldHandleOrganicClicks() ?: true
          }

          override fun onTaboolaWidgetOnTop() {
            TBLRNTLoggerWrapper.d(TAG, "onTaboolaWidgetOnTop event - unitId: ${tblRntClassicUnit?.hashCodeString}")
            val eventMap: WritableMap = Arguments.createMap()
            eventMap.putString("unitId", tblRntClassicUnit?.hashCodeString)
            emitOnTaboolaWidgetOnTop(eventMap)
          }

          override fun onAdReceiveFail(error: String) {
            TBLRNTLoggerWrapper.e(TAG, "onAdReceiveFail event - unitId: ${tblRntClassicUnit?.hashCodeString}, error: $error")
            val eventMap: WritableMap = Arguments.createMap()
            eventMap.putString("error", error)
            eventMap.putString("unitId", tblRntClassicUnit?.hashCodeString)
            emitOnAdReceiveFail(eventMap)
          }

          override fun onResizeWithCorrectSize(serialHeightNumber: Int, heightPx: Int) {
            tblRntClassicUnit?.let {
              // Drops stale or repeated resize reports. For example, if lastSerialHeightNumber is
              // 3, a report with serial 2 or 3 is ignored, and serial 4 is emitted and stored.
              // When the unit is still null, the report is neither emitted nor recorded.
              if (serialHeightNumber > it.lastSerialHeightNumber) {
                TBLRNTLoggerWrapper.d(TAG, "onResizeWithCorrectSize event - unitId: ${it.hashCodeString}, heightPx: $heightPx, serialHeightNumber: $serialHeightNumber")
                it.lastSerialHeightNumber = serialHeightNumber
                val eventMap: WritableMap = Arguments.createMap()
                // The height is forwarded in pixels exactly as the SDK reported it, with no
                // density conversion here.
                eventMap.putInt("height", heightPx)
                eventMap.putString("unitId", it.hashCodeString)
                emitOnResize(eventMap)
              }
            }
          }

          override fun onUpdateContentCompleted() {
            TBLRNTLoggerWrapper.d(TAG, "onUpdateContentCompleted event - unitId: ${tblRntClassicUnit?.hashCodeString}")
            val eventMap: WritableMap = Arguments.createMap()
            eventMap.putString("unitId", tblRntClassicUnit?.hashCodeString)
            emitOnUpdateContentCompleted(eventMap)
          }

          override fun onEvent(actionType: Int, data: String) {
            TBLRNTLoggerWrapper.d(TAG, "onEvent - unitId: ${tblRntClassicUnit?.hashCodeString}, actionType: $actionType")
            val eventMap: WritableMap = Arguments.createMap()
            // actionType and the data string are passed through unchanged, so decoding them is
            // left to the JavaScript side.
            eventMap.putInt("actionType", actionType)
            eventMap.putString("data", data)
            eventMap.putString("unitId", tblRntClassicUnit?.hashCodeString)
            emitOnEvent(eventMap)
          }
        })
      // No safe call is needed here because the variable was just assigned from page.build's
      // return value.
      TBLRNTLoggerWrapper.d(TAG, "Unit built successfully - unitId: ${tblRntClassicUnit.hashCodeString}")
      promise.resolve(tblRntClassicUnit.hashCodeString)
    }
  }

  override fun resetPage(pageId: String) {
    TBLRNTLoggerWrapper.d(TAG, "resetPage called for pageId: $pageId")
    val page = getClassicPage(pageId)
    // The page is looked up now, but resetPage runs later on the main looper. A removePage in
    // between still resets the captured page object.
    page?.let { Handler(Looper.getMainLooper()).post { it.resetPage() } }
  }

  override fun removePage(pageId: String) {
    TBLRNTLoggerWrapper.d(TAG, "removePage called for pageId: $pageId")
    val page = getClassicPage(pageId)
    // Removal only drops the map entry. Later calls with this pageId are then logged as not found.
    page?.let {
      pagesMap.remove(pageId)
      TBLRNTLoggerWrapper.d(TAG, "Page removed successfully - pageId: $pageId, total pages count: ${pagesMap.size}")
    }
  }

  override fun refreshPage(pageId: String) {
    TBLRNTLoggerWrapper.d(TAG, "refreshPage called for pageId: $pageId")
    val page = getClassicPage(pageId)
    page?.let { Handler(Looper.getMainLooper()).post { it.refreshPage() } }
  }

  override fun getPageViewId(pageId: String): String? {
    // Runs synchronously and returns null to JavaScript when pageId is unknown.
    val page = getClassicPage(pageId)
    return page?.pageViewId
  }

  override fun setPageUserId(pageId: String, userId: String) {
    TBLRNTLoggerWrapper.d(TAG, "setPageUserId called for pageId: $pageId, userId: $userId")
    val page = getClassicPage(pageId)
    page?.setUserId(userId)
  }

  override fun setSerialFetchTimeout(pageId: String, timeoutMillis: Double) {
    TBLRNTLoggerWrapper.d(TAG, "setSerialFetchTimeout called for pageId: $pageId, timeoutMillis: $timeoutMillis")
    val page = getClassicPage(pageId)
    // The Double from JavaScript is truncated, so 1500.9 milliseconds becomes 1500.
    page?.setSerialFetchTimeout(timeoutMillis.toLong())
  }

  override fun setPageUrl(pageId: String, pageUrl: String) {
    TBLRNTLoggerWrapper.d(TAG, "setPageUrl called for pageId: $pageId, pageUrl: $pageUrl")
    val page = getClassicPage(pageId)
    page?.setPageUrl(pageUrl)
  }

  override fun setPageTargetType(pageId: String, targetType: String) {
    TBLRNTLoggerWrapper.d(TAG, "setPageTargetType called for pageId: $pageId, targetType: $targetType")
    val page = getClassicPage(pageId)
    page?.setTargetType(targetType)
  }

  override fun setPageType(pageId: String, pageType: String) {
    TBLRNTLoggerWrapper.d(TAG, "setPageType called for pageId: $pageId, pageType: $pageType")
    val page = getClassicPage(pageId)
    page?.setPageType(pageType)
  }

  override fun setAutoResizeHeight(pageId: String, autoResizeHeight: Boolean) {
    TBLRNTLoggerWrapper.d(TAG, "setAutoResizeHeight called for pageId: $pageId, autoResizeHeight: $autoResizeHeight")
    val page = getClassicPage(pageId)
    page?.setAutoResizeHeight(autoResizeHeight)
  }

  override fun setPageTag(pageId: String, tag: String) {
    TBLRNTLoggerWrapper.d(TAG, "setPageTag called for pageId: $pageId, tag: $tag")
    val page = getClassicPage(pageId)
    page?.setTag(tag)
  }

  override fun setPagePublisher(pageId: String, publisher: String) {
    TBLRNTLoggerWrapper.d(TAG, "setPagePublisher called for pageId: $pageId, publisher: $publisher")
    val page = getClassicPage(pageId)
    page?.setPublisher(publisher)
  }

  override fun fetchAllUnitsContent(pageId: String) {
    TBLRNTLoggerWrapper.d(TAG, "fetchAllUnitsContent called for pageId: $pageId")
    val page = getClassicPage(pageId)
    // Unlike the other posted calls, this one posts even for an unknown page. The safe call inside
    // then makes the block do nothing.
    Handler(Looper.getMainLooper()).post { page?.fetchAllUnitsContent() }
  }

  override fun setShouldHandleOrganicClicks(
    pageId: String,
    unitId: String,
    shouldHandleOrganicClicks: Boolean
  ) {
    TBLRNTLoggerWrapper.d(TAG, "setShouldHandleOrganicClicks called for pageId: $pageId, unitId: $unitId, shouldHandleOrganicClicks: $shouldHandleOrganicClicks")
    // Unit-level calls resolve both ids through getClassicUnit, so a missing page or a missing
    // unit both make the call a no-op.
    val unit = getClassicUnit(pageId, unitId)
    unit?.setShouldHandleOrganicClicks(shouldHandleOrganicClicks)
  }

  override fun setPageId(currentPageId: String, updatedPageId: String) {
    TBLRNTLoggerWrapper.d(TAG, "setPageId called for currentPageId: $currentPageId, updatedPageId: $updatedPageId")
    val page = getClassicPage(currentPageId)
    // Changes the id on the page object only. This method does not change the key under which
    // pagesMap holds the page.
    page?.setPageId(updatedPageId)
  }

  override fun clearAllFetchRequests(pageId: String) {
    TBLRNTLoggerWrapper.d(TAG, "clearAllFetchRequests called for pageId: $pageId")
    // A null page, tblClassicPage or fetchQueue anywhere in the chain makes this call do nothing
    // beyond the lookup log.
    getClassicPage(pageId)?.tblClassicPage?.fetchQueue?.clear()
  }

  override fun setFetchingPolicy(pageId: String, fetchingPolicy: Double) {
    TBLRNTLoggerWrapper.d(TAG, "setFetchingPolicy called for pageId: $pageId, fetchingPolicy: $fetchingPolicy")
    // The Double is truncated before conversion. When covertFetchPolicy returns null, the elvis
    // return leaves the queue's current policy unchanged and does not even look up the page.
    val policy = FetchPolicy.covertFetchPolicy(fetchingPolicy.toInt()) ?: return
    getClassicPage(pageId)?.tblClassicPage?.fetchQueue?.setFetchQueuePolicy(policy)
  }

  override fun fetchContent(pageId: String, unitId: String) {
    TBLRNTLoggerWrapper.d(TAG, "fetchContent called for pageId: $pageId, unitId: $unitId")
    val unit = getClassicUnit(pageId, unitId)
    // Like the other unit operations, the unit is captured before posting, so fetchContent runs on
    // that object even if its page is removed meanwhile.
    unit?.let { Handler(Looper.getMainLooper()).post { it.fetchContent() } }
  }

  override fun resetUnit(pageId: String, unitId: String) {
    TBLRNTLoggerWrapper.d(TAG, "resetUnit called for pageId: $pageId, unitId: $unitId")
    val unit = getClassicUnit(pageId, unitId)
    unit?.let { Handler(Looper.getMainLooper()).post { it.reset() } }
  }

  override fun setUnitUserId(pageId: String, unitId: String, userId: String) {
    TBLRNTLoggerWrapper.d(TAG, "setUnitUserId called for pageId: $pageId, unitId: $unitId, userId: $userId")
    val unit = getClassicUnit(pageId, unitId)
    unit?.setUserId(userId)
  }

  override fun setTag(pageId: String, unitId: String, tag: String) {
    TBLRNTLoggerWrapper.d(TAG, "setTag called for pageId: $pageId, unitId: $unitId, tag: $tag")
    val unit = getClassicUnit(pageId, unitId)
    unit?.setTag(tag)
  }

  override fun setPageIdFromUnit(pageId: String, unitId: String, newPageId: String) {
    TBLRNTLoggerWrapper.d(TAG, "setPageIdFromUnit called for pageId: $pageId, unitId: $unitId, newPageId: $newPageId")
    val unit = getClassicUnit(pageId, unitId)
    // Sets the page id on this unit only, leaving the page and pagesMap as they are.
    unit?.setPageId(newPageId)
  }

  override fun setUnitTargetType(pageId: String, unitId: String, targetType: String) {
    TBLRNTLoggerWrapper.d(TAG, "setUnitTargetType called for pageId: $pageId, unitId: $unitId, targetType: $targetType")
    val unit = getClassicUnit(pageId, unitId)
    unit?.setTargetType(targetType)
  }

  override fun setPublisherName(pageId: String, unitId: String, publisherName: String) {
    TBLRNTLoggerWrapper.d(TAG, "setPublisherName called for pageId: $pageId, unitId: $unitId, publisherName: $publisherName")
    val unit = getClassicUnit(pageId, unitId)
    unit?.setPublisherName(publisherName)
  }

  override fun setUnitPageType(pageId: String, unitId: String, pageType: String) {
    TBLRNTLoggerWrapper.d(TAG, "setUnitPageType called for pageId: $pageId, unitId: $unitId, pageType: $pageType")
    val unit = getClassicUnit(pageId, unitId)
    unit?.setPageType(pageType)
  }

  override fun setUnitPageUrl(pageId: String, unitId: String, pageUrl: String) {
    TBLRNTLoggerWrapper.d(TAG, "setUnitPageUrl called for pageId: $pageId, unitId: $unitId, pageUrl: $pageUrl")
    val unit = getClassicUnit(pageId, unitId)
    unit?.setPageUrl(pageUrl)
  }

  override fun setUnitExtraProperties(pageId: String, unitId: String, extraProperties: ReadableMap) {
    TBLRNTLoggerWrapper.d(TAG, "setUnitExtraProperties called for pageId: $pageId, unitId: $unitId, extraProperties: $extraProperties")
    val unit = getClassicUnit(pageId, unitId)
    // Converted with the same TBLRNTUtils helper as the page and global extra properties.
    unit?.setUnitExtraProperties(TBLRNTUtils.readableMapToHashMap(extraProperties))
  }

  override fun refreshUnit(pageId: String, unitId: String) {
    TBLRNTLoggerWrapper.d(TAG, "refreshUnit called for pageId: $pageId, unitId: $unitId")
    val unit = getClassicUnit(pageId, unitId)
    unit?.let { Handler(Looper.getMainLooper()).post { it.refresh() } }
  }

  override fun updateContent(pageId: String, unitId: String) {
    TBLRNTLoggerWrapper.d(TAG, "updateContent called for pageId: $pageId, unitId: $unitId")
    val unit = getClassicUnit(pageId, unitId)
    unit?.let { Handler(Looper.getMainLooper()).post { it.updateContent() } }
  }

  override fun clearUnit(pageId: String, unitId: String) {
    TBLRNTLoggerWrapper.d(TAG, "clearUnit called for pageId: $pageId, unitId: $unitId")
    val unit = getClassicUnit(pageId, unitId)
    unit?.let { Handler(Looper.getMainLooper()).post { it.clear() } }
  }

  override fun disableTRCCache(pageId: String, unitId: String) {
    TBLRNTLoggerWrapper.d(TAG, "disableTRCCache called for pageId: $pageId, unitId: $unitId")
    // templateJS may be null, and then this call and the other templateJS calls below do nothing.
    getClassicUnit(pageId, unitId)?.templateJS?.disableTRCCache()
  }

  override fun requestCampaigns(pageId: String, unitId: String, campaignsArray: ReadableArray) {
    TBLRNTLoggerWrapper.d(TAG, "requestCampaigns called for pageId: $pageId, unitId: $unitId, campaigns count: ${campaignsArray.size()}")
    val unit = getClassicUnit(pageId, unitId)
    // Every element is read with getInt into a boxed Array, which the spread operator passes to
    // the vararg requestCampaigns. For example, [12, 34] becomes requestCampaigns(12, 34). The
    // array is built even when the unit lookup failed.
    val campaignsIntArray = Array(campaignsArray.size()) { index -> campaignsArray.getInt(index) }
    unit?.templateJS?.requestCampaigns(*campaignsIntArray)
  }

  override fun requestGeo(pageId: String, unitId: String, geo: String) {
    TBLRNTLoggerWrapper.d(TAG, "requestGeo called for pageId: $pageId, unitId: $unitId, geo: $geo")
    getClassicUnit(pageId, unitId)?.templateJS?.requestGeo(geo)
  }

  override fun addCustomQueryParams(pageId: String, unitId: String, queryKey: String, queryValue: String) {
    TBLRNTLoggerWrapper.d(TAG, "addCustomQueryParams called for pageId: $pageId, unitId: $unitId, queryKey: $queryKey, queryValue: $queryValue")
    // Each call passes a one-entry map, so several parameters need several calls.
    getClassicUnit(pageId, unitId)?.templateJS?.addCustomQueryParams(hashMapOf(queryKey to queryValue))
  }

  override fun setSpecificTRCServer(pageId: String, unitId: String, trcServerName: String) {
    TBLRNTLoggerWrapper.d(TAG, "setSpecificTRCServer called for pageId: $pageId, unitId: $unitId, trcServerName: $trcServerName")
    getClassicUnit(pageId, unitId)?.templateJS?.setSpecificTRCServer(trcServerName)
  }

  override fun setVideoCampaignFormat(pageId: String, unitId: String, videoCampaign: String) {
    TBLRNTLoggerWrapper.d(TAG, "setVideoCampaignFormat called for pageId: $pageId, unitId: $unitId, videoCampaign: $videoCampaign")
    getClassicUnit(pageId, unitId)?.templateJS?.setVideoCampaignFormat(videoCampaign)
  }

  override fun setTrcDebugMode(pageId: String, unitId: String, shouldEnableTrcDebugMode: Boolean) {
    TBLRNTLoggerWrapper.d(TAG, "setTrcDebugMode called for pageId: $pageId, unitId: $unitId, shouldEnableTrcDebugMode: $shouldEnableTrcDebugMode")
    getClassicUnit(pageId, unitId)?.templateJS?.setTrcDebugMode(shouldEnableTrcDebugMode)
  }

  /**
   * Shared lookup for the page-level methods. It logs a missing id at debug level, not as an
   * error, and returns null, which every caller handles with a safe call.
   */
  private fun getClassicPage(pageId: String): TBLRNTClassicPage? {
    val page = pagesMap[pageId]
    if (page == null) {
      TBLRNTLoggerWrapper.d(TAG, "ClassicPage with ID $pageId not found")
      return null
    }
    return page
  }

  /**
   * Resolves the page first, then asks it for the unit through page.getUnit. The two log messages
   * distinguish an unknown page from an unknown unit on a known page.
   */
  private fun getClassicUnit(pageId: String, unitId: String): TBLRNTClassicUnit? {
    val page = pagesMap[pageId]
    if (page == null) {
      TBLRNTLoggerWrapper.d(TAG, "ClassicPage with ID $pageId not found")
      return null
    }
    val unit = page.getUnit(unitId)
    if (unit == null) {
      TBLRNTLoggerWrapper.d(TAG, "ClassicUnit with ID $unitId not found in ClassicPage with ID $pageId")
      return null
    }
    return unit
  }
}
