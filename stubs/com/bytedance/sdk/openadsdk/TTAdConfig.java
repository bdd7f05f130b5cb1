// Stand-in for the ad SDK's init config (com.bytedance.sdk.openadsdk.TTAdConfig). The stand-in SDK
// reaches no ad service, so nothing of it is kept.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder customController(TTCustomController controller) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
