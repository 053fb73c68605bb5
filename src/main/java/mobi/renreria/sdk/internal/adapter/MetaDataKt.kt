/*
 * Factory function named after MetaData that wraps the version in a MetaDataImpl.
 */
@file:JvmName("MetaDataKt")

package mobi.renreria.sdk.internal.adapter

fun MetaData(sdkVersion: String): MetaData = MetaDataImpl(sdkVersion)
