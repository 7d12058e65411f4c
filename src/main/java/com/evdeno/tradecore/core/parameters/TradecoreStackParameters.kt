package com.evdeno.tradecore.core.parameters

/**
 * Parameters for one ad network's whole stack; each plugin reads the kind it knows.
 */
interface TradecoreStackParameters
