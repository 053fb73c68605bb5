/*
 * Holds two mutable strings, gid and cli, with value-based equality.
 */
package co.mellavo.crux_sdk_android.configProvider

data class GlobalSettings(
    var gid: String,
    var cli: String
)
