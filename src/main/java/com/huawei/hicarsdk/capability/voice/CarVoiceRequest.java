/*
 * Carries voice text for CarVoiceManager.sendVoiceTask, which posts it; createParams stores the
 * text in a Bundle under carVoiceASR.
 */
package com.huawei.hicarsdk.capability.voice;

import android.os.Bundle;

import com.huawei.hicarsdk.capability.request.BaseRequest;

public class CarVoiceRequest extends BaseRequest {
    public static final String KEY_ASR_TEXT = "carVoiceASR";

    public String text = "";

    /**
     * CarVoiceRequest Constructor Method
     *
     * @param text voice text
     */
    public CarVoiceRequest(String text) {
        // A null argument replaces the "" default and is stored in the Bundle as null.
        this.text = text;
    }

    @Override
    public Bundle createParams() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ASR_TEXT, text);
        return bundle;
    }
}
