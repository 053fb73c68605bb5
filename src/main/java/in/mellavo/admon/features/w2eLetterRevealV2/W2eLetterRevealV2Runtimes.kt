package `in`.mellavo.admon.features.w2eLetterRevealV2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * minDiff and walletBalanceCap are never serialized and start at -1; every other field lacks a
 * default, so decoding fails when its short key is missing.
 */
@Serializable
data class W2eLetterRevealV2Runtimes(
    @Transient
    var minDiff: Int = -1,
    @Transient
    var walletBalanceCap: Int = -1,
    @SerialName("mdp")
    var minDailyPuzzle: Int,
    @SerialName("wlht")
    var w2eLetterHelpTimer: Int,

    @SerialName("msc")
    var minScreenChanges: Int,
    @SerialName("mwf")
    var minWordFails: Int,
    @SerialName("mit")
    var minIdleTime: Int,

    @SerialName("pops")
    var puzzleOpenSwitch: Int,
    @SerialName("psc")
    var puzzleSurfacingCap: Int,
    @SerialName("pgc")
    var puzzleGrantCap: Int,
    @SerialName("dgc")
    var dailyGrantCap: Int,

    @SerialName("spl")
    var spawnLogic: Int,

    @SerialName("pus")
    var popupSwitch: Int,
    @SerialName("cbs")
    var closeButtonSwitch: Int,
)
