/*
 * Plain MetaData that holds only the given SDK version string.
 */
package mobi.renreria.sdk.internal.adapter

internal class MetaDataImpl(override val sdkVersion: String) : MetaData
