/*
 * Works out where and how large the Odeeo ad icon appears and applies that to an SDK ad unit.
 * setLogoPosition first has updateLogoPosition fill the shared position, offset and size fields,
 * then copies them onto the ad unit, so the two steps must run in that order. The fields depend on
 * the game id, a position type and whether the device is a tablet. Only gid 11 gets placement by
 * type; any other gid puts the icon top-left with no offset.
 */
package `in`.mellavo.admon.audio.odeeo

import android.content.res.Resources
import android.os.Build

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.util.Logger

import io.odeeo.sdk.AdPosition
import io.odeeo.sdk.AdUnit

import kotlin.math.max

object OdeeoGamePosition {
    /**
     * Stays null until the first updateLogoPosition call; every branch of that call assigns it.
     */
    private var position: AdPosition.IconPosition? = null
    private var xOffset: Int = 0
    private var yOffset: Int = 0
    private var size: Int = 0

    /**
     * Writes the shared fields rather than returning values, so it has to run before they are
     * read.
     */
    private fun updateLogoPosition(gid: Int, positionType: Int) {
        val isTablet = AdmonMediation.instance.admonConfig.isTablet
        val deviceHeight = AdmonMediation.instance.admonConfig.deviceHeight
        val deviceWidth = AdmonMediation.instance.admonConfig.deviceWidth

        when (gid) {
            11 -> {
                xOffset = 0
                when (positionType) {
                    10 -> {
                        position = AdPosition.IconPosition.BottomRight
                        // Phone example for type 10: with no cutout, extraBottom is 0, max(10, 15)
                        // is 15, and the offset is 35. With a 60 px bottom inset at density 3.0,
                        // extraBottom is 20 dp, max(30, 15) is 30, and the offset is 50.
                        yOffset = if (isTablet) {
                            45
                        } else {
                            // keep the icon above the bottom display cutout
                            var extraBottom = 0
                            try {
                                // Display cutouts are only queried from Android Q on; older
                                // versions, or an exception, leave extraBottom at 0.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    val cutout = AndroidData.context!!.windowManager.defaultDisplay.cutout
                                    val displayMetrics = Resources.getSystem().displayMetrics
                                    if (null == cutout) {
                                        extraBottom = 0
                                    } else {
                                        // Divides the bottom safe inset in pixels by the system
                                        // density to get dp, rounded to the nearest whole number.
                                        extraBottom = Math.round(cutout.safeInsetBottom / displayMetrics.density)
                                    }
                                }
                            } catch (e: Exception) {
                                Logger.d("mediation log: adsSdk: audioads:  error while setting position for audio ads")
                            }

                            20 + max(extraBottom + 10, 15)
                        }
                    }
                    2 -> {
                        position = AdPosition.IconPosition.CenterLeft
                        yOffset = if (isTablet) {
                            60
                        } else {
                            15
                        }
                    }
                    else -> {
                        // Any position type other than 10 or 2 lands at center right, with the
                        // same offsets as center left.
                        position = AdPosition.IconPosition.CenterRight
                        yOffset = if (isTablet) {
                            60
                        } else {
                            15
                        }
                    }
                }
            }
            else -> {
                position = AdPosition.IconPosition.TopLeft
                xOffset = 0
                yOffset = 0
            }
        }

        // Icon size depends only on the tablet flag, whatever the gid or position type.
        size = if (isTablet) { 90 } else { 70 }
    }

    /**
     * Applies whatever the preceding updateLogoPosition call produced; position has been assigned
     * by then, so the non-null assertion holds.
     */
    fun setLogoPosition(adUnit: AdUnit, gid: Int, positionType: Int) {
        updateLogoPosition(gid, positionType)
        adUnit.setIconPosition(position!!, xOffset, yOffset)
        adUnit.setIconSize(size)
    }
}
