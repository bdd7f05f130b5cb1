package com.huawei.hicarsdk.capability.climate;

/**
 * The numbers are the codes sent and read under KEY_POSITION; lookup compares codes, so
 * declaration order does not matter.
 */
public enum AirPosition {
    /**
     * back air position
     */
    BACK_AIR(5),

    /**
     * front air position
     */
    FRONT_AIR(4),

    /**
     * right back air position
     */
    RIGHT_BACK_AIR(3),

    /**
     *left back air position
     */
    LEFT_BACK_AIR(2),

    /**
     * right front air position
     */
    RIGHT_FRONT_AIR(1),

    /**
     * left front air position
     */
    LEFT_FRONT_AIR(0),

    /**
     * unknown position
     */
    UNKNOWN_POSITION_AIR(-1);

    public int value;

    AirPosition(int key) {
        value = key;
    }

    /**
     * Any code outside -1 to 5 falls back to UNKNOWN_POSITION_AIR, never null.
     */
    public static AirPosition fromValue(int value){
        for (AirPosition airPosition : values()) {
            if (value == airPosition.getValue()) {
                return airPosition;
            }
        }
        return UNKNOWN_POSITION_AIR;
    }

    public int getValue() {
        return value;
    }
}
