/*
 * Callback adapter that reduces any reply Bundle to a plain Result of error code and description,
 * for callers that only need success or failure.
 */
package com.huawei.hicarsdk.ipc;

import android.os.Bundle;

import com.huawei.hicarsdk.capability.common.Callback;
import com.huawei.hicarsdk.capability.common.Result;
import com.huawei.hicarsdk.util.BundleUtils;

/**
 * Description: [Description] 错误回调
 */
public class ErrorCallback extends BundleCallback {

    public ErrorCallback(Callback callback) {
        super(callback);
    }

    @Override
    public Object parse(Bundle bundle) {
        return parseError(bundle);
    }

    /**
     * Description: [Description] 解析错误信息
     * @param result Bundle
     * @return Result
     */
    public Result parseError(Bundle result) {
        // A reply without errorCode becomes 501; unsupportedBundle gives Result(401, "").
        int error = BundleUtils.getInt(result, "errorCode", 501);
        String errorDes = BundleUtils.getString(result, "errorDes", "");
        return new Result(error, errorDes);
    }
}
