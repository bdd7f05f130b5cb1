/*
 * Carries the error code and description from Result, plus the AirInfo entries that
 * AirConditioningManager parses from a reply.
 */
package com.huawei.hicarsdk.capability.climate;

import com.huawei.hicarsdk.capability.common.Result;

import java.util.ArrayList;
import java.util.List;

public class AirInfoResult extends Result {
    public static final int INITIAL_CAPACITY = 2;
    public List<AirInfo> airInfoList;

    /**
     * Constructor
     *
     * @param errorCode error code
     * @param errorDesc desc
     */
    public AirInfoResult(int errorCode, String errorDesc) {
        super(errorCode, errorDesc);
        // Created here, so getAirInfoList never returns null, even for error results.
        this.airInfoList = new ArrayList<>(INITIAL_CAPACITY);
    }

    /**
     * get AirInfo
     *
     */
    public List<AirInfo> getAirInfoList() {

        // Returns the held list itself, so changes the caller makes show up in this result.
        return this.airInfoList;
    }

    /**
     * add AirInfo
     *
     */
    public void addAirInfos(List<AirInfo> airInfoList) {
        // A null or empty argument leaves the list unchanged; entries are appended, never
        // replaced.
        if (airInfoList == null || airInfoList.size() == 0) {
            return;
        }
        this.airInfoList.addAll(airInfoList);
    }
}
