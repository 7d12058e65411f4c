package com.evdeno.tradecore.core.parameters

/**
 * Per-load parameters for one ad network; each plugin reads the kind it knows.
 */
interface TradecoreZoneParameters
