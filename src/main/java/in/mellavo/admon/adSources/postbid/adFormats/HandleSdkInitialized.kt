/*
 * Passes the initialized SDK's type on to networkInitSuccess.
 */
package `in`.mellavo.admon.adSources.postbid.adFormats

internal suspend fun PbAdModel.handleSdkInitialized(
    sdkType: String
) {
    networkInitSuccess(sdkType)
}
