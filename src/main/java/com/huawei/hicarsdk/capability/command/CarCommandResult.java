/*
 * Builds a Result from a connect reply Bundle: errorCode, with 501 when absent, and errorDes go to
 * the base class, and vendor, model and commandFormat are read as strings with empty defaults.
 * Unlike CarAttributes, the fields are read even when the code is non-zero.
 */
package com.huawei.hicarsdk.capability.command;

import android.os.Bundle;

import com.huawei.hicarsdk.capability.common.Result;
import com.huawei.hicarsdk.util.BundleUtils;

/**
 * 模型实体类
 */
public class CarCommandResult extends Result {
    public static final String KEY_VENDOR = "vendor";
    public static final String KEY_MODEL = "model";
    public static final String KEY_COMMAND_FORMAT = "commandFormat";
    /**
     * Starts empty, so a getter returns "" rather than null when the reply lacks the key, assuming
     * BundleUtils applies the given default.
     */
    public String vendor = "";
    public String model = "";
    public String commandFormat = "";

    public CarCommandResult(Bundle data) {
        super(BundleUtils.getInt(data, "errorCode", 501),
                BundleUtils.getString(data, "errorDes", ""));
        vendor = BundleUtils.getString(data, KEY_VENDOR, "");
        model = BundleUtils.getString(data, KEY_MODEL, "");
        commandFormat = BundleUtils.getString(data, KEY_COMMAND_FORMAT, "");
    }

    public String getVendor() {
        return vendor;
    }

    public String getModel() {
        return model;
    }

    public String getCommandFormat() {
        return commandFormat;
    }
}
