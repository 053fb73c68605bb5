package mobi.renreria.sdk.internal.ui

import android.view.View

/** Small view transitions. */
object ViewEffects {
    /** Fades the view in. */
    fun show(view: View) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(300).start()
    }
}
