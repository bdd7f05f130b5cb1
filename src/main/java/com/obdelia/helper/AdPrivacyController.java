/*
 * Answers the ad SDK's device-data questions through TTCustomController overrides. Location, phone
 * state, audio recording and Android ID are refused, and IMEI, OAID and location come back null.
 * External-storage writes and Wi-Fi state are allowed. AdHelper subclasses it to add a mediation
 * privacy config.
 */
package com.obdelia.helper;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTLocation;

/**
 * @Description 穿山甲隐私设置
 */
public class AdPrivacyController extends TTCustomController {

    @Override
    public boolean isCanUseLocation() {
        return false;
    }

    public TTLocation getDefaultLocation() {
        return null;
    }

    @Override
    public boolean isCanUsePhoneState() {
        return false;
    }

    /**
     * getDefaultLocation returns null, so the SDK gets no location here, in line with
     * isCanUseLocation returning false.
     */
    @Override
    public LocationProvider getTTLocation() {
        return getDefaultLocation();
    }

    @Override
    public String getDevImei() {
        return null;
    }

    @Override
    public boolean alist() {
        return true;
    }

    @Override
    public boolean isCanUsePermissionRecordAudio() {
        return false;
    }

    @Override
    public boolean isCanUseAndroidId() {
        return false;
    }

    @Override
    public boolean isCanUseWriteExternal() {
        return true;
    }

    @Override
    public boolean isCanUseWifiState() {
        return true;
    }

    @Override
    public String getDevOaid() {
        return null;
    }
}
