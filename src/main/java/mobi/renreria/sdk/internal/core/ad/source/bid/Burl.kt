package mobi.renreria.sdk.internal.core.ad.source.bid

import mobi.renreria.sdk.internal.common.AppServiceLocator

/** Tells the auction that the won bid was shown: a GET to its burl, retried until sent. */
internal fun notifyBurl(burl: String?) {
    if (burl.isNullOrBlank()) return
    AppServiceLocator.persistentHttpRequest.send(burl)
}
