package mobi.renreria.sdk.internal.core.api.config

import kotlinx.serialization.Serializable
import mobi.renreria.sdk.internal.core.ortb.model.ConnectionType
import mobi.renreria.sdk.internal.core.ortb.model.ConnectionTypeSerializer

/**
 * Serialized with kotlinx.serialization, so each property name becomes a wire key and renaming one
 * changes the request format. connection goes through ConnectionTypeSerializer rather than the
 * default encoding.
 */
@Serializable
internal class ConfigRequest(
    /**
     * Device application bundle identifier (package name).
     */
    val bundle: String,
    /**
     * Device operating system name.
     */
    val os: String,
    /**
     * Device operating system version.
     */
    val osVersion: String,
    /**
     * Device model number.
     */
    val model: String,
    /**
     * Device manufacturer.
     */
    val vendor: String,
    /**
     * Device connection type.
     */
    @Serializable(with = ConnectionTypeSerializer::class)
    val connection: ConnectionType,
    /**
     * Device random, resettable, identifier.
     */
    val ifa: String,
    /**
     * User limit ad tracking setting.
     */
    val lmt: Boolean,
    /**
     * SDK version number.
     */
    val sdkVersion: String
)
