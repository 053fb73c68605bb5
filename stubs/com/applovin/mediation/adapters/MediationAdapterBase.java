// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.mediation.adapters;

import android.os.Bundle;
import com.applovin.impl.mediation.MaxRewardImpl;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

/** Base of a mediated network's adapter; MAX creates subclasses by class name with this constructor. */
public abstract class MediationAdapterBase implements MaxAdapter {
    public MediationAdapterBase(AppLovinSdk sdk) {}

    private MaxReward reward = MaxRewardImpl.createDefault();

    /** Takes the reward that the ad unit's server parameters name ("amount", "currency"), else the default one. */
    protected void configureReward(MaxAdapterResponseParameters parameters) {
        Bundle server = parameters.getServerParameters();
        reward = server != null && server.containsKey("amount")
                ? MaxRewardImpl.create(server.getInt("amount"), server.getString("currency", MaxReward.DEFAULT_LABEL))
                : MaxRewardImpl.createDefault();
        alwaysRewardUser = server != null && server.getBoolean("always_reward_user", false);
    }

    protected MaxReward getReward() { return reward; }

    /** Whether the user is rewarded even without the network's reward event ("always_reward_user" server parameter). */
    private boolean alwaysRewardUser;

    protected boolean shouldAlwaysRewardUser() { return alwaysRewardUser; }
}
