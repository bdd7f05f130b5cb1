// Stand-in for the ad SDK's default mediation privacy settings
// (com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig): plain answers, personal ads
// not limited and programmatic recommendation on.
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationPrivacyConfig implements IMediationPrivacyConfig {
    @Override
    public boolean isLimitPersonalAds() {
        return false;
    }

    @Override
    public boolean isProgrammaticRecommend() {
        return true;
    }
}
