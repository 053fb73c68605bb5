/*
 * Records whether GDPR rules and COPPA rules apply, as two non-null booleans.
 */
package com.evtavio.sdk.data.responses

data class ResponseRegs(val gdprApplies: Boolean, val coppaApplies: Boolean)
