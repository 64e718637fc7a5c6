/*
 * Top of the config chain, reached as getFeatureConfig().getCFFeaturesConfig(); CFPersistence
 * stores one of these.
 */
package com.cashfree.pg.core.hidden.network.response.models;

public class ConfigResponse {

    private final FeatureConfig featureConfig;

    public ConfigResponse(FeatureConfig featureConfig) {
        this.featureConfig = featureConfig;
    }

    public FeatureConfig getFeatureConfig() {
        return featureConfig;
    }
}
