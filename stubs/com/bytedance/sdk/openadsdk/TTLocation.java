// Stand-in for the ad SDK's location value (com.bytedance.sdk.openadsdk.TTLocation).
package com.bytedance.sdk.openadsdk;

public class TTLocation implements LocationProvider {
}
