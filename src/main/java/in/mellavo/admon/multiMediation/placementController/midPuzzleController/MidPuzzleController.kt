/*
 * Declares three mid-puzzle methods that take a puzzle type and timing strings; every body is
 * empty, so calling them has no effect.
 */
package `in`.mellavo.admon.multiMediation.placementController.midPuzzleController

class MidPuzzleController {
    fun sendMidPuzzleAdAvailableTracking(
        puzzleType:String,
        userCooldownTime:String,
        puzzleClearTime:String) {

    }

    fun sendMidPuzzleAdGameViewRequestTracking(puzzleType:String) {

    }

    fun setMidPuzzleEligible() {

    }

}
