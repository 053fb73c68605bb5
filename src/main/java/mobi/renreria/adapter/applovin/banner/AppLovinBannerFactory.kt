/*
 * Builds AppLovin banners for the SDK and reports the adapter version from BuildConfig through
 * delegated MetaData. create returns a Failure with a message when AppLovinInitializer holds no
 * SDK instance, so initialize must have run first. Otherwise it wraps a new AppLovinBanner,
 * passing id as the zone id along with the misc flag that turns impression verification on.
 */
package mobi.renreria.adapter.applovin.banner

import android.app.Activity
import androidx.annotation.Keep
import mobi.renreria.adapter.applovin.core.AppLovinInitializer
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactory
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

@Keep
object AppLovinBannerFactory : BannerFactory, MetaData by MetaData(BuildConfig.APPLOVIN_VERSION) {
    override fun create(
        activity: Activity,
        bannerContainer: BannerContainer,
        refreshSeconds: Int?,
        id: String,
        dynamicIds: Map<String, String>,
        miscParams: BannerFactoryMiscParams,
        listener: BannerListener,
    ): Result<Banner, String> {
        // The instance is stored before AppLovin's own initialization callback fires, so a banner
        // can be created while that initialization is still pending.
        val applovinSdk = AppLovinInitializer.applovinSdkInstance
            ?: return Result.Failure("Applovin SDK has not been initialised")

        return Result.Success(
            AppLovinBanner(
                activity,
                bannerContainer,
                id,
                listener,
                applovinSdk,
                miscParams.enforceRenreriaImpressionVerification,
            ),
        )
    }
}
