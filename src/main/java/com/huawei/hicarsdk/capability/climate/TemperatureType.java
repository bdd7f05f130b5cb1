/*
 * Maps temperature units to the int codes written and read under the temperatureType key.
 */
package com.huawei.hicarsdk.capability.climate;

public enum TemperatureType {
    /**
     * F_THERMOMETER
     */
    F_THERMOMETER(1),

    /**
     * C_THERMOMETER
     */
    C_THERMOMETER(0);

    public int value;

    TemperatureType(int key) {

        value = key;
    }

    public static TemperatureType fromValue(int value) {

        for (TemperatureType temperatureType : values()) {
            if (value == temperatureType.getValue()) {
                return temperatureType;
            }
        }
        // Any unmatched code, including the -1 used for a missing value, yields C_THERMOMETER, so
        // parsing never gets null.
        return C_THERMOMETER;
    }

    public int getValue() {

        return value;
    }
}
