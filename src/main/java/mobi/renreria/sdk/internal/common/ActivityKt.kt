/*
 * Hides the status and navigation bars of an activity for immersive display, using the insets
 * controller on newer platforms and visibility flags on older ones.
 */
@file:JvmName("ActivityKt")

package mobi.renreria.sdk.internal.common

import android.app.Activity
import android.os.Build
import android.view.View
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

fun Activity.hideSystemUI() {
 val window = this.window
 val decorView = window.decorView
 // On API 30 and later, a swipe shows the bars transiently and they hide again afterwards.
 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
  WindowCompat.setDecorFitsSystemWindows(this.window, false)
  WindowInsetsControllerCompat(
   this.window,
   this.window.decorView,
  ).let { controller ->
   controller.hide(WindowInsetsCompat.Type.systemBars())
   controller.systemBarsBehavior =
    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
  }
 } else {
  // Before API 30, immersive sticky keeps the bars hidden after a swipe reveals them.
  @Suppress("DEPRECATION")
  decorView.systemUiVisibility = (
   View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
     or View.SYSTEM_UI_FLAG_FULLSCREEN
     or
     View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
   )
 }
}
