/*
 * Once the SDK reports it is initialized, this starts the MaxMediationAPS singleton and then
 * notifies the decision maker.
 */
package `in`.mellavo.admon.adSources.max

import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPS
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker

class MaxInitCallback(private val decisionMaker: MultiMediationDecisionMaker) {

    fun onInitialized(){
        MaxMediationAPS.getInstance().init()
        decisionMaker.onMediationSdkInitialized(1)
    }

}
