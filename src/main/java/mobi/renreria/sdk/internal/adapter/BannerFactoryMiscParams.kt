/*
 * Carries one flag that banner factories receive beside their main arguments.
 */
package mobi.renreria.sdk.internal.adapter

class BannerFactoryMiscParams(val enforceRenreriaImpressionVerification: Boolean)
