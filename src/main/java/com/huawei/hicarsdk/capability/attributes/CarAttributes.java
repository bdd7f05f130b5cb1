/*
 * Carries the result of a car attributes query, built only through the nested builder. A non-zero
 * error code keeps just the code and description, so the other fields stay at their defaults:
 * LEFT_RUDDER, null strings and carType 0. RudderSide maps int codes to a steering side and falls
 * back to left for any unknown code.
 */
package com.huawei.hicarsdk.capability.attributes;

import com.huawei.hicarsdk.capability.common.Result;

/**
 * *车属性数据传递实体类
 */
public class CarAttributes extends Result {
    /**
     * Starts as LEFT_RUDDER, which failed results keep because the constructor returns before
     * copying builder fields.
     */
    public RudderSide rudderSide = RudderSide.LEFT_RUDDER;

    public String vendor;

    public String model;

    public String nickName;

    public String moduleId;

    public String subModuleId;

    public String carId;

    /**
     * 0 when the builder never set it or when the result is a failure.
     */
    public int carType;

    /**
     * *车属性
     * @param builder 参数类
     */
    private CarAttributes(CarAttributesBuilder builder) {
        super(builder.errorCode, builder.errorDes);
        // 失败结果只保留错误码和错误描述
        if (builder.errorCode != 0) {
            return;
        }
        // The builder's setter already refuses null, but its field is public and can be assigned
        // directly; this check keeps the LEFT_RUDDER default in that case.
        if (builder.rudderSide != null) {
            rudderSide = builder.rudderSide;
        }
        vendor = builder.vendor;
        model = builder.model;
        nickName = builder.nickName;
        moduleId = builder.moduleId;
        subModuleId = builder.subModuleId;
        carId = builder.carId;
        carType = builder.carType;
    }

    public RudderSide getRudderSide() {
        return rudderSide;
    }

    public String getVendor() {
        return vendor;
    }

    public String getModel() {
        return model;
    }

    public String getNickName() {
        return nickName;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getSubModuleId() {
        return subModuleId;
    }

    public String getCarId() {
        return carId;
    }

    public int getCarType() {
        return carType;
    }

    /**
     * 驾驶位
     */
    public enum RudderSide {
        /**
         * 左舵
         */
        LEFT_RUDDER(0),

        /**
         * 右舵
         */
        RIGHT_RUDDER(1);

        public int code;

        RudderSide(int code) {
            this.code = code;
        }

        /**
         * 根据编码获取驾驶位，未匹配时返回左舵
         * @param code 编码
         */
        public static RudderSide fromCode(int code) {
            // Linear scan over both constants: code 1 yields RIGHT_RUDDER, while -1 (the
            // converter's default for a missing key) or 7 yields LEFT_RUDDER.
            for (RudderSide side : RudderSide.values()) {
                if (side.getCode() == code) {
                    return side;
                }
            }
            return LEFT_RUDDER;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * *构造器
     */
    protected static class CarAttributesBuilder {
        /**
         * Fixed at construction; 0 means success, and any other value makes build() drop every
         * field but this one and errorDes.
         */
        public final int errorCode;

        public final String errorDes;

        public RudderSide rudderSide = RudderSide.LEFT_RUDDER;

        public String vendor;

        public String model;

        public String nickName;

        public String moduleId;

        public String subModuleId;

        public String carId;

        public int carType;

        /**
         * 构造器
         * @param errorCode codeValue
         * @param errorDes  error information
         */
        public CarAttributesBuilder(int errorCode, String errorDes) {
            this.errorCode = errorCode;
            this.errorDes = errorDes;
        }

        public CarAttributesBuilder setCarType(int carType) {
            this.carType = carType;
            return this;
        }

        /**
         * 驾驶位
         * @param side rudderside
         * @return CarAttributesBuilder
         */
        public CarAttributesBuilder setRudderSide(RudderSide side) {
            // A null side is ignored, so the previous value, LEFT_RUDDER by default, stays.
            if (side != null) {
                this.rudderSide = side;
            }
            return this;
        }

        /**
         * 设置制造商
         * @param vendor 车厂名称
         * @return this
         */
        public CarAttributesBuilder setVendor(String vendor) {
            this.vendor = vendor;
            return this;
        }

        public CarAttributesBuilder setModel(String model) {
            this.model = model;
            return this;
        }

        public CarAttributesBuilder setNickName(String nickName) {
            this.nickName = nickName;
            return this;
        }

        public CarAttributesBuilder setModuleId(String moduleId) {
            this.moduleId = moduleId;
            return this;
        }

        public CarAttributesBuilder setSubModuleId(String subModuleId) {
            this.subModuleId = subModuleId;
            return this;
        }

        public CarAttributesBuilder setCarId(String carId) {
            this.carId = carId;
            return this;
        }

        /**
         * Each call creates a new CarAttributes from the builder's current values, so one builder
         * can produce several results.
         */
        public CarAttributes build() {
            return new CarAttributes(this);
        }
    }
}
