package mobi.renreria.sdk.internal.core.ad

import mobi.renreria.sdk.internal.core.reporting.AdPlacement

/** The network name the publisher is told for an ad. */
internal fun Ad.networkName(): String = AdNetworkUtils.networkName(this)

/** The network of an ad as reported events name it. */
internal fun Ad.Network.toNetworkType(): AdPlacement.ReportMeta = when (this) {
    is Ad.Network.AdNetworkVersion -> AdPlacement.ReportMeta.ReportMetaNetwork(network, sdkVersion)
    is Ad.Network.AdNetworkSdkInfo -> AdPlacement.ReportMeta.ReportingNetworkInfo(network, sdkVersion)
}
