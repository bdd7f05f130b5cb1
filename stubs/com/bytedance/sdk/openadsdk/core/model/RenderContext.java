// Stand-in for the ad SDK's render context (com.bytedance.sdk.openadsdk.core.model.RenderContext):
// a type only; the app's template store receives it and does not read it.
package com.bytedance.sdk.openadsdk.core.model;

public class RenderContext {
}
