/*
 * Adapter that turns a raw reply Bundle into a typed value through the subclass's parse, then
 * hands that value to a Callback.
 */
package com.huawei.hicarsdk.ipc;

import android.os.Bundle;

import com.huawei.hicarsdk.capability.common.Callback;
import com.huawei.hicarsdk.result.ResultCallback;

/**
 * Description: [Description] 定义callback
 */
public abstract class BundleCallback<T> implements ResultCallback {
    /**
     * 回调接口
     */
    public Callback<T> callback;

    public BundleCallback(Callback<T> callback) {
        this.callback = callback;
    }

    /**
     * 内部解析接口方法
     * @param bundle Bundle
     * @return T
     */
    public abstract T parse(Bundle bundle);

    @Override
    public void onResult(Bundle result) {
        // Every reply goes through parse before reaching the callback, including the base class's
        // error bundles.
        callback.onResult(parse(result));
    }
}
