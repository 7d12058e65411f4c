// Stand-in for Google Mobile Ads' Ad Manager request (an ad service, not served here): it keeps
// what the builder was given, and shows it in toString.
package com.google.android.gms.ads.admanager

import android.os.Bundle

class AdManagerAdRequest private constructor(
    val customTargeting: Map<String, String>,
    val keywords: Set<String>,
    val categoryExclusions: List<String>,
    val contentUrl: String?,
    val publisherProvidedId: String?,
    val networkExtras: Map<String, Bundle>
) {
    /**
     * Unlike the Google Mobile Ads request, which does not print what it was built with, this stub
     * prints every field, with each extras bundle's keys sorted.
     */
    override fun toString() = "{targeting=$customTargeting, keywords=$keywords, " +
        "categoryExclusions=$categoryExclusions, contentUrl=$contentUrl, ppid=$publisherProvidedId, " +
        "extras=${networkExtras.mapValues { (_, b) -> b.keySet().sorted().associateWith { b.get(it) } }}}"

    class Builder {
        private val customTargeting = LinkedHashMap<String, String>()
        private val keywords = LinkedHashSet<String>()
        private val categoryExclusions = ArrayList<String>()
        private var contentUrl: String? = null
        private var publisherProvidedId: String? = null
        private val networkExtras = LinkedHashMap<String, Bundle>()

        fun addCustomTargeting(key: String, value: String) = apply { customTargeting[key] = value }

        fun addCustomTargeting(key: String, values: List<String>) = apply { customTargeting[key] = values.joinToString(",") }

        fun addKeyword(keyword: String) = apply { keywords.add(keyword) }

        fun addCategoryExclusion(category: String) = apply { categoryExclusions.add(category) }

        fun setContentUrl(url: String) = apply { contentUrl = url }

        fun setPublisherProvidedId(id: String) = apply { publisherProvidedId = id }

        fun addNetworkExtrasBundle(adapter: Class<*>, extras: Bundle) = apply { networkExtras[adapter.simpleName] = extras }

        fun build() = AdManagerAdRequest(
            customTargeting, keywords, categoryExclusions, contentUrl, publisherProvidedId, networkExtras
        )
    }
}
