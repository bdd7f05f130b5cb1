/*
 * Maps each window of the car to the integer code used in request and reply bundles, converting
 * one way with getCode and back with fromCode. Any code that matches no constant maps to
 * NOT_KNOW_WINDOW.
 */
package com.huawei.hicarsdk.capability.window;

/**
 * 定义车的车窗位置信息
 */
public enum WindowPosition {
    /**
     * 右后窗
     */
    RIGHT_BACK_WINDOW(4),
    /**
     * 左后窗
     */
    LEFT_BACK_WINDOW(3),
    /**
     * 右前窗
     */
    RIGHT_FRONT_WINDOW(2),
    /**
     * 左前窗
     */
    LEFT_FRONT_WINDOW(1),
    /**
     * 天窗
     */
    SKY_WINDOW(0),
    /**
     * 未知位置
     */
    NOT_KNOW_WINDOW(-1);

    /**
     * Code exchanged in bundles; -1 is both the NOT_KNOW_WINDOW code and the NO_VALUE fallback
     * used by the managers.
     */
    public int code;

    WindowPosition(int code) {
        this.code = code;
    }

    /**
     * 获取车窗位置(通过枚举值)
     *
     * @return 整型的位置参数
     */
    public int getCode() {
        return this.code;
    }

    /**
     * 获取车窗位置(通过整型)
     *
     * @param code 整型的位置参数
     * @return 车窗位置
     */
    public static WindowPosition fromCode(int code) {
        // Linear scan over all constants. For example, fromCode(2) returns RIGHT_FRONT_WINDOW,
        // while fromCode(7) finds no match and returns NOT_KNOW_WINDOW.
        WindowPosition[] wps = values();
        for (WindowPosition wp : wps) {
            if (code == wp.getCode()) {
                return wp;
            }
        }
        return NOT_KNOW_WINDOW;
    }
}
