/*
 * Groups a custom user with its list of attribute strings.
 */
package com.evtavio.sdk.data.requests

internal data class DeveloperData(val customUser: CustomUser, val attributes: List<String>)
