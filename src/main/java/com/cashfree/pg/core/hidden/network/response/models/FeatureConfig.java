/*
 * Middle link between ConfigResponse and CFFeaturesConfig; it adds no data of its own.
 */
package com.cashfree.pg.core.hidden.network.response.models;

public class FeatureConfig {

    private final CFFeaturesConfig cfFeaturesConfig;

    public FeatureConfig(CFFeaturesConfig cfFeaturesConfig) {
        this.cfFeaturesConfig = cfFeaturesConfig;
    }

    public CFFeaturesConfig getCFFeaturesConfig() {
        return cfFeaturesConfig;
    }
}
