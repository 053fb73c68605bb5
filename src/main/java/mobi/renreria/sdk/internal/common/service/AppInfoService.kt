package mobi.renreria.sdk.internal.common.service

/**
 * Access point to several props of current Android app.
 */
internal interface AppInfoService {

    /**
     * Returns current app's props.
     */
    suspend operator fun invoke(): AppInfo
}
