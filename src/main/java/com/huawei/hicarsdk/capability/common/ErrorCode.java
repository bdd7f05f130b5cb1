/*
 * Integer result codes reported in Result.errorCode; 0 means success, and the 4xx, 5xx and 999
 * values follow HTTP-style status numbering, with MediaStatus falling back to NOT_IMPLEMENTED when
 * a reply carries no code.
 */
package com.huawei.hicarsdk.capability.common;

/**
 * 错误码
 *
 */
public class ErrorCode {
    /**
     * 获取成功
     */
    public static final int SUCCESS = 0;
    /**
     * 请求格式错误
     */
    public static final int BAD_REQUEST = 400;
    /**
     * 未认证
     */
    public static final int UNAUTHORIZED = 401;
    public static final int PAYMENT_REQUIRED = 402;
    /**
     * 内部错误
     */
    public static final int INTERNAL_ERROR = 500;
    /**
     * 车机接口未实现。
     */
    public static final int NOT_IMPLEMENTED = 501;
    /**
     * 异常未知错误码。
     */
    public static final int UNKNOWN_ERROR = 999;
}
