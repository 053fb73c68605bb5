package mobi.renreria.sdk.internal.core.ad

import mobi.renreria.sdk.internal.core.reporting.AdPlacement

/** The network name the publisher is told for an ad. */
internal fun Ad2.createAd(): String = AdNetworkUtils.networkName(this)

/** The network of an ad as reported events name it. */
internal fun Ad2.AdNetwork2.toNetworkType(): AdPlacement.ReportMeta = when (this) {
    is Ad2.AdNetwork2.AdNetworkVersion -> AdPlacement.ReportMeta.ReportMetaNetwork(network, sdkVersion)
    is Ad2.AdNetwork2.AdNetworkSdkInfo -> AdPlacement.ReportMeta.ReportingNetworkInfo(network, sdkVersion)
}
