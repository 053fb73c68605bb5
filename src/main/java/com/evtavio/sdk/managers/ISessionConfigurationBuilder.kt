/*
 * Declares one operation that builds a SessionConfiguration from a given Configuration.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.data.models.SessionConfiguration
import com.evtavio.sdk.data.responses.Configuration

interface ISessionConfigurationBuilder {
    fun createSessionConfiguration(configuration: Configuration): SessionConfiguration
}
