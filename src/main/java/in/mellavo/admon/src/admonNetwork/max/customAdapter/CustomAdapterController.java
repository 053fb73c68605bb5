package in.mellavo.admon.src.admonNetwork.max.customAdapter;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.AppIdConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.CustomAdapterConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.ExternalFlowWCConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.InternalFlowWCConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.downloadManager.CustomAdapterConfigDownloader;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.runtime.CustomAdapterRuntimes;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.userData.CustomAdapterUserData;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.model.MaxAdUnitIdData;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.model.PSPlacementIdData;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/*
Description: Max custom adapter controller. Used to manage the complex Custom adapter
Functionalities.
 */
public class CustomAdapterController
{

    private static CustomAdapterController instance;

    boolean consentGranted = false;
    private Activity activity = null;
    private CustomAdapterConfig customAdapterConfig;
    private final CustomAdapterRuntimes customAdapterRuntimes;
    private final CustomAdapterUserData customAdapterUserData;
    /**
     * This is keyed by MAX ad-unit id and holds the placements requested so far plus that unit's
     * request record. An entry is replaced by an empty one after its request tracking is fired.
     */
    private final LinkedHashMap<String, Pair<List<PSPlacementIdData>, MaxAdUnitIdData>> adUnitIdToRequestData;
    /**
     * Counts exist per ad-unit id. An absent key reads as a count of 0.
     */
    private final HashMap<String, Integer> ecaAdUnitLoadCount = new HashMap<> ();

    private CustomAdapterController() {
        customAdapterRuntimes = new CustomAdapterRuntimes();
        customAdapterUserData = new CustomAdapterUserData();
        adUnitIdToRequestData = new LinkedHashMap<>();
    }


    /**
     * These stay at -1 until loadCustomAdapterData runs. setCustomAdapterConfig reads them, so a
     * config set before that call is built with -1 for every ad type.
     */
    int userBnVariant = -1;
    int userItVariant = -1;
    int userVideoVariant = -1;

    //***********************************************
    //METHODS TO MANAGE THE PS CUSTOM ADAPTER LOGIC
    //***********************************************

    /*
    Description: Static method to return the same instance of custom
    adapter controller
     */
    public static CustomAdapterController getInstance ()
    {
        // The instance is created on first call and the same object is returned afterwards.
        if (instance == null)
        {
            instance = new CustomAdapterController();
        }
        return instance;
    }//end of instance method

    /*
    Description: Sends a ps custom adapter tracking counter without any flow or sampling checks
     */
    public static void sendCustomAdapterTracking
    (
        String adType,
        String event,
        String label1,
        String label2,
        String label3,
        String label4
    )
    {
        // Unlike sendPSCustomAdapterTracking, this always sends under the fixed
        // "ps_custom_adapter" connection. It applies no flow or sampling gate.
        Track.trackCounter("ps_custom_adapter", adType, event, label1, label2, label3, label4, "", "");
    }//end of sendCustomAdapterTracking method

    /*
    Description: This method setups up the custom adapter
     */
    public void loadCustomAdapterData
    (
        int configFileVersion,
        String configFileName,
        boolean shouldQueryUserData,
        int userBnVariant,
        int userItVariant,
        int userVideoVariant,
        boolean consentGiven,
        Activity activity
    )
    {
        try
        {
            // Consent and activity are stored first because the user data load, the file save and
            // the config load below all read getActivity().
            updateConsentStatus(consentGiven);
            setActivity(activity);

            // The variants are stored on the instance before anything else so that
            // setCustomAdapterConfig can use the same values.
            this.userBnVariant = userBnVariant;
            this.userItVariant = userItVariant;
            this.userVideoVariant = userVideoVariant;

            //Load the custom adapter runtime to be used by the user
            customAdapterRuntimes.loadCustomAdapterRuntimes(
                    userBnVariant,
                    userItVariant,
                    userVideoVariant
            );

            //Load custom adapter user data
            customAdapterUserData.loadCustomAdapterUserData(getActivity(), shouldQueryUserData);

            //set the flow logic to use for the user
            customAdapterUserData.setCustomAdapterFlowForBanners(
                    customAdapterRuntimes.getFlowToUseForBanners(userBnVariant)
            );
            // The flows are read from the runtimes, so this must follow loadCustomAdapterRuntimes.
            // Otherwise the flow would come from runtimes that are not loaded yet.
            customAdapterUserData.setCustomAdapterFlowForInterstitial(
                    customAdapterRuntimes.getFlowToUseForInterstitials(userItVariant)
            );
            customAdapterUserData.setCustomAdapterFlowForRewarded(
                    customAdapterRuntimes.getFlowToUseForRewarded(userVideoVariant)
            );

            //set the internal flow tracking sampling rate for the user
            customAdapterUserData.setInternalFlowSamplingRate(
                    customAdapterRuntimes.getInternalFlowTrackingSamplingRate("banner"),
                    "banner"
            );
            customAdapterUserData.setInternalFlowSamplingRate(
                    customAdapterRuntimes.getInternalFlowTrackingSamplingRate("interstitial"),
                    "interstitial"
            );
            customAdapterUserData.setInternalFlowSamplingRate(
                    customAdapterRuntimes.getInternalFlowTrackingSamplingRate("w2e"),
                    "w2e"
            );


            //set the external flow tracking sampling rate for the user
            customAdapterUserData.setExternalFlowSamplingRate(
                    customAdapterRuntimes.getExternalFlowTrackingSamplingRate("banner"),
                    "banner"
            );
            customAdapterUserData.setExternalFlowSamplingRate(
                    customAdapterRuntimes.getExternalFlowTrackingSamplingRate("interstitial"),
                    "interstitial"
            );
            customAdapterUserData.setExternalFlowSamplingRate(
                    customAdapterRuntimes.getExternalFlowTrackingSamplingRate("w2e"),
                    "w2e"
            );

            //Load the custom adapter config if the custom adapter user has an active flow logic
            if (isAnyFlowLogicRunningForUser())
            {
                //Save the custom adapter user Data to the file
                customAdapterUserData.saveCustomAdapterUserDataToFile(this.activity);

                CustomAdapterConfigDownloader.loadCustomAdapterConfigFromFile
                (
                    getActivity(),
                    configFileVersion,
                    configFileName
                );
            }

            //Start the external custom adapter fall if the user is part of any external flow logic
            if (isAnyExternalFlowLogicRunningForUser())
            {
                ExternalCustomAdapterController.getInstance().startExternalWaterFall();
            }
        }
        catch (Exception e)
        {
            //If an error was encountered while loading the custom adapter data
            //Print the error
            String error = "mediation log: max: customAdapter: loadCustomAdapterData: " +
                    "error in loading the custom adapter data: " + e;
            // The wrapped exception holds just the message string, not the original exception
            // object.
            Analytics.logException(new Exception(error));
        }

    }// end of loadCustomAdapterData method

    /*
    Description: This method is used by the parent sdk to notify the custom adapter when
    the app is backgrounded
     */
    public void onAppPause(Activity activity)
    {
        // Nothing is written when the user has no flow for any ad type. This matches the save
        // guard in loadCustomAdapterData.
        if (isAnyFlowLogicRunningForUser())
        {
            customAdapterUserData.saveCustomAdapterUserDataToFile(activity);
        }
    }//end of onAppPause method

    //*****************************************************************************************
    //RESPONSIBLE TO FETCH THE DEVICE SPECIFIC REQUIRED INFORMATION FOR THE CUSTOM ADAPTER
    //*****************************************************************************************

    /*
    Description: This method returns the list of internal flow config to be used by the
    custom adapter for interstitial ads.
     */
    private List<PlacementInfo> getIFAllInterstitialPlacementInfoForPSPlacementId
    (
        String psPlacementId
    )
    {
        //Perform checks
        if ((psPlacementId == null) || (psPlacementId.equals("")))
        {
            // An empty or null id, a non-internal flow for interstitials, or a missing config all
            // return null, the same result as "not configured".
            return null;
        }
        if (!isInternalFlowRunningForInterstitial())
        {
            return null;
        }

        InternalFlowWCConfig customAdapterInternalFlowWCConfig =
                getCustomAdapterInternalFlowWCConfig();
        if (customAdapterInternalFlowWCConfig == null)
        {
            return null;
        }
        Map<String, List<PlacementInfo>> interstitialConfig =
                customAdapterInternalFlowWCConfig.getInterstitialConfig();
        if (interstitialConfig == null)
        {
            return null;
        }

        //fetch value and return
        List<PlacementInfo> placementInfos =
                interstitialConfig.containsKey(psPlacementId) ?
                        interstitialConfig.get(psPlacementId) :
                        null;
        return placementInfos;
    }//end of getIFAllInterstitialPlacementInfoForPSPlacementId method

    /*
    Description: This method returns the appropriate internal flow config to be used by the
    custom adapter for banners
     */
    public PlacementInfo getIFBannerPlacementInfoForPSPlacementIdAndNetwork
    (
        String psPlacementId,
        String network
    )
    {
        //Perform checks
        if ((psPlacementId == null) || (psPlacementId.equals("")))
        {
            return null;
        }
        if ((network == null) || (network.equals("")))
        {
            return null;
        }
        if (!isInternalFlowRunningForBanners())
        {
            return null;
        }

        InternalFlowWCConfig customAdapterInternalFlowWCConfig =
                getCustomAdapterInternalFlowWCConfig();
        if (customAdapterInternalFlowWCConfig == null)
        {
            return null;
        }
        Map<String, List<PlacementInfo>> bannersConfig =
                customAdapterInternalFlowWCConfig.getBannerConfig();
        if (bannersConfig == null)
        {
            return null;
        }

        //fetch value and return
        List<PlacementInfo> placementInfoList =
                bannersConfig.containsKey(psPlacementId) ?
                        bannersConfig.get(psPlacementId) :
                        null;

        // The first entry whose network name matches exactly is returned. Entries with a null
        // network name are skipped, and later duplicates for the same network are never reached.
        if (placementInfoList == null || placementInfoList.size() == 0)
        {
            return null;
        }

        for (PlacementInfo placementInfo : placementInfoList)
        {
            if (placementInfo.getNetworkName() != null &&
                    placementInfo.getNetworkName().equals(network))
            {
                return placementInfo;
            }
        }
        return null;
    }//end of getIFBannerPlacementInfoForPSPlacementIdAndNetwork method

    /*
    Description: This method returns the appropriate internal flow config to be used by the
    custom adapter for interstitials
     */
    public PlacementInfo getIFInterstitialPlacementInfoForPSPlacementIdAndNetwork
    (
        String psPlacementId,
        String network
    )
    {
        //Perform checks
        if ((psPlacementId == null) || (psPlacementId.equals("")))
        {
            return null;
        }
        if ((network == null) || (network.equals("")))
        {
            return null;
        }
        if (!isInternalFlowRunningForInterstitial())
        {
            return null;
        }

        List<PlacementInfo>placementInfoList =
                getIFAllInterstitialPlacementInfoForPSPlacementId(psPlacementId);

        if (placementInfoList == null || placementInfoList.size() == 0)
        {
            return null;
        }

        for (PlacementInfo placementInfo : placementInfoList)
        {
            // Here null entries in the list are skipped as well as null network names. The first
            // exact match wins.
            if (placementInfo != null
                && placementInfo.getNetworkName() != null
                && placementInfo.getNetworkName().equals(network))
            {
                return placementInfo;
            }
        }
        return null;
    }//end of getIFInterstitialPlacementInfo method

    /*
    Description: This method returns the list of internal flow config to be used by the
    custom adapter for rewarded ads.
     */
    private List<PlacementInfo> getIFAllVideoPlacementInfoForPSPlacementId
    (
        String psPlacementId
    )
    {
        //Perform checks
        if ((psPlacementId == null) || (psPlacementId.equals("")))
        {
            return null;
        }
        if (!isInternalFlowRunningForRewarded())
        {
            return null;
        }

        InternalFlowWCConfig customAdapterInternalFlowWCConfig =
                getCustomAdapterInternalFlowWCConfig();
        if (customAdapterInternalFlowWCConfig == null)
        {
            return null;
        }
        Map<String, List<PlacementInfo>> videoConfig =
                customAdapterInternalFlowWCConfig.getVideoConfig();
        if (videoConfig == null)
        {
            return null;
        }

        //fetch value and return
        List<PlacementInfo> placementInfos =
                videoConfig.containsKey(psPlacementId) ?
                        videoConfig.get(psPlacementId) :
                        null;
        return placementInfos;
    }//end of getIFAllVideoPlacementInfoForPSPlacementId method

    /*
    Description: This method returns the appropriate internal flow config to be used by the
    custom adapter for rewarded videos
     */
    public PlacementInfo getIFVideoPlacementInfoForPSPlacementIdAndNetwork
    (
        String psPlacementId,
        String network
    )
    {
        //Perform checks
        if ((psPlacementId == null) || (psPlacementId.equals("")))
        {
            return null;
        }
        if ((network == null) || (network.equals("")))
        {
            return null;
        }
        if (!isInternalFlowRunningForRewarded())
        {
            return null;
        }

        List<PlacementInfo> placementInfoList =
                getIFAllVideoPlacementInfoForPSPlacementId(psPlacementId);

        if (placementInfoList == null || placementInfoList.size() == 0)
        {
            return null;
        }

        for (PlacementInfo placementInfo : placementInfoList)
        {
            // The first entry whose network name matches exactly is returned. A missing placement
            // or no match returns null.
            if (placementInfo.getNetworkName() != null &&
                    placementInfo.getNetworkName().equals(network))
            {
                return placementInfo;
            }
        }
        return null;
    }//end of getIFVideoPlacementInfo method

    /*
    Description: This method returns the list of ps placement id's for banners for which
    internal flow logic is running
     */
    private List<String> getIFBannerPSPlacementIds()
    {
        if (!isInternalFlowRunningForBanners())
        {
            return null;
        }

        InternalFlowWCConfig customAdapterInternalFlowWCConfig =
                getCustomAdapterInternalFlowWCConfig();
        if (customAdapterInternalFlowWCConfig == null)
        {
            return null;
        }
        Map<String, List<PlacementInfo>> bannerConfig =
                customAdapterInternalFlowWCConfig.getBannerConfig();
        if (bannerConfig == null)
        {
            return null;
        }

        //fetch value and return
        Set<String> keySet = bannerConfig.keySet();
        // This returns a copy of the key set, so changes to the list do not affect the config map.
        return new ArrayList<>(keySet);
    }//end of getIFBannerPSPlacementIds method

    /*
    Description: This method returns the list of ps placement id's for interstitial for which
    internal flow logic is running
     */
    private List<String> getIFInterstitialPSPlacementIds()
    {
        if (!isInternalFlowRunningForInterstitial())
        {
            return null;
        }

        InternalFlowWCConfig customAdapterInternalFlowWCConfig =
                getCustomAdapterInternalFlowWCConfig();
        if (customAdapterInternalFlowWCConfig == null)
        {
            return null;
        }
        Map<String, List<PlacementInfo>> interstitialConfig =
                customAdapterInternalFlowWCConfig.getInterstitialConfig();
        if (interstitialConfig == null)
        {
            return null;
        }

        //fetch value and return
        Set<String> keySet = interstitialConfig.keySet();
        // This returns a copy of the keys. It returns null, not an empty list, when the flow or
        // config is absent.
        return new ArrayList<>(keySet);
    }//end of getIFInterstitialPSPlacementIds method

    /*
    Description: This method returns the list of ps placement id's for rewarded ads for which
    internal flow logic is running
     */
    public List<String> getIFVideoPSPlacementIds()
    {
        if (!isInternalFlowRunningForRewarded())
        {
            return null;
        }

        InternalFlowWCConfig customAdapterInternalFlowWCConfig =
                getCustomAdapterInternalFlowWCConfig();
        if (customAdapterInternalFlowWCConfig == null)
        {
            return null;
        }
        Map<String, List<PlacementInfo>> videoConfig =
                customAdapterInternalFlowWCConfig.getVideoConfig();
        if (videoConfig == null)
        {
            return null;
        }

        //fetch value and return
        Set<String> keySet = videoConfig.keySet();
        // This returns a copy of the keys. It returns null when the rewarded flow is not internal
        // or no config is set.
        return new ArrayList<>(keySet);
    }//end of getIFVideoPSPlacementIds method


    /*
    Description: This method returns the ps custom adapter internal flow config for wc
     */
    private InternalFlowWCConfig getCustomAdapterInternalFlowWCConfig()
    {
        // This is null until setCustomAdapterConfig has been called.
        if (this.customAdapterConfig == null)
        {
            return null;
        }

        InternalFlowWCConfig internalFlowWCConfig =
                this.customAdapterConfig.getInternalFlowWCConfig();

        return internalFlowWCConfig;
    }//end of getCustomAdapterInternalFlowWCConfig method

    /*
    Description: This method returns the ps max app id config used for custom adapter
     */
    public AppIdConfig getCustomAdapterAppIdConfig()
    {
        if (this.customAdapterConfig == null)
        {
            return null;
        }

        AppIdConfig appIdConfig =
                this.customAdapterConfig.getAppIdConfig();

        return appIdConfig;
    }//end of getCustomAdapterAppIdConfig method

    /*
    Description: This method returns the custom adapter external flow config
     */
    public ExternalFlowWCConfig getCustomAdapterExternalFlowWCConfig ()
    {
        if (this.customAdapterConfig == null)
        {
            return null;
        }

        ExternalFlowWCConfig externalFlowWCConfig =
                this.customAdapterConfig.getExternalFlowWCConfig();

        return externalFlowWCConfig;
    }//end of getCustomAdapterExternalFlowWCConfig method

    /*
    Description: This method returns the custom adapter runtime used by the user
     */
    public CustomAdapterRuntimes getCustomAdapterRuntimes()
    {
        return customAdapterRuntimes;
    }//end of getCustomAdapterRuntimes method

    /*
    Description: This method returns the custom adapter user data
     */
    public CustomAdapterUserData getCustomAdapterUserData()
    {
        return customAdapterUserData;
    }//end of getCustomAdapterUserData method


    //******************************************
    //USED TO MANAGE VARIOUS CUSTOM ADAPTER FLOWS
    //*******************************************

    /*
    Description: This method returns if the custom adapter is running external flow for banners
     */
    public boolean isExternalFlowRunningForBanners()
    {
        String externalFlowLogicStr = "external_flow";
        String customAdapterFlowForBanners =
                customAdapterUserData.getCustomAdapterFlowForBanners();
        // Only the exact string "external_flow" counts as external. Any other value returns false.
        return customAdapterFlowForBanners.equals(externalFlowLogicStr);
    }//end of isExternalFlowRunningForBanners method

    /*
    Description: This method returns if the custom adapter is running external flow for Interstitial
     */
    public boolean isExternalFlowRunningForInterstitial()
    {
        String externalFlowLogicStr = "external_flow";
        String customAdapterFlowForInterstitial =
                customAdapterUserData.getCustomAdapterFlowForInterstitial();
        return customAdapterFlowForInterstitial.equals(externalFlowLogicStr);
    }//end of isExternalFlowRunningForInterstitial method

    /*
    Description: This method returns if the custom adapter is running external flow for
    Rewarded ads
     */
    public boolean isExternalFlowRunningForRewarded()
    {
        String externalFlowLogicStr = "external_flow";
        String customAdapterFlowForRewarded =
                customAdapterUserData.getCustomAdapterFlowForRewarded();
        return customAdapterFlowForRewarded.equals(externalFlowLogicStr);
    }//end of isExternalFlowRunningForRewarded method

    /*
    Description: This method returns if the user is part of any external flow
     */
    public boolean isAnyExternalFlowLogicRunningForUser()
    {
        boolean isExternalFlowRunningForBanners = isExternalFlowRunningForBanners();
        boolean isExternalFlowRunningForInterstitial = isExternalFlowRunningForInterstitial();
        boolean isExternalFlowRunningForRewarded = isExternalFlowRunningForRewarded();

        return isExternalFlowRunningForBanners
                || isExternalFlowRunningForInterstitial
                || isExternalFlowRunningForRewarded;
    }//end of isAnyExternalFlowRunningForUser method

    /*
    Description: This method returns if the custom adapter is running internal flow for banners
     */
    public boolean isInternalFlowRunningForBanners()
    {
        String internalFlowLogicStr = "internal_flow";
        String customAdapterFlowForBanners =
                customAdapterUserData.getCustomAdapterFlowForBanners();
        // Only the exact string "internal_flow" counts as internal. The flow value must be
        // non-null.
        return customAdapterFlowForBanners.equals(internalFlowLogicStr);
    }//end of isInternalFlowRunningForBanners method

    /*
   Description: This method returns if the custom adapter is running internal flow for Interstitial
    */
    public boolean isInternalFlowRunningForInterstitial()
    {
        String internalFlowLogicStr = "internal_flow";
        String customAdapterFlowForInterstitial =
                customAdapterUserData.getCustomAdapterFlowForInterstitial();
        return customAdapterFlowForInterstitial.equals(internalFlowLogicStr);
    }//end of isInternalFlowRunningForInterstitial method

    /*
    Description: This method returns if the custom adapter is running internal flow for Rewarded ads
     */
    public boolean isInternalFlowRunningForRewarded()
    {
        String internalFlowLogicStr = "internal_flow";
        String customAdapterFlowForRewarded =
                customAdapterUserData.getCustomAdapterFlowForRewarded();
        return customAdapterFlowForRewarded.equals(internalFlowLogicStr);
    }//end of isInternalFlowRunningForRewarded method

    /*
    Description: This method returns if the user is part of any internal flow
     */
    public boolean isAnyInternalFlowLogicRunningForUser()
    {
        boolean isInternalFlowRunningForBanners = isInternalFlowRunningForBanners();
        boolean isInternalFlowRunningForInterstitial = isInternalFlowRunningForInterstitial();
        boolean isInternalFlowRunningForRewarded = isInternalFlowRunningForRewarded();

        return isInternalFlowRunningForBanners
                || isInternalFlowRunningForInterstitial
                || isInternalFlowRunningForRewarded;
    }//end of isAnyInternalFlowRunningForUser method

    /*
    Description: This method returns if the user has any flow logic set for any ad type
     */
    public boolean isAnyFlowLogicRunningForUser()
    {
        // An empty string means no flow for that ad type. Any other non-empty value counts as
        // running, even one that is neither "internal_flow" nor "external_flow". The getters must
        // not return null, because equals is called on the result.
        String customAdapterFlowForBanners =
                customAdapterUserData.getCustomAdapterFlowForBanners();
        String customAdapterFlowForInterstitial =
                customAdapterUserData.getCustomAdapterFlowForInterstitial();
        String customAdapterFlowForRewarded =
                customAdapterUserData.getCustomAdapterFlowForRewarded();

        boolean isFlowRunningForBanners =
                !customAdapterFlowForBanners.equals("");
        boolean isFlowRunningForInterstitial =
                !customAdapterFlowForInterstitial.equals("");
        boolean isFlowRunningForRewarded =
                !customAdapterFlowForRewarded.equals("");

        return isFlowRunningForBanners
             || isFlowRunningForInterstitial
             || isFlowRunningForRewarded;
    }//end of isAnyFlowLogicRunningForUser method


    //******************************************
    //RESPONSIBLE TO KEEP TAB ON THE SERVER CONFIG
    //******************************************
    /*
    Description: This method sets the custom adapter server config to be used
     */
    public void setCustomAdapterConfig(JSONObject customAdapterConfig)
    {
        // The config is built with whatever variants are current at this moment. It is not rebuilt
        // when loadCustomAdapterData later changes them.
        this.customAdapterConfig = new CustomAdapterConfig
        (
            customAdapterConfig,
            userBnVariant,
            userItVariant,
            userVideoVariant
        );
    }//end of setCustomAdapterConfig method

    /*
 * Description: This method updates the instance Activity
 *
 */
    private void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    /*
    Description: This method returns if the custom adapter config is successfully loaded
     */
    public boolean getIsCustomAdapterConfigLoaded()
    {
        // This returns false until a config object exists, and then defers to that config's own
        // loaded flag.
        if (this.customAdapterConfig == null)
        {
            return false;
        }
        return this.customAdapterConfig.getIsCustomAdapterConfigLoaded();
    }//end of getCustomAdapterConfigLoaded method


    //******************************************
    //USED TO PROVIDE TRACKING FOR THE EVENTS
    //******************************************

    /*
    Description: This method is used to send the PS MAX custom adapter tracking
     */
    public void sendPSCustomAdapterTracking
    (
        String conn,
        String adType,
        String event,
        String label1,
        String label2,
        String label3,
        String label4
    )
    {
        // Only these three connection names can reach Track. Any other value is logged and
        // dropped.
        switch (conn)
        {
            case "ps_custom_adapter":
            case "ps_custom_adapter_external":
            case "ps_custom_adapter_internal":
                //fetch the adType to be used
                String customAdapterFlow = "";
                // The gate below uses the user's flow for this ad type, not the conn value. For
                // example, a "ps_custom_adapter_internal" event for a user on the external flow is
                // gated by the external sampling rate. An unknown adType leaves the flow as "", so
                // the event is dropped after the log.
                switch (adType)
                {
                    case "banner":
                        customAdapterFlow = customAdapterUserData.getCustomAdapterFlowForBanners();
                        break;

                    case "interstitial":
                        customAdapterFlow =
                                customAdapterUserData.getCustomAdapterFlowForInterstitial();
                        break;

                    case "w2e":
                        customAdapterFlow =
                                customAdapterUserData.getCustomAdapterFlowForRewarded();
                        break;

                    default:
                        String msg = "mediation log: max: customAdapter: sendPSCustomAdapterTracking: adType: no match case found for: " + adType;
                        Log.d("admon", msg);
                        break;
                }

                //Send the tracking for the given custom adapter flow only if the conditions are met
                if (customAdapterFlow.equals("internal_flow"))
                {
                    boolean shouldTrackInternalFlow = customAdapterUserData
                            .getShouldTrackInternalFlow(adType);
                    //Check if we should track this ad-type or not
                    //If not, then just return
                    if (!shouldTrackInternalFlow) { return; }
                }
                else if (customAdapterFlow.equals("external_flow"))
                {
                    boolean shouldTrackExternalFlow = customAdapterUserData
                            .getShouldTrackExternalFlow(adType);
                    //Check if we should track this ad-type or not
                    //If not, then just return
                    if (!shouldTrackExternalFlow) { return; }
                }
                else
                {
                    //No flow logic for this ad-type, so nothing is tracked
                    return;
                }
                break;

            default:
                String msg = "mediation log: max: customAdapter: sendPSCustomAdapterTracking: no match case found for: " + conn;
                Log.d("admon", msg);
                return;
        }

        Track.trackCounter(conn, adType, event, label1, label2, label3, label4, "", "");

    }//end of sendPSCustomAdapterTracking method


    //********************************************
    //TRACKING LOGIC FOR AD_UNIT ID'S TO PS PLACEMENT ID'S
    //********************************************

    /*
    Description: This method can be used to check if sequential loading is disabled for the
    internal flow logic of the given ad type
     */
    public boolean shouldDisableSequentialLoadingForInternalFlowLogic
    (
        String adType
    )
    {
        // An unknown adType leaves the flow empty, so the method returns false.
        String customAdapterFlow = "";
        switch (adType)
        {
            case "banner":
                customAdapterFlow = customAdapterUserData.getCustomAdapterFlowForBanners();
                break;

            case "interstitial":
                customAdapterFlow =
                        customAdapterUserData.getCustomAdapterFlowForInterstitial();
                break;

            case "w2e":
                customAdapterFlow =
                        customAdapterUserData.getCustomAdapterFlowForRewarded();
                break;

            default:
                break;
        }

        boolean returnValue = false;
        if (customAdapterFlow.equals("internal_flow"))
        {
            int sequentialLoading =
                    customAdapterRuntimes.getInternalFlowSequentialLoading(adType);
            // Sequential loading is disabled only when the runtime value is exactly 0. Any other
            // value, including a negative one, keeps it enabled, as does any flow other than
            // internal.
            if (sequentialLoading == 0)
            {
                returnValue = true;
            }
        }
        return returnValue;
    }//end of shouldDisableSequentialLoadingForInternalFlowLogic


    /*
    Description: This method can be used to update the ad-unit id to request data map
     */
    public void updateAdUnitIdToRequestDataMap
    (
        String maxAdUnitId,
        Pair<List<PSPlacementIdData>, MaxAdUnitIdData> psPlacementIdDataMaxAdUnitIdDataPair
    )
    {
        // This replaces any pair already stored for the ad unit without merging it.
        adUnitIdToRequestData.put(maxAdUnitId, psPlacementIdDataMaxAdUnitIdDataPair);
    }//end of updateAdUnitIdToRequestDataMap method

    /**
     * If the ad unit already has an entry, its list is reused and the new placement is appended to
     * it. The record therefore keeps its request id and loaded flag. The same placement id added
     * twice yields two entries.
     */
    public void updateAdUnitIdToRequestDataMap
    (
        String adType,
        String adUnitId,
        String psPlacementId
    )
    {
        try
        {
            //Check if the map has the entry for the adUnitId
            Pair<List<PSPlacementIdData>, MaxAdUnitIdData> requestDataForAdUnitId =
                    getRequestDataForAdUnitId(adUnitId);

            List<PSPlacementIdData> psPlacementIdData;
            MaxAdUnitIdData maxAdUnitIdData;

            //If the map has the data then use the same data, otherwise create new data
            if (requestDataForAdUnitId != null)
            {
                psPlacementIdData = requestDataForAdUnitId.first;
                maxAdUnitIdData = requestDataForAdUnitId.second;
            }
            else
            {
                psPlacementIdData = new ArrayList<>();
                // A new entry takes its request id from the user data's internal flow counter for
                // this ad type and ad unit. It always starts as not loaded.
                int internalRequestIdentifier = customAdapterUserData
                        .getInternalFlowRequestIdForAdType(adType, adUnitId);
                maxAdUnitIdData = new MaxAdUnitIdData(internalRequestIdentifier, false);
            }

            //Add the ps placement id name's data to the set
            PSPlacementIdData psData = new PSPlacementIdData(psPlacementId);
            psPlacementIdData.add(psData);

            //Update the map
            Pair<List<PSPlacementIdData>, MaxAdUnitIdData> currentData =
                    new Pair<>(psPlacementIdData, maxAdUnitIdData);
            // The pair is rebuilt around the same list and record, so the entry is overwritten
            // rather than added a second time. The LinkedHashMap keeps the ad unit's original
            // insertion position.
            updateAdUnitIdToRequestDataMap(adUnitId, currentData);

            Log.d("WordBliss", "mediation log: max: customAdapter: updateAdUnitIdToRequestDataMap: "
                    + maxAdUnitIdData.getRequestId() + " " + maxAdUnitIdData.isAdLoaded());
        }
        catch (Exception e)
        {
            String error = "mediation log: max: customAdapter: updateAdUnitIdToRequestDataMap: error: " + e;
            Analytics.logException(new Exception(error));
        }
    }//end of updateAdUnitIdToRequestDataMap method

    /*
    Description: This method returns the stored request data for the ad-unit id, or null if none
     */
    public Pair<List<PSPlacementIdData>, MaxAdUnitIdData> getRequestDataForAdUnitId
    (
        String maxAdUnitId
    )
    {
        // An absent key returns null. Callers treat null as "no request data yet" and build a
        // fresh entry.
        if (!adUnitIdToRequestData.containsKey(maxAdUnitId))
        {
            return null;
        }
        return adUnitIdToRequestData.get(maxAdUnitId);
    }// end of getRequestDataForAdUnitId method

    /*
    Description: This method will send the tracking for the internal flow logic
     */
    public void fireRequestTrackingForInternalFlowLogic(String adType, String adUnitId)
    {
        try
        {
            //fetch the data for the already stored request data
            Pair<List<PSPlacementIdData>, MaxAdUnitIdData> maxAdUnitData =
                    getRequestDataForAdUnitId(adUnitId);

            //Make checks
            if (maxAdUnitData == null) { return; }
            // An empty placement list returns before tracking, so nothing is sent and the request
            // id is not incremented. The stored entry is also left in place and keeps accumulating
            // placements.
            if (maxAdUnitData.first.size() == 0) { return; }
            if (maxAdUnitData.second == null) { return; }

            //Fire the tracking
            List<String> psPlacementIdName = new ArrayList<>();
            List<String> loadedAt = new ArrayList<>();
            List<String> requestedAt = new ArrayList<>();
            for (PSPlacementIdData psData : maxAdUnitData.first)
            {
                //If existing psData is null then just continue
                if (psData == null) { continue; }

                psPlacementIdName.add(psData.getPsPlacementId());

                //format the timestamp
                Formatter f = new Formatter(Locale.US);
                // Loaded placements are timed to their load time, and the rest to their
                // load-failure time. For example, requestAt 1000 ms and loadedAt 3250 ms give
                // "2.250".
                if (psData.isLoaded())
                {
                    double loadDurationSec =
                            (psData.getLoadedAt() - psData.getRequestAt()) / 1000.0;
                    f.format("%.3f", loadDurationSec);
                }
                else
                {
                    double loadDurationSec =
                            (psData.getLoadFailedAt() - psData.getRequestAt()) / 1000.0;
                    f.format("%.3f", loadDurationSec);
                }
                loadedAt.add(f.toString());
                f.close();
                requestedAt.add(Long.toString(psData.getRequestAt()));
            }

            String psPlacementIdNames = String.join("@", psPlacementIdName);
            String psLoadedAt = String.join("@", loadedAt);
            String psRequestedAt = String.join("@", requestedAt);

            // label4 has the form "requestId@adUnitId@adLoaded", for example "3@unitA@false".
            String swLabel4 = maxAdUnitData.second.getRequestId()
                            + "@" + adUnitId
                            + "@" + maxAdUnitData.second.isAdLoaded();

            // The request batch goes through sendPSCustomAdapterTracking, so the user's flow and
            // sampling rate for adType decide whether it is sent. The request id increment and the
            // map reset below run either way, even when the event is dropped there.
            sendPSCustomAdapterTracking(
                "ps_custom_adapter_internal",
                    adType,
                "request",
                    psPlacementIdNames,
                    psLoadedAt,
                    psRequestedAt,
                    swLabel4
            );

            //Update the internal flow request tracking counter
            customAdapterUserData.incInternalFlowRequestIdForAdType(adType, adUnitId);

            //Update the pair for the map
            updateAdUnitIdToRequestDataMap(
                adUnitId,
                new Pair<>(
                        new ArrayList<>(),
                        new MaxAdUnitIdData(
                                customAdapterUserData.getInternalFlowRequestIdForAdType(
                                        adType,
                                        adUnitId
                                ),
                                false
                        )
                )
            );
        }
        catch (Exception e)
        {
            String error = "mediation log: max: customAdapter: "
                    + "fireRequestTrackingForInternalFlowLogic: error: " + e;
            Analytics.logException(new Exception(error));
        }
    }//end of fireRequestTrackingForInternalFlowLogic

    //***************************************************************
    //LOGIC AND METHODS REQUIRED TO PROVIDE & STORE GOOGLE USER CONSENT AND DO NOT SELL STATUS
    //***************************************************************
    /*
    Description: This method returns the google user consent status
     */
    public Boolean getUserConsentStatus()
    {
        // This defaults to false until updateConsentStatus is called. The boolean field is boxed
        // on return.
        return consentGranted;
    }//end of getConsentStatus method

    /*
    Description: This method returns the status that if user is to be treated as
    a do not sell user
     */
    public Boolean getDoNotSellStatus()
    {
        // Do-not-sell is always the exact inverse of the consent flag.
        return !consentGranted;
    }// end of getIsUserDoNotSellStatus method

    /*
    Description: This method returns the is age restricted user status
     */
    public Boolean getIsAgeRestrictedUserStatus()
    {
        // The user is never reported as age-restricted.
        return false;
    }// end of getIsAgeRestrictedUserStatus method

    /*
    Description: This method returns the status of wether the user is using a tablet device
     */
    public boolean getIsTablet()
    {
        // This uses the stored activity, which is null until loadCustomAdapterData has run.
        return DeviceInfo.isTablet(getActivity());
    }//end of getIsTablet method

    /*
    Description: This method can be used to update the current consent status of the user
     */
    public void updateConsentStatus(boolean newConsentStatus)
    {
        this.consentGranted = newConsentStatus;
    }//end of updateUserConsentStatus method

    /*
    Description: This method returns the activity stored for the custom adapter
     */
    public Activity getActivity()
    {
        return this.activity;
    }//end of getActivity

    //***************************************************************
    //METHODS TO MANAGE THE AD-UNIT ID'S LOAD COUNT
    //***************************************************************

    /*
    Description: This method will reset the load count for the ad-unit to 0
     */
    public void resetLoadCountForAdUnit(String adUnitId)
    {
        try
        {
            // The key is removed rather than set to 0. Both read back as 0.
            ecaAdUnitLoadCount.remove(adUnitId);
        }
        catch (Exception e)
        {
            Analytics.logException(new Exception("mediation log: max: customAdapter: " +
                    "resetLoadCountForAdUnit: error: " + e));
        }
    }//end of resetLoadCount method

    /*
    Description: This method will increment the load count for the ad-unit id by 1
     */
    public void incrementLoadCountForAdUnit(String adUnitId)
    {
        try
        {
            Integer loadCount = ecaAdUnitLoadCount.get(adUnitId);
            //check if we already have some load count for the ad-unit
            if ((loadCount == null) || (loadCount == 0))
            {
                //this means that this is the first time load has been called for the ad-unit
                ecaAdUnitLoadCount.put(adUnitId, 1);
                return;
            }

            //we already have a non zero load count for the ad-unit id
            //increment it by one
            loadCount += 1;

            //store the incremented load count back to the map
            ecaAdUnitLoadCount.put(adUnitId, loadCount);
        }
        catch (Exception e)
        {
            Analytics.logException(new Exception("mediation log: max: customAdapter: " +
                    "incrementLoadCountForAdUnit: error: " + e));
        }
    }//end of incrementLoadCount method

    /*
    Description: This method will return the load count for the ad-unit id
     */
    public int getLoadCountForAdUnit(String adUnitId)
    {
        try
        {
            Integer adUnitLoadCount = ecaAdUnitLoadCount.get(adUnitId);
            // A missing entry reads as 0, so after resetLoadCountForAdUnit this returns 0.
            if (adUnitLoadCount == null)
            {
                return 0;
            }

            //we already have a load count for the ad-unit id
            return adUnitLoadCount;
        }
        catch (Exception e)
        {
            Analytics.logException(new Exception("mediation log: max: customAdapter: " +
                    "getLoadCountForAdUnit: error: " + e));
        }
        return 0;
    }//end of getLoadCountForAdUnit method

    /*
    Description: This method updates the ps custom adapter request id for the adUnitId
     */
    public void incRequestIdForAdUnit(String adUnitId)
    {
        // The request id bookkeeping itself lives in the user data.
        customAdapterUserData.incrementRequestIdForAdUnit(adUnitId);
    }//end of updateCustomAdapterRequestIdForAdUnit method

}//end of class
