package mobi.renreria.sdk.internal.adapter

/** What the user clicked; networks that don't tell report Unknown. */
enum class ClickType(val value: Int) {
    Unknown(0), Ad(1), Companion(2)
}
