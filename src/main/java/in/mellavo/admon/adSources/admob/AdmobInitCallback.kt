/*
 * Reports AdMob SDK readiness to the decision maker by calling onMediationSdkInitialized(5) once
 * initialization completes.
 */
package `in`.mellavo.admon.adSources.admob

import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker

class AdmobInitCallback(private val decisionMaker : MultiMediationDecisionMaker) : MediationInitCallback {
    override fun onInitialized() {
        decisionMaker.onMediationSdkInitialized(5)
    }
}
