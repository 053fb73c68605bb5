/*
 * Gates in-app data sharing behind a remote "iads" feature flag and the "admon_iads" experiment
 * variant, then builds an IadsModel from the runtime string that the variant selects. initialize
 * must finish successfully before onAppPause or updateNetworksData do anything; until then both
 * return early. The initial adjustment values for the two network helpers are computed before
 * either gate, so they run even when the feature is off or in control.
 */
package `in`.mellavo.admon.features.inAppDataSharing

import com.russhwolf.settings.Settings

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger

class Iads {

    /**
     * Set only after the runtimes parse, and it guards the iadsModel!! dereferences in onAppPause
     * and updateNetworksData.
     */
    private var isInitialized = false
    private var iadsModel: IadsModel? = null

    suspend fun initialize(
        client: HistoricClient,
        settings: Settings
    ) {
        Logger.d("mediation log: adsSdk: iads: Starting Initialization")

        // calculate the initial values for the data collected
        IadsInmobi.calculateInitialAdjustmentValues(client, settings)
        IadsVungle.calculateInitialAdjustmentValues(client, settings)

        // check the remote feature flag for iads
        if (AdmonMediation.instance.admonConfig.featureFlags["iads"] != true) {
            Logger.d("mediation log: adsSdk: iads: Feature not enabled in game, returning")
            return
        }

        // get the variant for the experiment admon_iads
        val variant = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_iads")
        if (variant == 0) {
            Logger.d("mediation log: adsSdk: iads: Feature in control, returning")
            return
        }

        // pick the runtimes according to the variant
        val runtimes = when (variant) {
            1 -> {
                AdmonMediation.instance.admonConfig.getRuntime("admon_iads_set1")
            }
            2 -> {
                AdmonMediation.instance.admonConfig.getRuntime("admon_iads_set2")
            }
            3 -> {
                AdmonMediation.instance.admonConfig.getRuntime("admon_iads_set3")
            }
            else -> {
                ""
            }
        }

        // load the runtimes
        iadsModel = IadsModel(client, settings)
        // A null model or a false result leaves isInitialized false, so every later call returns
        // early.
        val isRuntimesParsedSuccess = iadsModel?.loadRuntimes(runtimes) ?: false
        if (!isRuntimesParsedSuccess) {
            Logger.w("mediation log: adsSdk: iads: Runtimes not parsed correctly, returning")
            return
        }

        // only when the runtimes are parsed, iads is marked as initialized
        isInitialized = true
        Logger.d("mediation log: adsSdk: iads: initialization success.")
    }

    fun onAppPause() {
        if (!isInitialized) {
            return
        }

        iadsModel!!.onAppPause()
    }

    fun updateNetworksData() {
        if (!isInitialized) {
            return
        }

        // The update runs on an IO coroutine, so this method returns before the network data has
        // been updated.
        CoroutineManager.launchIO {
            Logger.d("mediation log: adsSdk: iads: calculating and updating network data now")
            iadsModel!!.updateNetworkData()
        }
    }

}
