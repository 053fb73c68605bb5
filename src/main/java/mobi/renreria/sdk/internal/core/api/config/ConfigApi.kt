/*
 * Declares a suspending call that takes a ConfigRequest and returns a Result typed by
 * ConfigResponse and String.
 */
package mobi.renreria.sdk.internal.core.api.config

import mobi.renreria.sdk.internal.common.Result

internal interface ConfigApi {
    suspend operator fun invoke(configRequest: ConfigRequest): Result<ConfigResponse, String>
}
