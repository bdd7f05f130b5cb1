/*
 * Maps the integer call states exchanged with the car (0 idle, 1 ringing) to constants. fromValue
 * falls back to CALL_STATE_IDLE for any other number, so it never returns null.
 */
package com.huawei.hicarsdk.capability.focus;

/**
 * 通话状态
 *
 */
public enum CallState {
    /**
     * 通话处于闲置状态
     */
    CALL_STATE_IDLE(0),

    /**
     * 通话处于响铃或者等待状态
     */
    CALL_STATE_RINGING(1);

    public int value;

    CallState(int value) {
        this.value = value;
    }

    /**
     * 枚举值转对应类型
     *
     * @param value 枚举值
     * @return {@link CallState}
     */
    public static CallState fromValue(int value) {
        for (CallState callState : values()) {
            if (value == callState.getValue()) {
                return callState;
            }
        }
        return CALL_STATE_IDLE;
    }

    /**
     * 获取枚举值
     *
     * @return 枚举值
     */
    public int getValue() {
        return value;
    }
}
