/*
 * Ranks VAST resources, media files and companion ads so the preferred one sorts first. Resources
 * get a fixed rank by type. Media files and companions are compared pair by pair on several
 * criteria. Each criterion works out a signed difference from the target for both sides, and
 * compareCoefficients turns the two differences into win flags. Each side's wins are counted, and
 * the comparator puts the side with more points first. Scores are worked out afresh on every
 * comparison, and no state is kept between calls.
 */
package mobi.renreria.sdk.internal.vast

import kotlin.math.abs
import mobi.renreria.sdk.internal.vast.model.LinearCreative
import mobi.renreria.sdk.internal.vast.model.VastAdEntry
import mobi.renreria.sdk.internal.vast.model.VastMediaFile
import mobi.renreria.sdk.internal.vast.model.VastResource

// Orders resources by descending cmpValue, static resources first
private val resourceRankComparator: Comparator<VastResource> = Comparator { vr1, vr2 ->
    vr2.cmpValue().compareTo(vr1.cmpValue())
}
/**
 * Delegates to resourceRankComparator on each file's resource, so media files are ordered by
 * resource type alone.
 */
private val creativeRankComparator: Comparator<VastMediaFile> = Comparator { k1, k2 ->
    resourceRankComparator.compare(k1.resource, k2.resource)
}

/**
 * Returns the same stateless instance on every call.
 */
fun getCreativeRankComparator() = creativeRankComparator

fun getResourceRankComparator() = resourceRankComparator

// Orders the better-scoring companion first
fun getCompanionComparator(targetWidthPx: Int?, targetHeightPx: Int?): Comparator<VastAdEntry> =
    Comparator { c1, c2 ->
        val (c1Score, c2Score) = compareCompanions(c1, c2, targetWidthPx, targetHeightPx)
        // The operands are swapped so the higher score sorts first. Equal scores return 0, so tied
        // companions keep their relative order under a stable sort.
        c2Score.compareTo(c1Score)
    }

// Orders the better-scoring media file first
fun getMediaFileComparator(
    targetFileSizeInMegabytes: Double,
    adDurationMillis: Long?,
    targetWidthPx: Int?,
    targetHeightPx: Int?
): Comparator<LinearCreative> =
    Comparator { mf1, mf2 ->
        val (mf1Score, mf2Score) =
            compareMediaFiles(mf1, mf2, targetFileSizeInMegabytes, adDurationMillis, targetWidthPx, targetHeightPx)
        // Scores range from 0 to 3, one point per criterion, and equal scores compare as 0.
        mf2Score.compareTo(mf1Score)
    }

/**
 * Both sides can win the same criterion. A null difference loses to any non-null one, and if both
 * are null neither side scores.
 */
private fun compareCoefficients(mf1Coef: Double?, mf2Coef: Double?): Pair<Boolean, Boolean> {
    return if (mf1Coef != null && mf2Coef != null) {
        // Equal values both win. Equal magnitudes with opposite signs, such as -2.0 against 2.0,
        // favour the negative side, which is below the target.
        if (mf1Coef == mf2Coef) true to true
        else if (abs(mf1Coef) == abs(mf2Coef)) {
            (mf1Coef < 0) to (mf2Coef < 0)
        } else {
            // Otherwise the smaller magnitude wins: 1.5 against -3.0 gives (true, false).
            if (abs(mf1Coef) < abs(mf2Coef)) true to false else false to true
        }
    } else if (mf1Coef != null) {
        true to false
    } else if (mf2Coef != null) {
        false to true
    } else {
        false to false
    }
}

/**
 * Returns independent flags rather than a winner: both sides score if both have a static resource,
 * and an empty resource list gives false.
 */
private fun compareByAvailableVastResources(c1: VastAdEntry, c2: VastAdEntry): Pair<Boolean, Boolean> {
    val hasStaticResource: (VastResource) -> Boolean = { it is VastResource.StaticResource }
    val c1HasStatic = c1.resources.any(hasStaticResource)
    val c2HasStatic = c2.resources.any(hasStaticResource)
    return c1HasStatic to c2HasStatic
}

/**
 * The when has no else branch, so it compiles only while every VastResource subtype has a rank
 * here.
 */
private fun VastResource.cmpValue(): Int {
    return when (this) {
        is VastResource.StaticResource -> 3
        is VastResource.IFrameResource -> 2
        is VastResource.HtmlResource -> 1
    }
}

/**
 * Returns null if any of the four dimensions is null or zero, which also keeps the divisions below
 * from dividing by zero.
 */
private fun aspectRatioDiff(widthPx: Int?, heightPx: Int?, targetWidthPx: Int?, targetHeightPx: Int?): Double? {
    return if (widthPx != null && widthPx != 0 && heightPx != null && heightPx != 0 &&
        targetWidthPx != null && targetWidthPx != 0 && targetHeightPx != null && targetHeightPx != 0
    ) {
        val mediaFileAspectRatio = widthPx.toDouble() / heightPx
        val targetAspectRatio = targetWidthPx.toDouble() / targetHeightPx
        // Example: 640x480 against a 1920x1080 target gives 1.333 - 1.778 ≈ -0.444. A negative
        // value means narrower than the target.
        mediaFileAspectRatio - targetAspectRatio
    } else null
}

/**
 * Uses the same null rules as aspectRatioDiff. Example: 640x360 against a 1280x720 target gives
 * 230400 - 921600 = -691200.
 */
private fun pixelAreaDiff(widthPx: Int?, heightPx: Int?, targetWidthPx: Int?, targetHeightPx: Int?): Double? {
    return if (widthPx != null && widthPx != 0 && heightPx != null && heightPx != 0 &&
        targetWidthPx != null && targetWidthPx != 0 && targetHeightPx != null && targetHeightPx != 0
    ) {
        (widthPx.toDouble() * heightPx) - (targetWidthPx.toDouble() * targetHeightPx)
    } else null
}

private fun mediaFileBitrateDiff(
    mediaFile: LinearCreative,
    targetFileSizeInMegabytes: Double,
    adDurationMillis: Long?
): Double? {
    val mediaFileBitrate = mediaFileBitrate(mediaFile, adDurationMillis)
    // A missing estimate stays null, so this file loses the bitrate criterion to any file that has
    // an estimate.
    return mediaFileBitrate?.let { it - targetFileSizeInMegabytes }
}

private fun mediaFileBitrate(mediaFile: LinearCreative, adDurationMillis: Long?): Double? {
    // The average bitrate is used if present. Otherwise the mean of max and min is used, but only
    // if both exist. Example: bitrate 2048 over 30000 ms gives 2048 / 8192 * 30 = 7.5, which is
    // then compared with targetFileSizeInMegabytes.
    return if (adDurationMillis == null) null else {
        //prefer average bitrate, fall back to computing it from max & min bitrate
        return (mediaFile.bitrate?.toDouble() ?: (mediaFile.maxBitrate?.let { maxVal -> mediaFile.minBitrate?.let { minVal -> (maxVal + minVal) / 2.0 } }))
            ?.let { (it / 8_192) * (adDurationMillis.toDouble() / 1000) }
        //1kbps    = 1 000bits/s
        //1kB/s    = (8 x 1 024)bits/s

    }
}

private fun compareMediaFileArea(
    mf1: LinearCreative,
    mf2: LinearCreative,
    targetWidthPx: Int?,
    targetHeightPx: Int?
): Pair<Boolean, Boolean> {
    val mf1AreaDiff = pixelAreaDiff(mf1.widthPx, mf1.heightPx, targetWidthPx, targetHeightPx)
    val mf2AreaDiff = pixelAreaDiff(mf2.widthPx, mf2.heightPx, targetWidthPx, targetHeightPx)
    return compareCoefficients(mf1AreaDiff, mf2AreaDiff)
}

private fun compareCreativeArea(
    c1: VastAdEntry,
    c2: VastAdEntry,
    targetWidthPx: Int?,
    targetHeightPx: Int?
): Pair<Boolean, Boolean> {
    val c1AreaDiff = pixelAreaDiff(c1.widthPx, c1.heightPx, targetWidthPx, targetHeightPx)
    val c2AreaDiff = pixelAreaDiff(c2.widthPx, c2.heightPx, targetWidthPx, targetHeightPx)
    return compareCoefficients(c1AreaDiff, c2AreaDiff)
}

private fun compareMediaFileBitrate(
    mf1: LinearCreative,
    mf2: LinearCreative,
    targetFileSizeInMegabytes: Double,
    adDurationMillis: Long?
): Pair<Boolean, Boolean> {
    val mf1BitrateDiff = mediaFileBitrateDiff(mf1, targetFileSizeInMegabytes, adDurationMillis)
    val mf2BitrateDiff = mediaFileBitrateDiff(mf2, targetFileSizeInMegabytes, adDurationMillis)
    return compareCoefficients(mf1BitrateDiff, mf2BitrateDiff)
}

private fun compareMediaFileAspectRatio(
    mf1: LinearCreative,
    mf2: LinearCreative,
    targetWidthPx: Int?,
    targetHeightPx: Int?
): Pair<Boolean, Boolean> {
    val mf1AspectDiff = aspectRatioDiff(mf1.widthPx, mf1.heightPx, targetWidthPx, targetHeightPx)
    val mf2AspectDiff = aspectRatioDiff(mf2.widthPx, mf2.heightPx, targetWidthPx, targetHeightPx)
    return compareCoefficients(mf1AspectDiff, mf2AspectDiff)
}

private fun compareCreativeAspectRatio(
    c1: VastAdEntry,
    c2: VastAdEntry,
    targetWidthPx: Int?,
    targetHeightPx: Int?
): Pair<Boolean, Boolean> {
    val c1AspectDiff = aspectRatioDiff(c1.widthPx, c1.heightPx, targetWidthPx, targetHeightPx)
    val c2AspectDiff = aspectRatioDiff(c2.widthPx, c2.heightPx, targetWidthPx, targetHeightPx)
    return compareCoefficients(c1AspectDiff, c2AspectDiff)
}

private fun compareMediaFiles(
    mf1: LinearCreative,
    mf2: LinearCreative,
    targetFileSizeInMegabytes: Double,
    adDurationMillis: Long? = null,
    targetWidthPx: Int? = null,
    targetHeightPx: Int? = null
): Pair<Int, Int> {
    var mf1Score = 0
    var mf2Score = 0
    // Each criterion can add at most one point to each side, and both sides can gain a point in
    // the same round.
    val incScoreIfWon: (Pair<Boolean, Boolean>) -> Unit = { result ->
        if (result.first) mf1Score++
        if (result.second) mf2Score++
    }

    // The order of criteria does not change the totals, because every criterion is scored
    // independently.
    incScoreIfWon(compareMediaFileArea(mf1, mf2, targetWidthPx, targetHeightPx))
    incScoreIfWon(compareMediaFileAspectRatio(mf1, mf2, targetWidthPx, targetHeightPx))
    incScoreIfWon(compareMediaFileBitrate(mf1, mf2, targetFileSizeInMegabytes, adDurationMillis))

    // Example: if mf1 wins on area and ties on aspect ratio while mf2 wins on bitrate, the result
    // is 2 to 2.
    return mf1Score to mf2Score
}


private fun compareCompanions(
    c1: VastAdEntry,
    c2: VastAdEntry,
    targetWidthPx: Int? = null,
    targetHeightPx: Int? = null
): Pair<Int, Int> {
    var c1Score = 0
    var c2Score = 0

    // Uses the same per-criterion scoring as compareMediaFiles, but with the presence of a static
    // resource in place of bitrate.
    val incScoreIfWon: (Pair<Boolean, Boolean>) -> Unit = { result ->
        if (result.first) c1Score++
        if (result.second) c2Score++
    }

    // Companions are sized from their own width and height, under the same null and zero rules as
    // media files.
    incScoreIfWon(compareCreativeArea(c1, c2, targetWidthPx, targetHeightPx))
    incScoreIfWon(compareCreativeAspectRatio(c1, c2, targetWidthPx, targetHeightPx))
    //A companion with a static resource scores a point
    incScoreIfWon(compareByAvailableVastResources(c1, c2))
    // Scores range from 0 to 3. getCompanionComparator reverses them so the higher one comes
    // first.
    return c1Score to c2Score
}
