/*
 * Reads the whole custom adapter config from one JSON object. It builds the app id, internal flow
 * and external flow sections independently. Each section that fails to read stays null, and
 * callers must null-check the getters.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config;

import in.mellavo.common.Analytics;

import org.json.JSONObject;

public class CustomAdapterConfig {
    private AppIdConfig appIdConfig;
    private InternalFlowWCConfig internalFlowWCConfig;
    private ExternalFlowWCConfig externalFlowWCConfig;
    private boolean isCustomAdapterConfigLoaded = false;

    public CustomAdapterConfig(JSONObject customAdapterConfigObject, int bannerAdType, int interstitialAdType, int videoAdType){

        // With null input, all three sections stay null and the loaded flag stays false.
        if(customAdapterConfigObject == null){
            return;
        }

        // Each section has its own try block. A missing or non-object "app_id" makes getJSONObject
        // throw, which leaves only appIdConfig null; the other sections are still read.
        try {
            this.appIdConfig = new AppIdConfig(customAdapterConfigObject.getJSONObject("app_id"));
        }
        catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: app_id config: error in reading the config: " + e));
        }

        try {
            this.internalFlowWCConfig = new InternalFlowWCConfig(customAdapterConfigObject.getJSONObject("internal_flow_wc"));
        }
        catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: internal_flow_wc config: error in reading the config: " + e));
        }

        try {
            // Only the external flow uses the numeric ad types, to choose which key of each
            // format's object applies.
            this.externalFlowWCConfig = new ExternalFlowWCConfig(customAdapterConfigObject.getJSONObject("external_flow_wc"), bannerAdType, interstitialAdType, videoAdType);
        }
        catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external_flow_wc config: error in reading the config: " + e));
        }

        // The flag is set whenever the input object is non-null, even if every section failed. It
        // means "attempted", not "all sections present".
        this.isCustomAdapterConfigLoaded = true;
    }

    public AppIdConfig getAppIdConfig() {
        return appIdConfig;
    }

    public ExternalFlowWCConfig getExternalFlowWCConfig() {
        return externalFlowWCConfig;
    }

    public InternalFlowWCConfig getInternalFlowWCConfig() {
        return internalFlowWCConfig;
    }

    public boolean getIsCustomAdapterConfigLoaded() {
        return this.isCustomAdapterConfigLoaded;
    }
}
