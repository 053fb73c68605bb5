/*
 * Converts between dp and px by density and rounds to the nearest int: 50 dp at density 2.75 is
 * 137.5, which becomes 138 px.
 */
package mobi.renreria.sdk.internal.common

import kotlin.math.roundToInt

fun dpToPx(dp: Int, density: Float): Int = (dp * density).roundToInt()

fun pxToDp(px: Int, density: Float): Int = (px / density).roundToInt()

@JvmName("intPxToDp")
fun Int.pxToDp(density: Float): Int = pxToDp(this, density)
