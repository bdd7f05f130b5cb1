/*
 * Holds a volume result that can be built in two ways. The error constructor leaves the three
 * volume fields at CarVolumeManager.NO_VALUE and both flags false. The value constructor passes 0
 * and an empty description to Result and sets all five fields.
 */
package com.huawei.hicarsdk.capability.volume;

import com.huawei.hicarsdk.capability.common.Result;

/**
 * 车辆音量信息
 */
public class VolumeInfo extends Result {
    /**
     * This field stays at NO_VALUE unless the value constructor sets it, which lets a reader tell
     * an error result from a real reading.
     */
    public int currentVolume = CarVolumeManager.NO_VALUE;

    public boolean silentState;

    public boolean supportAdjust;

    public int maxVolume = CarVolumeManager.NO_VALUE;

    public int minVolume = CarVolumeManager.NO_VALUE;

    public VolumeInfo(int errorCode, String errorDesc) {
        super(errorCode, errorDesc);
    }

    public VolumeInfo(int currentVolume, boolean silentState, boolean supportAdjust, int maxVolume, int minVolume) {
        super(0, "");
        this.currentVolume = currentVolume;
        this.silentState = silentState;
        this.supportAdjust = supportAdjust;
        this.maxVolume = maxVolume;
        this.minVolume = minVolume;
    }

    public int getCurrentVolume() {
        return currentVolume;
    }

    public boolean isSilentState() {
        return silentState;
    }
}
