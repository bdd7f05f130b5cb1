/*
 * Wraps one pushed car report: errorCode, with 501 when absent, and errorDes go to the base class,
 * and carReportData is read as a string with an empty default.
 */
package com.huawei.hicarsdk.capability.command;

import android.os.Bundle;

import com.huawei.hicarsdk.capability.common.Result;
import com.huawei.hicarsdk.util.BundleUtils;

/**
 * 车上报数据结果
 */
public class CarReportResult extends Result {
    public static final String KEY_CAR_REPORT_DATA = "carReportData";
    public String carReportData = "";

    public CarReportResult(Bundle data) {
        super(BundleUtils.getInt(data, "errorCode", 501),
                BundleUtils.getString(data, "errorDes", ""));
        carReportData = BundleUtils.getString(data, KEY_CAR_REPORT_DATA, "");
    }

    public String getCarReportData() {
        return carReportData;
    }
}
