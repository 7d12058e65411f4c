package com.milaro

import com.cyratra.android.TBLClassicUnit
import com.cyratra.android.TBLTemplateJS

/**
 * A unit of the SDK as JS knows it: under its hash code, with the last resize JS was told of and
 * whether the SDK opens organic items itself.
 */
class TBLRNTClassicUnit(val tblClassicUnit: TBLClassicUnit) {
  val hashCodeString: String = tblClassicUnit.hashCode().toString()
  var lastSerialHeightNumber = 0
  private var handleOrganicClicks = true

  val templateJS: TBLTemplateJS?
    get() = tblClassicUnit.templateJS

  fun shouldHandleOrganicClicks(): Boolean = handleOrganicClicks

  fun setShouldHandleOrganicClicks(shouldHandleOrganicClicks: Boolean) {
    handleOrganicClicks = shouldHandleOrganicClicks
  }

  fun fetchContent() = tblClassicUnit.fetchContent()
  fun reset() = tblClassicUnit.reset()
  fun refresh() = tblClassicUnit.refresh()
  fun updateContent() = tblClassicUnit.updateContent()
  fun clear() = tblClassicUnit.clear()
  fun setUserId(userId: String) = tblClassicUnit.setUserId(userId)
  fun setTag(tag: String) = tblClassicUnit.setTag(tag)
  fun setPageId(pageId: String) = tblClassicUnit.setPageId(pageId)
  fun setTargetType(targetType: String) = tblClassicUnit.setTargetType(targetType)
  fun setPublisherName(publisherName: String) = tblClassicUnit.setPublisherName(publisherName)
  fun setPageType(pageType: String) = tblClassicUnit.setPageType(pageType)
  fun setPageUrl(pageUrl: String) = tblClassicUnit.setPageUrl(pageUrl)
  fun setUnitExtraProperties(extraProperties: HashMap<String, String>) = tblClassicUnit.setUnitExtraProperties(extraProperties)
}
