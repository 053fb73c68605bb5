/*
 * Detects a click from raw touch events: a down followed by an up fires the callback once, and the
 * touch is never consumed.
 */
package mobi.renreria.sdk.internal.common

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

internal class OnClickOnTouchCompat(private val onClick: () -> Unit) : View.OnTouchListener {

    private var clickStarted = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> clickStarted = true
            // An up without a preceding down is ignored.
            MotionEvent.ACTION_UP -> if (clickStarted) {
                clickStarted = false
                onClick()
            }
        }
        // Returning false lets the view still process every event itself.
        return false
    }
}
