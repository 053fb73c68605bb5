/*
 * Reads the app's package name and version name from the package manager and keeps the first
 * successful result.
 */
package mobi.renreria.sdk.internal.common.service

import android.content.Context

internal class AppInfoServiceImpl(private val context: Context) : AppInfoService {

    private var appInfo: AppInfo? = null

    override suspend operator fun invoke(): AppInfo {
        // Only a successful lookup is cached, so a failure returns empty values and the next call
        // tries again.
        return appInfo ?: runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).run {
                AppInfo(
                    name = packageName,
                    version = versionName.orEmpty(),
                ).also { this@AppInfoServiceImpl.appInfo = it }
            }
        }.getOrNull() ?: AppInfo("", "")
    }
}
