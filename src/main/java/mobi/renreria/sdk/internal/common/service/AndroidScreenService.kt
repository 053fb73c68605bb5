/*
 * Reads the real display size and density for the given activity and returns them in pixels and
 * dp.
 */
package mobi.renreria.sdk.internal.common.service

import android.app.Activity
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import androidx.core.content.ContextCompat
import mobi.renreria.sdk.internal.common.pxToDp

internal class AndroidScreenService(
    private val activity: Activity,
) : ScreenService {

    override suspend fun invoke(): ScreenData {
        val displayMetrics = DisplayMetrics()
        // API 30 and above read the activity's own display, and older versions use the window
        // manager's default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val display: Display? = activity.display
            // If no display is found, the metrics keep their default values and the result reports
            // those.
            display?.getRealMetrics(displayMetrics)
        } else {
            ContextCompat.getSystemService(activity, WindowManager::class.java)
                ?.defaultDisplay?.getRealMetrics(displayMetrics)
        }
        return ScreenData(
            width = displayMetrics.widthPixels,
            height = displayMetrics.heightPixels,
            widthDp = displayMetrics.widthPixels.pxToDp(displayMetrics.density),
            heightDp = displayMetrics.heightPixels.pxToDp(displayMetrics.density),
            densityDpi = displayMetrics.densityDpi,
            densityScaled = displayMetrics.density,
        )
    }
}
