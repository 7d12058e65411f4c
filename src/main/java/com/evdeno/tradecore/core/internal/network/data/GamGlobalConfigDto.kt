/*
 * Moshi parses the config's GAM section into this; it has no fields.
 */
package com.evdeno.tradecore.core.internal.network.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class GamGlobalConfigDto
