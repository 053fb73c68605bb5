/*
 * Decides whether multi-mediation is on for the current user and which mediation codes are
 * eligible. loadRuntimesAndCheckEligible picks an experiment variant and fetches that variant's
 * runtime string. It then has loadRuntimes parse the string into this object's fields and checks
 * country, memory and user phase against them. getDefaultAdUnitName and isAdUnitMediationEligible
 * read the parsed mediation list. State lives in one lazily created shared instance, so readers
 * see the defaults until a successful parse replaces them, and values persist across later calls.
 */
package `in`.mellavo.admon.multiMediation

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.features.DataBaseHelper
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.Locale

class MultiMediationEligibility private constructor() {
    /**
     * Order matters: getDefaultAdUnitName takes its prefix from element 0. This default stands
     * until loadRuntimes replaces the list.
     */
    private var eligibleMediation = mutableListOf("AM", "MX")
    private var disabledCountries = mutableListOf<String>()
    /**
     * At -1 the memory check rejects no device reporting zero or more available memory.
     */
    private var minMemoryAvailable = -1
    /**
     * -1 turns the user-phase cutoff off.
     */
    private var userPhaseToTurnOffMultiMed = -1

    private var isMultiMediationEligible: Boolean = false
    private var eligibilityChecked: Boolean = false

    /**
     * These three are set only from the sixth runtime field, and each is true only for an exact
     * "1".
     */
    var bannerVarOverrideWithMultiMed: Boolean = false
    var interVarOverrideWithMultiMed: Boolean = false
    var w2eVarOverrideWithMultiMed: Boolean = false

    /**
     * 0 means the control group, and 1 to 3 select the runtime key. It is written on every call to
     * loadRuntimesAndCheckEligible.
     */
    var multiMedExpVariant: Int = 0

    /**
     * Returns the cached result once eligibilityChecked is set. Otherwise it reads the stored
     * setting, where only the exact string "1" counts as enabled.
     */
    fun checkIsMultiMediationEnabled(): Boolean {
        if (eligibilityChecked) {
            return isMultiMediationEligible
        }
        isMultiMediationEligible = DataBaseHelper.getFromSettings("multi_mediation_flag") == "1"
        return isMultiMediationEligible
    }

    /**
     * The prefix is the first eligible code if it is AM, LP or MX in any case, written in upper
     * case; otherwise it stays "AM". For example, the list ["mx", "AM"] with typeOfAd 2 gives
     * "MXBN0". Unknown types or an exception return "".
     */
    fun getDefaultAdUnitName(typeOfAd: Int): String {
        try {
            var adName = "AM"
            if (eligibleMediation.isNotEmpty()) {
                when (eligibleMediation[0].uppercase(Locale.ROOT)) {
                    "AM" -> adName = "AM"
                    "LP" -> adName = "LP"
                    "MX" -> adName = "MX"
                }
            }
            if (typeOfAd == 1) {
                return adName + "IT0"
            } else if (typeOfAd == 2) {
                return adName + "BN0"
            } else if (typeOfAd == 3) {
                return adName + "RV0"
            } else if (typeOfAd == 4) {
                return adName + "AO0"
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return ""
    }

    /**
     * Hands out the live list. loadRuntimes assigns a new list, so a reference taken earlier does
     * not see later parses.
     */
    fun getEligibleMediationList(): MutableList<String> {
        return eligibleMediation
    }
    /**
     * The explicit JVM name stops this property's getter clashing with getEligibleMediationList
     * for Java callers.
     */
    @get:JvmName("eligibleMediationListValue")
    val eligibleMediationList: MutableList<String> get() = getEligibleMediationList()

    fun isAdUnitMediationEligible(adUnitName: String): Boolean {
        val mediationCode = MediationUtil.getMediationCodeForAdUnitName(adUnitName)
        // Only the unit's code is upper-cased, so list entries match only if they are stored in
        // upper case.
        return eligibleMediation.contains(mediationCode.uppercase(Locale.ROOT))
    }

    // Format: mediations:installSourceRules:disabledCountries:minMemory:offPhase:overrides
    fun loadRuntimes(runtimesString: String): Boolean {
        try {
            if (runtimesString.isBlank()) {
                return false
            }
            // Fewer than two colon-separated fields return false and leave every field as it was.
            // Example: "AM_MX:src1@0_30&0_7@MX_AM:in_br:2048:3:1_0_1".
            val runtimeArray = runtimesString.split(":")
            if (runtimeArray.size >= 2) {
                if (runtimeArray[0].isNotEmpty()) {
                    // An empty first field keeps the current list rather than clearing it.
                    eligibleMediation = runtimeArray[0].split("_").toMutableList()
                }
                Logger.d("mediation log: adsSdk: multiMediation: eligibility: default mediation list: $eligibleMediation")

                // This is its own try so that a bad rule, such as non-numeric day bounds, is only
                // logged. The later fields are still parsed.
                try {
                    //Assigning mediation according to install source
                    val userInstallSource = AdmonMediation.getInstance().admonConfig.userInstallSource
                    val userPayerStatus = AdmonMediation.getInstance().featureController.historicClient.userPayerStatus
                    val calenderDayForUser = AdmonMediation.getInstance().featureController.historicClient.calenderDayForUser
                    if (runtimeArray[1].isNotEmpty()) {
                        val installSourceList = runtimeArray[1].split("|").toMutableList()
                        for (currentSource in installSourceList) {
                            Logger.d("mediation log: adsSdk: multiMediation: eligibility: checking single source $currentSource")
                            val currentSourceArray = currentSource.split("@")
                            // A rule must be source@days@mediations; any other shape is skipped.
                            if (currentSourceArray.size != 3) {
                                continue
                            }
                            Logger.d("mediation log: adsSdk: multiMediation: eligibility: userInstallSource:$userInstallSource currentSource ${currentSourceArray[0]}")
                            if (currentSourceArray[0].lowercase(Locale.ROOT) == userInstallSource.lowercase(Locale.ROOT)) {
                                Logger.d("mediation log: adsSdk: multiMediation: eligibility: userInstallSource:$userInstallSource valid for $installSourceList")
                                val dayCondition = currentSourceArray[1].split("&")
                                if (dayCondition.size != 2) {
                                    continue
                                }
                                // Payers use the bounds before "&" and others the bounds after it,
                                // and both bounds are inclusive. In the example, a non-payer from
                                // src1 on day 5 passes 0_7, and the list becomes [MX, AM].
                                val minMaxDays = (if (userPayerStatus) dayCondition[0] else dayCondition[1]).split("_")
                                if (minMaxDays.size != 2 || calenderDayForUser < minMaxDays[0].toInt() || calenderDayForUser > minMaxDays[1].toInt()) {
                                    continue
                                }
                                Logger.d("mediation log: adsSdk: multiMediation: eligibility: userInstallSource: $installSourceList, All checks passed, assigning mediation list")
                                eligibleMediation = currentSourceArray[2].split("_").toMutableList()
                                // The first matching rule wins; later rules are ignored.
                                break
                            }
                        }
                    }
                } catch (e: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }

                // The remaining fields are optional. Each overwrites its field only when present
                // and non-empty, so values from an earlier call otherwise survive. The example
                // gives countries [in, br], memory 2048 and phase 3.
                if (runtimeArray.size >= 3) {
                    if (runtimeArray[2].isNotEmpty()) {
                        disabledCountries = runtimeArray[2].split("_").toMutableList()
                    }
                }
                if (runtimeArray.size >= 4) {
                    if (runtimeArray[3].isNotEmpty()) {
                        // A non-numeric value throws to the outer catch, which returns false.
                        // Fields assigned before it stay changed.
                        minMemoryAvailable = runtimeArray[3].toInt()
                    }
                }
                if (runtimeArray.size >= 5) {
                    if (runtimeArray[4].isNotEmpty()) {
                        userPhaseToTurnOffMultiMed = runtimeArray[4].toInt()
                    }
                }
                if (runtimeArray.size >= 6) {
                    if (runtimeArray[5].isNotEmpty()) {
                        val overrideList = runtimeArray[5].split("_")
                        // The overrides apply only with exactly three parts. "1_0_1" sets banner
                        // and w2e true and inter false.
                        if (overrideList.size == 3) {
                            bannerVarOverrideWithMultiMed = (overrideList[0] == "1")
                            interVarOverrideWithMultiMed = (overrideList[1] == "1")
                            w2eVarOverrideWithMultiMed = (overrideList[2] == "1")
                        }
                    }
                }
                Logger.d("mediation log: adsSdk: multiMediation: ELIGIBILITY: Final mediation list: $eligibleMediation")
                Logger.d("mediation log: adsSdk: multiMediation: ELIGIBILITY: disabled countries list: $disabledCountries")
                Logger.d("mediation log: adsSdk: multiMediation: ELIGIBILITY: minMemoryAvailable : $minMemoryAvailable")
                Logger.d("mediation log: adsSdk: multiMediation: ELIGIBILITY: multiMediationTurnOffPhase : $userPhaseToTurnOffMultiMed")
                Logger.d("mediation log: adsSdk: multiMediation: ELIGIBILITY: bannerVarOverrideWithMultiMed : $bannerVarOverrideWithMultiMed")
                Logger.d("mediation log: adsSdk: multiMediation: ELIGIBILITY: interVarOverrideWithMultiMed : $interVarOverrideWithMultiMed")
                Logger.d("mediation log: adsSdk: multiMediation: ELIGIBILITY: w2eVarOverrideWithMultiMed : $w2eVarOverrideWithMultiMed")
                // Returning true here means the string was parsed, not that the user is eligible.
                return true
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }

    fun loadRuntimesAndCheckEligible() : Boolean {
        try {
            // The experiment key depends on whether this is a dt build.
            multiMedExpVariant =
                if (AdmonMediation.getInstance().admonConfig.isDtBuild) {
                    AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_multi_mediation_dt_v2")
                } else {
                    AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_multi_mediation_v2")
                }
            if (multiMedExpVariant == 0) {
                Logger.d("mediation log: adsSdk: multiMediation: eligibility: user in control, returning..")
                return false
            }
            // Variants other than 1 to 3 give an empty runtime, which returns false just below.
            val runtime: String =
                when (multiMedExpVariant) {
                    1 -> {
                        AdmonMediation.getInstance().admonConfig.getRuntime("admon_multimed_var1")
                    }
                    2 -> {
                        AdmonMediation.getInstance().admonConfig.getRuntime("admon_multimed_var2")
                    }
                    3 -> {
                        AdmonMediation.getInstance().admonConfig.getRuntime("admon_multimed_var3")
                    }
                    else -> {
                        ""
                    }
                }

            Logger.d(
                "mediation log: adsSdk: multiMediation: eligibility: " +
                        "runtime string is: $runtime"
            )

            if (runtime.isEmpty()) return false
            val isLoadSuccess = loadRuntimes(runtime)
            if (!isLoadSuccess) {
                Logger.d("mediation log: adsSdk: multiMediation: eligibility: load runtime failure, returning..")
                return false
            }
            val userCountry = AdmonMediation.getInstance().admonConfig.userCountry
            Logger.d("mediation log: adsSdk: multiMediation: eligibility: checking country: ${
                userCountry.lowercase(Locale.ROOT)
            }, memoryAvailable: ${AdmonMediation.getInstance().admonConfig.availableMemory}")
            // The country is compared in lower case. A "-1" entry disables this block list, so
            // with [in, br] a user whose country is "IN" is rejected.
            if (!disabledCountries.contains("-1") && disabledCountries.contains(AdmonMediation.getInstance().admonConfig.userCountry.lowercase(Locale.ROOT))) {
                Logger.d("mediation log: adsSdk: multiMediation: eligibility: user belongs to disabled countries, returning..")
                return false
            }
            // A "1" entry limits eligibility to "us", so with ["1"] a user whose country is "GB"
            // is rejected.
            if (disabledCountries.contains("1") && AdmonMediation.getInstance().admonConfig.userCountry.lowercase(Locale.ROOT) != "us") {
                Logger.d("mediation log: adsSdk: multiMediation: eligibility: only US country eligible, user not present in US.")
                return false
            }
            // This rejects the user when the parsed minimum is above the reported available
            // memory. With 2048 required and 1500 available, the result is false.
            if (minMemoryAvailable > AdmonMediation.getInstance().admonConfig.availableMemory) {
                Logger.d("mediation log: adsSdk: multiMediation: eligibility: available memory is less than minEligible memory")
                return false
            }

            // A missing or blank phase setting skips this check. A non-numeric phase throws and
            // ends in false, and a phase of 4 against a cutoff of 3 turns multi-mediation off.
            val userPhase = DataBaseHelper.getFromSettings("limited_ad_type_user_phase")
            if (userPhase != null) {
                if (userPhase.isNotBlank()) {
                    if (userPhaseToTurnOffMultiMed != -1 && (userPhase).toInt() >= userPhaseToTurnOffMultiMed) {
                        Logger.d("mediation log: adsSdk: multiMediation: eligibility: user phase for limited adTypes greater than $userPhaseToTurnOffMultiMed")
                        return false
                    }
                }
            }
            Logger.d("mediation log: adsSdk: multiMediation: eligibility: All checks passed, MultiMediation Enabled.")
            return true
        } catch (e: Exception) {
            // Any exception during the checks makes the user ineligible.
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }


    companion object {
        /**
         * Created on the first getInstance call and then reused, so every caller shares the parsed
         * runtime state.
         */
        private var multiMediationEligibility: MultiMediationEligibility? = null

        fun getInstance(): MultiMediationEligibility {
            if (multiMediationEligibility == null) {
                multiMediationEligibility = MultiMediationEligibility()
            }
            return multiMediationEligibility!!
        }

        /**
         * The explicit JVM name stops this property's getter clashing with getInstance for Java
         * callers.
         */
        @get:JvmName("instance")
        val instance: MultiMediationEligibility get() = getInstance()
    }
}
