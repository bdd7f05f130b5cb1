package com.huawei.hicarsdk.capability.common;

/**
 * 回调结果
 *
 */
public class Result {
    /**
     * These bundle keys are read when building results. The description key is the exact string
     * "errorDes", not "errorDesc".
     */
    public static final String KEY_ERROR_CODE = "errorCode";
    public static final String KEY_ERROR_DESC = "errorDes";

    /**
     * 错误码
     * {@link com.huawei.hicarsdk.capability.common.ErrorCode}
     */
    public int errorCode;

    /**
     * 错误描述
     */
    public String errorDesc;

    /**
     * Values are stored as given. errorCode is not checked against the ErrorCode constants, and
     * errorDesc may be null.
     */
    public Result(int errorCode, String errorDesc) {
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }

    /**
     * get error code.
     *
     * @return errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * get error description.
     *
     * @return errorDesc
     */
    public String getErrorDesc() {
        return errorDesc;
    }
}
