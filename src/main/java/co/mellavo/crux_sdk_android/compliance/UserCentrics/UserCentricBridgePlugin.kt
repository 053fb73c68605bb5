package co.mellavo.crux_sdk_android.compliance.UserCentrics

import android.app.Activity
import android.content.Context

import co.mellavo.crux_sdk_android.compliance.ComplianceConstants
import co.mellavo.crux_sdk_android.utils.UtilLogger

import com.usercentrics.sdk.Usercentrics
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.mediation.data.UsercentricsMediation

import java.util.LinkedHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlin.reflect.KFunction

class UserCentricBridgePlugin
{
    companion object{
        var Log = UtilLogger()
    }

    /***
     * Call when you need to collect user consent
     * @param onUserResponse a callback that returns true/ false if the user agreed to the functionalconsent.
     ***/
    private fun collectConsent(context: Context, onUserResponse: KFunction<Unit>)
    {
        showFirstLayer(context, onUserResponse)
    }

    /***
     * Call at the app startup with usercentric key to initialize consent manager
     * @param options the usercentric options set at the time of initialization
     * @param onInitialised a callback that returns if the initialisation was successful and also whether consent collection is required or not
     ***/
    private fun initialiseUC(
        context: Context,
        options: UsercentricsOptions,
        onInitialised: (success: Boolean, consentRequired: Boolean) -> Unit)
    {
        // initialize must come before isReady. Both failure paths report (false, false), so
        // consentRequired is false whenever success is false.
        try{
            Usercentrics.initialize(context, options)

            Usercentrics.isReady({
                onInitialised(true, it.shouldCollectConsent)
            },
                {
                    Log.error(null,"Initialise Usercentric error : ")
                    onInitialised(false, false)
                })
        }catch (e: Exception) {
            Log.error(null,"Exception in initialiseUC : " + e.message, e)
            onInitialised(false, false)
        }
    }

    fun getTcString(): String
    {
        // Waits up to 2 s for the getTCFData callback; after a timeout or an exception the empty
        // string is returned.
        var tcString = ""
        try {
            val answered = CountDownLatch(1)
            Usercentrics.instance.getTCFData {
                tcString = it.tcString
                answered.countDown()
            }
            answered.await(2, TimeUnit.SECONDS)

        }catch (e: Exception) {
            Log.error(null,"Exception in getTcString : " + e.message, e)
        }

        return tcString
    }

    fun getUcSettings() : Map<String,String>
    {
        // The map keeps insertion order. An exception part way through returns only the keys
        // filled so far, possibly none.
        val response = LinkedHashMap<String, String>()

        try{
            val settings = Usercentrics.instance.cmpData

            response["controllerId"] = Usercentrics.instance.controllerId

            response["settingsId"] = settings.settings.settingsId
            response["userCountryCode"] = settings.userLocation.countryCode
            response["userRegionCode"] = settings.userLocation.regionCode
            response["variant"] = settings.activeVariant.name
            response["version"] = settings.settings.version
        }catch (e: Exception) {
            Log.error(null,"Exception in getUcSettings : " + e.message, e)
        }
        return response
    }

    /***
     * Call to pass the required information for Usercentrics
     * @param onTCStringResponse a callback that returns the tcstring of the consent
     ***/
    fun setGetTCStringCallback(onTCStringResponse: KFunction<Unit>)
    {
        // onTCStringResponse is invoked reflectively with one String, so its function must take
        // exactly one String parameter or call throws.
        try {
            Usercentrics.instance.getTCFData { result ->
                onTCStringResponse.call(result.tcString)
            }
        }catch (e: Exception) {
            Log.error(null,"Exception in setGetTCStringCallback : " + e.message, e)
        }
    }

    /***
     * Call to initialise Usercentrics with a ruleset id
     * @param onInitialised a callback that returns if the initialisation was successful and also whether consent collection is required or not
     ***/
    fun initialiseWithRuleSetId(context: Context,ruleSetId: String,
                                onInitialised: (success: Boolean, consentRequired: Boolean) -> Unit)
    {
        val options = UsercentricsOptions(loggerLevel = ComplianceConstants.USERCENTRIC_LOG, ruleSetId = ruleSetId, consentMediation = true)
        // The template id comes from ComplianceConstants.load. Without an earlier load the control
        // value is used.
        UsercentricsMediation.setFirebaseTemplateId(ComplianceConstants.MARKETING_DPS)
        initialiseUC(context, options, onInitialised)
    }

    /***
     * Call to initialise Usercentrics with a settings id
     * @param onInitialised a callback that returns if the initialisation was successful and also whether consent collection is required or not
     ***/
    fun initialiseWithSettingId(context: Context,settingsId: String,
                                onInitialised: (success: Boolean, consentRequired: Boolean) -> Unit)
    {
        val options = UsercentricsOptions(settingsId = settingsId, loggerLevel = ComplianceConstants.USERCENTRIC_LOG, consentMediation = true)
        UsercentricsMediation.setFirebaseTemplateId(ComplianceConstants.MARKETING_DPS)
        initialiseUC(context, options, onInitialised)
    }
    /***
     * Call to check if user consent is required or not
     * @param activity activity used to show the consent UI
     * @param onUserResponse a callback that returns true/ false if the user agreed to the functionalconsent.
     ***/
    fun showCMPIfNeeded(
        activity: Activity,
        onUserResponse: KFunction<Unit>,
        applyConsents: (List<UsercentricsServiceConsent>) -> Unit)
    {
        try {
            Usercentrics.isReady({ status ->
                Log.debug(null,"received UserCentrics.shouldCollectConsent : " + status.shouldCollectConsent)
                // When consent must be collected, the first layer is shown and applyConsents is
                // not called. Otherwise the stored consents go to applyConsents and no UI appears.
                if (status.shouldCollectConsent)
                {
                    collectConsent(activity, onUserResponse)
                }
                else
                {
                    applyConsents(status.consents)
                    Log.debug(null,"received consents : " + status.consents)
                }
            }, {
                // On error only a log is written: neither onUserResponse nor applyConsents is
                // called.
                Log.debug(null,"received Error : " + it)

            })
        }catch (e: Exception) {
            Log.error(null,"Exception in showCMPIfNeeded : " + e.message, e)
        }
    }

    /***
     * Call to show first-level, second-level UI by userCentric
     * @param onUserResponse a 'lambda' function returns (true/false) if the user selected the feature selected
     ***/
    fun showFirstLayer(context: Context, onUserResponse: KFunction<Unit>)
    {
        try {
            Usercentrics.isReady({

                Log.debug(null,"Show First Layer"+ it.shouldCollectConsent)
                if (it.shouldCollectConsent) {
                    // context must be an Activity, because the cast below throws otherwise.
                    // onUserResponse is called reflectively with one Boolean, so it must take
                    // exactly one Boolean parameter.
                    UsercentricsViewModel(context).showFirstLayer(
                        activity = context as Activity,
                        onAcceptAllServices = {
                            onUserResponse.call(true)
                        },
                        onDeniedAllServices = {
                            onUserResponse.call(false)
                        },
                        onSave = { onSavedServices, _, _ ->
                            var lastEnabled = false

                            onSavedServices.forEach {
                                // Only a saved service named AppLovinAdapter.LEGAL_BASIS_TEXT with
                                // consent gives true. Other services are ignored, and an empty
                                // list gives false.
                                if (it.name == AppLovinAdapter.LEGAL_BASIS_TEXT && it.consentStatus)
                                    lastEnabled = true
                            }

                            onUserResponse.call(lastEnabled)
                        }
                    )

                }else
                {
                    // With no consent to collect, this reports true without showing UI.
                    // showSecondLayer reports false in the same case.
                    onUserResponse.call(true)
                }
            }, {

                // onUserResponse is not called on error, so callers receive no answer.
                Log.debug(null,"Show First Layer Error : " + it)
            })
        }catch (e: Exception) {
            Log.error(null,"Exception in showFirstLayer : " + e.message, e)
        }
    }

    /***
     * Call to show first-level, second-level UI by userCentric
     * @param onUserResponse a 'lambda' function returns (true/false) if the user selected the feature selected
     ***/
    fun showSecondLayer(context: Context, onUserResponse: KFunction<Unit>)
    {
        try {
            Usercentrics.isReady({

                Log.debug(null,"ShowSecondLayer : "+ it.shouldCollectConsent)
                if (it.shouldCollectConsent)
                {
                    // Leaving with back counts as a refusal and reports false, like deny all.
                    UsercentricsViewModel(context).showSecondLayer(context as Activity,
                        onAcceptAllServices = {
                            onUserResponse.call(true)
                        },
                        onDeniedAllServices = {

                            onUserResponse.call(false)

                        },
                        onSave = { onSavedServices, _, _ ->
                            var lastEnabled = false

                            onSavedServices.forEach {
                                if (it.name == AppLovinAdapter.LEGAL_BASIS_TEXT && it.consentStatus)
                                    lastEnabled = true
                            }

                            onUserResponse.call(lastEnabled)

                        },
                        onBack = {
                            onUserResponse.call(false)
                        }
                    )

                }
                else
                {
                    // With no consent to collect, this reports false without showing UI.
                    onUserResponse.call(false)
                }

            }, {

                Log.debug(null,"ShowSecondLayer : Error - " + it )
            })
        }catch (e: Exception) {
            Log.error(null,"Exception in showSecondLayer : " + e.message, e)
        }

    }
}
