/*
 * Keeps the process-wide support managers in one registry filled by init. init must run before any
 * property is read, since reading an unset lateinit property throws.
 */
package com.evdeno.tradecore.core.internal

import android.content.Context
import com.evdeno.tradecore.core.support.AdvertisingIdManager
import com.evdeno.tradecore.core.support.BackgroundManager
import com.evdeno.tradecore.core.support.NetworkClient
import com.evdeno.tradecore.core.support.StorageManager
import com.evdeno.tradecore.core.support.UserConsentManager
import com.evdeno.tradecore.core.internal.config.ConfigManager
import com.evdeno.tradecore.core.internal.event.EventManager

internal object ManagersDI {

    var initialized: Boolean = false
        private set

    lateinit var info: InfoManager
    lateinit var userConsentManager: UserConsentManager
    lateinit var advertisingIdManager: AdvertisingIdManager
    lateinit var config: ConfigManager
    lateinit var event: EventManager
    lateinit var background: BackgroundManager
    lateinit var storage: StorageManager
    lateinit var network: NetworkClient

    fun init(context: Context) {
        // Later calls, even with another context, keep the first set of managers.
        if (initialized) return

        info = InfoManager(context)
        userConsentManager = UserConsentManager(context)
        advertisingIdManager = AdvertisingIdManager(context)
        storage = StorageManager(context)
        network = NetworkClient()
        // Order matters: network is built before the event and config managers that take it, and
        // the event and advertising id managers are built before the background manager.
        event = EventManager(network, context)
        config = ConfigManager(storage, network)
        background = BackgroundManager(context, event, advertisingIdManager)

        initialized = true
    }

}
