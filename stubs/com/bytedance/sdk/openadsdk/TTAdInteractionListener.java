// Stand-in for the ad SDK's ad event listener (com.bytedance.sdk.openadsdk.TTAdInteractionListener).
package com.bytedance.sdk.openadsdk;

import java.util.Map;

public interface TTAdInteractionListener {
    void onAdEvent(int event, Map<String, Object> extra);
}
