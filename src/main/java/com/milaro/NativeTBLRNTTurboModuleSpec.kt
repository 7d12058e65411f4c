/*
 * Declares the contract of a React Native module registered as TBLRNTTurboModule: abstract methods
 * that JS calls with page and unit ids, and protected helpers that send named events to JS.
 * Subclasses implement the abstract methods and call the emit helpers. Each helper sends its
 * ReadableMap under one fixed event name through the application context's device event emitter,
 * so JS listeners must subscribe to exactly those names.
 */
package com.milaro

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

/**
 * The module's base as React Native's codegen makes it from the JS spec: the methods JS calls, the
 * module's name, and the events it sends to JS.
 */
abstract class NativeTBLRNTTurboModuleSpec(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

  /**
   * React Native registers and looks up the module by this name, so changing NAME breaks every JS
   * lookup of TBLRNTTurboModule.
   */
  override fun getName(): String = NAME

  /**
   * Each helper pairs one fixed event string with its payload; JS listeners match on the string,
   * so renaming one quietly stops that event from reaching JS.
   */
  protected fun emitOnAdReceiveSuccess(value: ReadableMap) = emit("onAdReceiveSuccess", value)
  protected fun emitOnItemClick(value: ReadableMap) = emit("onItemClick", value)
  protected fun emitOnTaboolaWidgetOnTop(value: ReadableMap) = emit("onTaboolaWidgetOnTop", value)
  protected fun emitOnAdReceiveFail(value: ReadableMap) = emit("onAdReceiveFail", value)
  protected fun emitOnResize(value: ReadableMap) = emit("onResize", value)
  protected fun emitOnUpdateContentCompleted(value: ReadableMap) = emit("onUpdateContentCompleted", value)
  protected fun emitOnEvent(value: ReadableMap) = emit("onEvent", value)

  /**
   * The event goes out through the application context's emitDeviceEvent, so it is global to JS
   * and carries no view id unless the payload holds one.
   */
  private fun emit(eventName: String, value: ReadableMap) {
    reactApplicationContext.emitDeviceEvent(eventName, value)
  }

  abstract fun init(publisherName: String)
  abstract fun setGlobalExtraProperties(extraProperties: ReadableMap)
  abstract fun setPageExtraProperties(pageId: String, extraProperties: ReadableMap)
  /**
   * JS numbers arrive as Double, so logLevel, placementType, timeoutMillis and fetchingPolicy are
   * Doubles here, and implementations must convert them.
   */
  abstract fun setLogLevel(logLevel: Double)
  /**
   * Returns its String to JS synchronously; unlike build, it takes no Promise.
   */
  abstract fun getClassicPage(pageUrl: String, pageType: String): String
  /**
   * The only method that takes a Promise: its result reaches JS later through promise rather than
   * as a return value.
   */
  abstract fun build(pageId: String, placement: String, mode: String, placementType: Double, promise: Promise)
  abstract fun resetPage(pageId: String)
  abstract fun removePage(pageId: String)
  abstract fun refreshPage(pageId: String)
  /**
   * Nullable, so JS may receive null here.
   */
  abstract fun getPageViewId(pageId: String): String?
  abstract fun setPageUserId(pageId: String, userId: String)
  abstract fun setSerialFetchTimeout(pageId: String, timeoutMillis: Double)
  abstract fun setPageUrl(pageId: String, pageUrl: String)
  abstract fun setPageTargetType(pageId: String, targetType: String)
  abstract fun setPageType(pageId: String, pageType: String)
  abstract fun setAutoResizeHeight(pageId: String, autoResizeHeight: Boolean)
  abstract fun setPageTag(pageId: String, tag: String)
  abstract fun setPagePublisher(pageId: String, publisher: String)
  abstract fun fetchAllUnitsContent(pageId: String)
  abstract fun setShouldHandleOrganicClicks(pageId: String, unitId: String, shouldHandleOrganicClicks: Boolean)
  abstract fun setPageId(currentPageId: String, updatedPageId: String)
  abstract fun clearAllFetchRequests(pageId: String)
  abstract fun setFetchingPolicy(pageId: String, fetchingPolicy: Double)
  abstract fun fetchContent(pageId: String, unitId: String)
  abstract fun resetUnit(pageId: String, unitId: String)
  abstract fun setUnitUserId(pageId: String, unitId: String, userId: String)
  abstract fun setTag(pageId: String, unitId: String, tag: String)
  abstract fun setPageIdFromUnit(pageId: String, unitId: String, newPageId: String)
  abstract fun setUnitTargetType(pageId: String, unitId: String, targetType: String)
  abstract fun setPublisherName(pageId: String, unitId: String, publisherName: String)
  abstract fun setUnitPageType(pageId: String, unitId: String, pageType: String)
  abstract fun setUnitPageUrl(pageId: String, unitId: String, pageUrl: String)
  abstract fun setUnitExtraProperties(pageId: String, unitId: String, extraProperties: ReadableMap)
  abstract fun refreshUnit(pageId: String, unitId: String)
  abstract fun updateContent(pageId: String, unitId: String)
  abstract fun clearUnit(pageId: String, unitId: String)
  abstract fun disableTRCCache(pageId: String, unitId: String)
  abstract fun requestCampaigns(pageId: String, unitId: String, campaignsArray: ReadableArray)
  abstract fun requestGeo(pageId: String, unitId: String, geo: String)
  abstract fun addCustomQueryParams(pageId: String, unitId: String, queryKey: String, queryValue: String)
  abstract fun setSpecificTRCServer(pageId: String, unitId: String, trcServerName: String)
  abstract fun setVideoCampaignFormat(pageId: String, unitId: String, videoCampaign: String)
  abstract fun setTrcDebugMode(pageId: String, unitId: String, shouldEnableTrcDebugMode: Boolean)

  companion object {
    const val NAME = "TBLRNTTurboModule"
  }
}
