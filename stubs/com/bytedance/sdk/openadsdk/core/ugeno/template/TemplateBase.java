// Stand-in for the ad SDK's template source base (com.bytedance.sdk.openadsdk.core.ugeno):
// subclasses answer which template text renders an ad. The stand-in SDK renders no ads and
// keeps no template registry, so a lookup by id finds none.
package com.bytedance.sdk.openadsdk.core.ugeno.template;

import com.bytedance.sdk.openadsdk.core.model.RenderContext;

public abstract class TemplateBase {
    protected abstract String getTemplate(RenderContext renderContext, int adType, int templateType);

    protected String getTemplateById(int templateId) {
        return null;
    }
}
