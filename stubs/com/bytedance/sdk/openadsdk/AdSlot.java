// Stand-in for the ad SDK's ad request (com.bytedance.sdk.openadsdk.AdSlot): takes what the app
// asks for; the stand-in loaders serve no ad whatever it asks, so nothing of it is kept.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    public static class Builder {

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            return this;
        }

        /**
         * Always gives an empty slot, dropping the code id, sizes and count. The real builder
         * keeps them for the ad request.
         */
        public AdSlot build() {
            return new AdSlot();
        }
    }
}
