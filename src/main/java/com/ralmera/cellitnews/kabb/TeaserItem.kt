package com.ralmera.cellitnews.kabb

/**
 * One widget row. storyStatus is "NEW", "UPDATED", another status, or null.
 */
data class TeaserItem(
    val title: String,
    val updatedDate: String,
    val storyStatus: String?,
    val imageUrl: String,
    val deeplinkUrl: String
)
