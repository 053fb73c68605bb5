/*
 * Supplies the ip value from Renreria's config, read on each call.
 */
package mobi.renreria.sdk.publisher

private object RewardedInterstitialIp : () -> String {
  override fun invoke(): String =
    Renreria.config.ip
}
