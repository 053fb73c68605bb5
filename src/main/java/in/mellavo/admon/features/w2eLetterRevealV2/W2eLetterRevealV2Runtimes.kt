package `in`.mellavo.admon.features.w2eLetterRevealV2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * minDiff and walletBalanceCap are never serialized and start at -1; the other fields start at 0.
 */
@Serializable
data class W2eLetterRevealV2Runtimes(
    @Transient
    var minDiff: Int = -1,
    @Transient
    var walletBalanceCap: Int = -1,
    @SerialName("mdp")
    var minDailyPuzzle: Int = 0,
    @SerialName("wlht")
    var w2eLetterHelpTimer: Int = 0,

    @SerialName("msc")
    var minScreenChanges: Int = 0,
    @SerialName("mwf")
    var minWordFails: Int = 0,
    @SerialName("mit")
    var minIdleTime: Int = 0,

    @SerialName("pops")
    var puzzleOpenSwitch: Int = 0,
    @SerialName("psc")
    var puzzleSurfacingCap: Int = 0,
    @SerialName("pgc")
    var puzzleGrantCap: Int = 0,
    @SerialName("dgc")
    var dailyGrantCap: Int = 0,

    @SerialName("spl")
    var spawnLogic: Int = 0,

    @SerialName("pus")
    var popupSwitch: Int = 0,
    @SerialName("cbs")
    var closeButtonSwitch: Int = 0,

    // The values the model parses from its private runtimes.
    var usePlacement: Int = 0,
    var w2eProbabilityForLetterDetection: Int = 0,
    var w2eProbabilityForLetterOutPuzzleReveal: Int = 0,
    var w2eValueForLetterOutPuzzleReveal: Int = 0,
    var w2eValueForLetterDetection: Int = 0,
    var w2eValueForImageOutPuzzleReveal: Int = 0,
    var w2eProbabilityToRevealNextInImageW2e: Int = 0,
    var coolDownAfterAbandonment: Int = 0,
    var coolDownToRewardj: Int = 0,
    var coolDownToRewardk: Int = 0,
    var coolDownToRewardl: Int = 0,
    var coolDownToRewardm: Int = 0,
    var randomIntRange: Int = 0,
    var randNByM: Int = 0,
)
