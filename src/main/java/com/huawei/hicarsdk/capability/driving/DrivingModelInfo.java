/*
 * Carries the result of a driving-model query or event: the error code and description from
 * Result, plus a DrivingModel. The DrivingModel stays null until setDrivingModel is called, which
 * DrivingModelManager does only for successful replies.
 */
package com.huawei.hicarsdk.capability.driving;

import com.huawei.hicarsdk.capability.common.Result;

/**
 * 驾驶模式相关信息
 *
 */
public class DrivingModelInfo extends Result {

    /**
     * 用户驾驶模式
     *
     */
    public enum DrivingModel {
        /**
         * 用户处于驾驶中
         */
        DRIVING(0),

        /**
         * 用户处于停车状态
         */
        PARKING(1),

        /**
         * 用户所处状态未知
         */
        UNKNOWN(-1);

        public int value;

        DrivingModel(int value) {
            this.value = value;
        }

        /**
         * 枚举值转对应类型
         *
         * @param value 枚举值
         * @return {@link com.huawei.hicarsdk.capability.driving.DrivingModelInfo.DrivingModel}
         */
        public static DrivingModel fromValue(int value) {
            // Linear scan over the three constants. Any value other than 0, 1 or -1, such as 7,
            // yields UNKNOWN, so the method never returns null.
            for (DrivingModel drivingModel : values()) {
                if (value == drivingModel.getValue()) {
                    return drivingModel;
                }
            }
            return UNKNOWN;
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

    /**
     * 用户驾驶模式
     */
    public DrivingModel drivingModel;

    /**
     * 带参构造函数
     *
     * @param errorCode 错误码
     * @param errorDes  错误描述
     */
    public DrivingModelInfo(int errorCode, String errorDes) {
        // This is the only constructor, so the driving model can only be assigned afterwards, via
        // setDrivingModel or the public field.
        super(errorCode, errorDes);
    }

    /**
     * 获取用户驾驶模式
     *
     * @return {@link DrivingModel}
     */
    public DrivingModel getDrivingModel() {
        // Null when the info was built from an error reply.
        return drivingModel;
    }

    /**
     * 设置用户驾驶模式
     *
     * @param drivingModel 用户驾驶模式
     */
    public void setDrivingModel(DrivingModel drivingModel) {
        this.drivingModel = drivingModel;
    }
}
