/*
 * Holds the car's reported fuel, battery and tyre levels and its power type, on top of the code
 * and message kept by Result. Two nested enums turn raw integers from the host into constants
 * through fromValue, which returns INIT_STATUS or UNKNOWN for any number it does not match. The
 * error constructor sets only the code and message and leaves the four status fields at their
 * defaults. The success constructor passes code 0 with an empty message and keeps the default for
 * any argument that is null.
 */
package com.huawei.hicarsdk.capability.m;

import com.huawei.hicarsdk.capability.common.Result;

/**
 * 车端状态信息
 *
 */
public class CarStatus extends Result {

    /**
     * 状态等级（油箱、电池、轮胎共用）
     */
    public enum StatusLevel {
        /**
         * 初始值为0x0000，未上报油箱、轮胎和电池状态，为默认显示。
         */
        INIT_STATUS(0),

        /**
         * 0x0001，状态正常。
         */
        NORMAL_STATUS(1),

        /**
         * 0x0002，状态偏低。
         */
        LOW_STATUS(2);

        /**
         * Each constant stores its numeric code, which is what fromValue compares against.
         */
        StatusLevel(int v) {
            value = v;
        }

        /**
         * 根据返回值映射到枚举
         *
         * @param value 返回值
         * @return 枚举值
         */
        public static StatusLevel fromValue(int value) {
            // Linear scan over the three constants: 2 returns LOW_STATUS, while -1 (the
            // missing-key default used by CarStatusMgr) or 7 matches nothing and falls through.
            StatusLevel[] values = StatusLevel.values();
            for (StatusLevel tmpValues : values) {
                if (value == tmpValues.getValue()) {
                    return tmpValues;
                }
            }
            // An unmatched code becomes the default level rather than null, so callers can use the
            // result without a null check.
            return INIT_STATUS;
        }

        /**
         * 获取枚举包含值
         *
         * @return 范围值
         */
        public int getValue() {
            return value;
        }

        public int value;
    }

    /**
     * 车的动力类型
     */
    public enum CarType {
        /**
         * 无效值
         */
        UNKNOWN(0),

        /**
         * 燃油车
         */
        OIL_CAR(1),

        /**
         * 纯电车
         */
        ELECTRIC_CAR(2),

        /**
         * 混合动力车
         */
        HYBRID_CAR(3);

        CarType(int v) {
            value = v;
        }

        /**
         * 根据返回值映射到枚举
         *
         * @param value 返回值
         * @return 枚举值
         */
        public static CarType fromValue(int value) {
            // Same lookup as StatusLevel.fromValue: 3 gives HYBRID_CAR, and 0 or any unlisted
            // number gives UNKNOWN.
            CarType[] values = CarType.values();
            for (CarType tmpValues : values) {
                if (value == tmpValues.getValue()) {
                    return tmpValues;
                }
            }
            return UNKNOWN;
        }

        /**
         * 获取枚举包含值
         *
         * @return 范围值
         */
        public int getValue() {
            return value;
        }

        public int value;
    }

    /**
     * These defaults remain when the error constructor runs, or when the success constructor
     * receives null for that field.
     */
    public StatusLevel oilStatus = StatusLevel.INIT_STATUS;
    public StatusLevel batteryStatus = StatusLevel.INIT_STATUS;
    public StatusLevel tpStatus = StatusLevel.INIT_STATUS;
    public CarType carType = CarType.UNKNOWN;

    /**
     * 构造函数
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    public CarStatus(int code, String msg) {
        // Only the code and message are set here; all four status fields keep their initial
        // defaults.
        super(code, msg);
    }

    /**
     * 构造函数，成功返回时
     *
     * @param oilStatus     油箱状态
     * @param batteryStatus 电池状态
     * @param tpStatus      轮胎状态
     * @param carType       动力类型
     */
    public CarStatus(StatusLevel oilStatus, StatusLevel batteryStatus,
        StatusLevel tpStatus, CarType carType) {
        // Code 0 with an empty message marks a success, matching parseCarStatus, which calls this
        // constructor only after reading errorCode 0.
        super(0, "");
        // Each null check keeps the field's default instead of storing null.
        if (oilStatus != null) {
            this.oilStatus = oilStatus;
        }
        if (batteryStatus != null) {
            this.batteryStatus = batteryStatus;
        }
        if (tpStatus != null) {
            this.tpStatus = tpStatus;
        }
        if (carType != null) {
            this.carType = carType;
        }
    }

    /**
     * 获取油箱状态
     *
     * @return 油箱状态
     */
    public StatusLevel getOilStatus() {
        return oilStatus;
    }

    /**
     * 获取电池状态
     *
     * @return 电池状态
     */
    public StatusLevel getBatteryStatus() {
        return batteryStatus;
    }

    /**
     * 获取轮胎状态
     *
     * @return 轮胎状态
     */
    public StatusLevel getTpStatus() {
        return tpStatus;
    }

    /**
     * 获取车的动力类型
     *
     * @return 车的动力类型
     */
    public CarType getCarType() {
        return carType;
    }
}
