package com.huawei.hicarsdk.exception;

/**
 * An exception thrown by HiCar sdk interfaces.
 */
public class HiCarException extends Exception {
}
