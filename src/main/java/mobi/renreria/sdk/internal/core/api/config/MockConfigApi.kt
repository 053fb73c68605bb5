package mobi.renreria.sdk.internal.core.api.config

import kotlinx.serialization.json.Json
import mobi.renreria.sdk.internal.common.Result

/**
 * For testing purposes only!
 */
@Suppress("ClassName")
internal object MockConfigApi : ConfigApi {

    override suspend operator fun invoke(configRequest: ConfigRequest): Result<ConfigResponse, String> {
        // Lenient parsing that ignores unknown keys lets a pasted server response decode even when
        // it has fields this class lacks.
        val json = Json {
            isLenient = true
            ignoreUnknownKeys = true
        }
        // A string that fails to parse throws here rather than returning a failure Result.
        return Result.Success(json.decodeFromString<ConfigResponse>(MOCK_CONFIG_RESPONSE_JSON))
    }

    // for mock testing of the SDK, paste a config response JSON here
    private const val MOCK_CONFIG_RESPONSE_JSON = """
        YOUR CONFIG JSON STRING HERE...
    """

}
