package mobi.renreria.sdk.internal.common

import java.util.Date

fun utcNowEpochMillis(): Long = System.currentTimeMillis()

/** The ILRD timestamp form, in UTC. */
fun Long.formatToILRDDateTime(): String =
    AppServiceLocator.createSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(Date(this))
