package mobi.renreria.sdk.internal.adapter

/** Facts about an adapter's network SDK, shown in reports. */
interface MetaData {
    val sdkVersion: String
}
