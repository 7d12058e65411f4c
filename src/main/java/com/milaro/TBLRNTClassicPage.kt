/*
 * Wraps one SDK classic page for the JS bridge and gives it a random UUID as pageId. Every unit
 * built on the page is registered under the unit's hashCodeString. build is the only path that
 * adds to units, and getUnit finds them again by that id for later calls. All setters pass
 * straight through to tblClassicPage.
 */
package com.milaro

import android.content.Context
import com.cyratra.android.TBLClassicPage
import com.cyratra.android.Taboola
import com.cyratra.android.listeners.TBLClassicListener
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * A page of the SDK as JS knows it: under its own id, with the units built on it under theirs.
 */
class TBLRNTClassicPage(pageUrl: String, pageType: String) {
  /**
   * A fresh random UUID for each instance, so two pages with the same URL and type still get
   * different ids.
   */
  val pageId: String = UUID.randomUUID().toString()
  val tblClassicPage: TBLClassicPage = Taboola.getClassicPage(pageUrl, pageType)
  /**
   * A ConcurrentHashMap, so lookups and build may run on different threads; a later unit with an
   * equal hashCodeString replaces the earlier one.
   */
  private val units = ConcurrentHashMap<String, TBLRNTClassicUnit>()

  val pageViewId: String?
    get() = tblClassicPage.pageViewId

  fun build(context: Context, placement: String, mode: String, placementType: Int, listener: TBLClassicListener): TBLRNTClassicUnit {
    val unit = TBLRNTClassicUnit(tblClassicPage.build(context, placement, mode, placementType, listener))
    units[unit.hashCodeString] = unit
    return unit
  }

  fun getUnit(unitId: String): TBLRNTClassicUnit? = units[unitId]

  fun setPageExtraProperties(extraProperties: HashMap<String, String>) {
    tblClassicPage.setPageExtraProperties(extraProperties)
  }

  fun resetPage() = tblClassicPage.resetPage()
  fun refreshPage() = tblClassicPage.refreshPage()
  fun fetchAllUnitsContent() = tblClassicPage.fetchAllUnitsContent()
  fun setSerialFetchTimeout(timeoutMillis: Long) = tblClassicPage.setSerialFetchTimeout(timeoutMillis)

  fun setUserId(userId: String) {
    tblClassicPage.setUserId(userId)
  }

  fun setPageUrl(pageUrl: String) {
    tblClassicPage.setPageUrl(pageUrl)
  }

  fun setTargetType(targetType: String) {
    tblClassicPage.setTargetType(targetType)
  }

  fun setPageType(pageType: String) {
    tblClassicPage.setPageType(pageType)
  }

  fun setAutoResizeHeight(autoResizeHeight: Boolean) {
    tblClassicPage.setAutoResizeHeight(autoResizeHeight)
  }

  fun setTag(tag: String) {
    tblClassicPage.setTag(tag)
  }

  fun setPublisher(publisher: String) {
    tblClassicPage.setPublisher(publisher)
  }

  /** The page id sent with the units' requests; the page keeps its own pageId. */
  fun setPageId(pageId: String) {
    tblClassicPage.setPageId(pageId)
  }
}
