/*
 * Gives repositories the SafeCall wrappers through inheritance.
 */
package com.evtavio.sdk.data.repository

import com.evtavio.sdk.data.network.apis.SafeCall

internal abstract class BaseRepository : SafeCall
