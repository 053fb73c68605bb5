// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.impl.mediation;

import com.applovin.mediation.MaxReward;

public class MaxRewardImpl implements MaxReward {
    private final int amount;
    private final String label;

    private MaxRewardImpl(int amount, String label) { this.amount = amount; this.label = label; }

    public static MaxReward create(int amount, String label) { return new MaxRewardImpl(amount, label); }
    public static MaxReward createDefault() { return new MaxRewardImpl(DEFAULT_AMOUNT, DEFAULT_LABEL); }

    @Override public String getLabel() { return label; }
    @Override public int getAmount() { return amount; }
}
