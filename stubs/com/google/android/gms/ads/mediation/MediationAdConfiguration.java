// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): only the members this project calls.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationAdConfiguration {
    private final Bundle serverParameters;
    private final Bundle mediationExtras;
    public MediationAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras) {
        this.serverParameters = serverParameters; this.mediationExtras = mediationExtras;
    }
    public Bundle getServerParameters() { return serverParameters; }
    public Bundle getMediationExtras() { return mediationExtras; }
}
