package `in`.mellavo.admon.multiMediation

import `in`.mellavo.admon.multiMediation.placementController.interstitialController.InterstitialCachingRuntimes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 4: the interstitial caching runtime sets pick the user's variant and check their buckets. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CachingRuntimesTest {
    // fields: variants : minDiffs : units : init s : buckets : floor mult : admob fix : show mult :
    // reload caps : reload flag : reload cpm : destroy mult : immediate : preload thresholds :
    // preload max : preload destroy : retry_decrease : admob fix preload
    private val set2 = "2_3:0_3:IT_1_IT_2:20:1_3:1.2@0.8:1.5_1.1:0.7:2_1:1:0.5:0.6:0:1@2:1_2:0.3:2_0.25:1.2_1.0"

    @Test
    fun firstMatchingVariantSetIsApplied() {
        val rt = InterstitialCachingRuntimes()
        assertTrue(rt.loadRuntimes("1:9_9:X:5:1:1:1:1:1:1:1:1:1:1:1:1:1:1#$set2", 3))
        assertEquals(listOf("IT", "1", "IT", "2"), rt.adUnitsToInit)
        assertEquals(3, rt.nonPayerMinDiff)
        assertEquals(20, rt.timeToInitialize)
        assertEquals(listOf(1, 3), rt.adLoadedBucket)
        assertEquals(listOf("1.2", "0.8"), rt.bucketFloorMultiplier)
        assertTrue(rt.immediateRequestSwitch) // "0" turns it on
        assertEquals(2, rt.admobPreloadRuntimes.retryCountBeforeFloorDecrease)
        assertEquals(0.25, rt.admobPreloadRuntimes.floorDecreaseMultiplier, 0.0)
    }

    @Test
    fun bucketListsOfDifferentLengthsTurnTheFeatureOff() {
        val rt = InterstitialCachingRuntimes()
        assertFalse(rt.loadRuntimes(set2.replace(":2_1:1:", ":2:1:"), 2))
        // a user in no listed variant gets no caching either
        assertFalse(InterstitialCachingRuntimes().loadRuntimes(set2, 4))
    }
}
