/*
 * A concrete CompanionBanner that adds the banner's HTML or image content, while every inherited
 * property stays mutable and nullable.
 */
package com.evtavio.sdk.data.models

import android.graphics.Bitmap
import com.evtavio.sdk.data.enums.InternalBannerSize

internal class EvtavioCompanionBanner(
    override var bannerSize: InternalBannerSize?,
    val content: BannerContent,
    override var image: Bitmap?,
    override var backupBanner: Boolean?,
    override var clickThroughUrl: String?
) : CompanionBanner
